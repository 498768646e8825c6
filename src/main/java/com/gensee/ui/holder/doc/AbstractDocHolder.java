/*
 * Base holder for a document view. initComp finds the GSDocViewGx, sets its fit mode, texture
 * limit, background and the static annotation drawables, and registers the holder as its event
 * listener. Double clicks either restore the fitted layout or ask the subclass to go full screen,
 * and are rate-limited to one handled click per 500 ms. Single clicks hide the video float
 * buttons. The first layout params are stored in the root view's tag so that getLayoutParam can
 * return them later, and release shuts the view down.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.AnnoFreepenEx;
import com.gensee.pdu.AnnoPointerEx;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.utils.ResManager;
import com.gensee.view.GSDocViewGx;

import java.util.Calendar;

public abstract class AbstractDocHolder extends BaseHolder implements OnDocViewEventListener {
    private RelativeLayout.LayoutParams bottomParam;
    protected GSDocViewGx docViewGx;
    protected IVDClickListener listener;
    /**
     * Set when the holder is built, so a double click within 500 ms of creation is ignored; it is
     * updated only when a double click is acted on.
     */
    public long nLastTime = Calendar.getInstance().getTimeInMillis();
    public final int DOUBLE_CLICK_TIME_INTERVAL = 500;

    public AbstractDocHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public boolean onBackPressed() {
        return true;
    }

    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    /**
     * Returns the params saved in initComp, not the current ones, so they can be restored after
     * layout() has swapped in other params.
     */
    public RelativeLayout.LayoutParams getLayoutParam() {
        if (bottomParam == null) {
            bottomParam = (RelativeLayout.LayoutParams) rootView.getTag();
        }
        return bottomParam;
    }

    public GSDocViewGx getDocView() {
        return docViewGx;
    }

    public void setVDLisener(IVDClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(boolean isShow) {
        super.show(isShow);
    }

    @Override
    protected void initComp(Object value) {
        // Keeps the initial params in both the field and the view tag, so later layout() calls
        // that install new params don't lose them.
        bottomParam = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        rootView.setTag(bottomParam);

        docViewGx = (GSDocViewGx) findViewById(ResManager.getId("docView"));
        // Default fit is to the view width, aligned to the top.
        docViewGx.showAdaptViewWidthAlignTop();
        docViewGx.setOnDocViewClickedListener(this);
        docViewGx.setLimitTextureCount(1700);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(ResManager.getColorId("doc_default_bg")));

        // These setters are called on the class, so the drawables apply to every pointer and
        // freepen annotation, not just this view.
        AnnoPointerEx.setPointerCircleDrawable((BitmapDrawable) getContext().getResources()
                .getDrawable(ResManager.getDrawableId("anno_pointer")));
        AnnoPointerEx.setPointerCrossDrawable((BitmapDrawable) getContext().getResources()
                .getDrawable(ResManager.getDrawableId("anno_pointer_cross")));
        AnnoFreepenEx.setFreepenExDrawable((BitmapDrawable) getContext().getResources()
                .getDrawable(ResManager.getDrawableId("freepen_ex")));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 实现文档双击切换文档全屏<br/>
     */
    @Override
    public boolean onDoubleClicked(IGSDocView docView) {
        processDocDoubleClicked(docView);
        return true;
    }

    private void processDocDoubleClicked(IGSDocView docView) {
        long nCurrentTime = Calendar.getInstance().getTimeInMillis();
        // Example: with nLastTime at 10000, a double click at 10300 differs by 300 < 500, so it is
        // dropped and nLastTime stays; one at 10600 is handled and becomes the new reference.
        if (nCurrentTime - nLastTime >= DOUBLE_CLICK_TIME_INTERVAL) {
            // When the user has dragged or scaled the page, a double click restores the fit for
            // the current orientation instead of switching to full screen.
            if (docView.isDragScale()) {
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    docView.showAdaptViewWidthAlignTop();
                } else {
                    docView.showAdaptViewHeightAlignLeft();
                }
            } else {
                onSwitchToFullScreen();
            }
            nLastTime = nCurrentTime;
        }
    }

    public abstract void onSwitchToFullScreen();

    public void showDocFloatBtn(int type) {
    }

    /**
     * 子类控制显示一些按钮
     */
    public abstract void continueShowBtn();

    @Override
    public boolean onEndHDirection(IGSDocView docView, int direction, int distance) {
        return false;
    }

    @Override
    public boolean onSingleClicked(IGSDocView docView) {
        dismissVideoFloatButtons();
        return true;
    }

    public abstract void dismissVideoFloatButtons();

    public abstract void dismisssFloatBtns();

    public abstract void delayDismissFloatBtns();

    public abstract void dismissOwnBtn();

    /**
     * Pauses, closes the document, then destroys the view; initComp must have run first so that
     * docViewGx is set.
     */
    public void release() {
        docViewGx.onPause();
        docViewGx.closeDoc();
        docViewGx.destroy();
    }

    public abstract void showFullScreen();

    public abstract void showPortraitDocNorScreen();

    public abstract void showPortraitDocFullScreen();

    public abstract void showLandScapeDocFullScreen();
}
