/*
 * Base for the live floating controls. It holds a right bar, found in initComp, and an optional
 * bottom bar that subclasses assign. The bars are hidden by one lazily built Runnable posted 3 s
 * after they appear. Every path that posts that Runnable first removes it, so at most one hide is
 * queued. Subclasses supply onShowFloatTitle and onShowFloatBottom, which showFloat and
 * dismisssFloatBtns call to keep the title and bottom bar in step with the right bar.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;

import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.ResManager;

import java.util.Calendar;

/**
 * 点播直播控制条父Holder
 */
public abstract class VDBarHolder extends BaseHolder {

    /**
     * Stored for subclasses and getListener; nothing in this class invokes it.
     */
    protected IVDClickListener listener;

    /**
     * Wall-clock milliseconds taken when the holder is constructed.
     */
    public long nLastTime = Calendar.getInstance().getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;

    protected View rightBar;
    protected View bottomBar;

    public VDBarHolder(View convertView, Object object) {
        super(convertView, object);
    }

    @Override
    protected void initComp(Object object) {
        // Subclasses overriding initComp must call super first, or rightBar stays null and every
        // show or dismiss call throws NullPointerException.
        rightBar = findViewById(ResManager.getId("ll_float_right_bar"));
    }

    public void setVDListener(IVDClickListener l) {
        this.listener = l;
    }

    /**
     * Works as a toggle. If the right bar is not VISIBLE and no bottom bar is showing, the bars
     * are shown and a hide is queued for 3000 ms. If either bar is VISIBLE, everything hides now
     * and nothing stays queued.
     */
    public void showFloatBtns() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        boolean bRightBarDisplay = rightBar.getVisibility() != View.VISIBLE;
        boolean haveBottomBar = !(bottomBar == null || bottomBar
                .getVisibility() != View.VISIBLE);
        if (bRightBarDisplay && !haveBottomBar) {
            showFloat();
            postDelayed(disFloatBtnRun, 3 * 1000);
        } else {
            dismisssFloatBtns();
            onShowFloatBottom(View.GONE);
        }
    }

    /**
     * Cancels any pending hide without queueing a new one. The bars then stay until a later
     * delayDismissFloatBtns, showFloatBtns or dismiss call.
     */
    public void continueShowBtn() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        showFloat();
    }

    public void continueShowBottomBtns() {
    }

    protected void showFloat() {
        // bit 1 of the UI mode marks full screen
        boolean landscape = (((LiveActivity) VDBarHolder.this.getContext())
                .getUIMode() & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN;

        // The right bar appears only in full screen; in other modes only the title, and through
        // the subclass the bottom bar, are shown. The slide-in is skipped when the bar has no
        // width yet, before its first layout.
        if (landscape) {
            if (rightBar.getVisibility() != View.VISIBLE) {
                rightBar.setVisibility(View.VISIBLE);
                if (rightBar.getWidth() > 0) {
                    AnimationUtils.enterRight2Left(rightBar);
                }
            }
        }

        onShowFloatTitle(View.VISIBLE);

    }

    /**
     * Resets the countdown. For example, a call 2 s after showing moves the hide from 3 s to 5 s.
     */
    public void delayDismissFloatBtns() {
        initDismissRunnable();
        removeCallbacks(disFloatBtnRun);
        postDelayed(disFloatBtnRun, 3 * 1000);
    }

    public void delayDismissFloatBottomBtns() {

    }

    /**
     * Requires a non-null bottomBar.
     */
    public void setFloatBottomBtnsVisible(boolean isShow) {
        bottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setFloatRightBtnsVisible(boolean isShow) {
        rightBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showFloatBottomBtns() {
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            if (bottomBar.getWidth() > 0) {
                AnimationUtils.fromBottomToUp(bottomBar);
            }
        }
    }

    /**
     * With a measured width, hiding is left to AnimationUtils.enterLeft2Right; before layout the
     * bar is set GONE directly. The title is told to hide even when the bar was already GONE.
     */
    public void dismisssFloatBtns() {
        if (rightBar.getVisibility() != View.GONE) {
            if (rightBar.getWidth() > 0) {
                AnimationUtils.enterLeft2Right(rightBar);
            } else {
                rightBar.setVisibility(View.GONE);
            }
        }
        onShowFloatTitle(View.GONE);
    }

    /**
     * Cancels the pending hide and removes only the right bar, without animation or title
     * callback.
     */
    public void dismissOwnBtn() {
        removeCallbacks(disFloatBtnRun);
        rightBar.setVisibility(View.GONE);
    }

    protected abstract void onShowFloatTitle(int visibility);

    protected abstract void onShowFloatBottom(int visibility);

    /**
     * Built once and reused, so removeCallbacks with this same instance cancels an earlier post.
     */
    private void initDismissRunnable() {
        if (disFloatBtnRun == null) {
            disFloatBtnRun = new Runnable() {
                @Override
                public void run() {
                    dismisssFloatBtns();
                }
            };
        }
    }

    public void removeRunnable() {
        removeCallbacks(disFloatBtnRun);

    }

    public IVDClickListener getListener() {
        return listener;
    }

    /**
     * Null until the first showFloatBtns, continueShowBtn or delayDismissFloatBtns call.
     */
    private Runnable disFloatBtnRun;
}
