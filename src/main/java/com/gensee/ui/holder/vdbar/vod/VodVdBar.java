/*
 * Show and auto-hide logic for one right bar, like VDBarHolder but with no bottom bar and no
 * UI-mode check. showFloatBtns toggles the bar, and a lazily built Runnable hides it 3 s after
 * showing. Every post is preceded by removing the pending Runnable. The bar's tag becomes 1 when
 * showFloatBtns or continueShowBtn shows it and 0 when a dismiss starts. Subclasses get
 * onShowFloatTitle so their title follows the bar.
 */
package com.gensee.ui.holder.vdbar.vod;

import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.AnimationUtils;

import java.util.Calendar;

public abstract class VodVdBar extends BaseHolder {
    protected IVDClickListener listener;

    public long nLastTime = Calendar.getInstance().getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;

    protected View rightBar;

    public VodVdBar(View convertView, Object object) {
        super(convertView, object);
    }

    @Override
    protected void initComp(Object object) {
        // Subclasses may replace this lookup in their own initComp; VodVideoVdBarHolder uses its
        // root view instead.
        rightBar = findViewById(R.id.rightBar);
    }

    public void setVDListener(IVDClickListener l) {
        this.listener = l;
    }

    public void showFloatBtns() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        // Works as a toggle. A VISIBLE bar is dismissed at once and nothing stays queued; any
        // other state shows it and hides it after 3000 ms.
        if (rightBar.getVisibility() == View.VISIBLE) {
            dismisssFloatBtns();
        } else {
            // The tag marks a requested show; dismisssFloatBtns resets it to 0.
            rightBar.setTag(1);
            showFloat();
            postDelayed(disFloatBtnRun, 3 * 1000);
        }
    }

    /**
     * Shows the bar without queueing a hide, so it stays until another call schedules or performs
     * one.
     */
    public void continueShowBtn() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        rightBar.setTag(1);
        showFloat();
    }

    protected void showFloat() {
        // The bar is shown regardless of UI mode. The slide-in runs only when the bar already has
        // a measured width.
        if (rightBar.getVisibility() != View.VISIBLE) {
            rightBar.setVisibility(View.VISIBLE);
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterRight2Left(rightBar);
            }
        }
        onShowFloatTitle(View.VISIBLE);
    }

    public void delayDismissFloatBtns() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        postDelayed(disFloatBtnRun, 3 * 1000);
    }

    public void dismisssFloatBtns() {
        // When the bar is already GONE nothing happens, not even the title callback, unlike
        // VDBarHolder.
        if (rightBar.getVisibility() != View.GONE) {
            rightBar.setTag(0);
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterLeft2Right(rightBar);
            } else {
                rightBar.setVisibility(View.GONE);
            }
            onShowFloatTitle(View.GONE);
        }
    }

    /**
     * Cancels the pending hide and drops the bar without animation, tag change or title callback.
     */
    public void dismissOwnBtn() {
        removeCallbacks(disFloatBtnRun);
        rightBar.setVisibility(View.GONE);
    }

    protected abstract void onShowFloatTitle(int visibility);

    private void initDismissRunnable() {
        // One reused instance, so removeCallbacks can cancel an earlier post.
        if (disFloatBtnRun == null) {
            disFloatBtnRun = new Runnable() {
                @Override
                public void run() {
                    dismisssFloatBtns();
                }
            };
        }
    }

    public IVDClickListener getListener() {
        return listener;
    }

    private Runnable disFloatBtnRun;
}
