/*
 * Feeds each touch on the root view to a GestureDetector for taps, and separately tracks the drag
 * from a saved copy of the down event. Once movement passes the touch slop, the gesture is fixed
 * as vertical or horizontal for the rest of that touch. At the end of any drag, a synthesized
 * cancel reaches the detector in place of the up, so no tap fires. Subclasses react to horizontal
 * moves by overriding horizonralScroll.
 */
package com.gensee.ui.holder.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gensee.ui.holder.BaseHolder;

/**
 * Touches on a video view: single and double taps go to the listener; a horizontal drag past the
 * touch slop sets nScrollState to 2 and goes to horizonralScroll while the listener's isTouch().
 */
public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {
    protected OnVideoViewTouchListener mOnVideoViewTouchListener;
    protected MotionEvent downEvent;
    /**
     * 0 means no drag yet, 1 vertical and 2 horizontal; the state is reset on each down and after
     * a drag ends.
     */
    protected int nScrollState;
    private GestureDetector gestureDetector;
    private int touchSlop;

    public interface OnVideoViewTouchListener {
        boolean isTouch();

        void onVideoViewSingleClick();

        void onVideoViewDoubleClick();
    }

    public VideoViewTouchHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets the detector go on to report taps for this
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnVideoViewTouchListener != null) {
                    mOnVideoViewTouchListener.onVideoViewSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnVideoViewTouchListener != null) {
                    mOnVideoViewTouchListener.onVideoViewDoubleClick();
                }
                return true;
            }
        });
        rootView.setOnTouchListener(this);
    }

    public void setOnVideoViewTouchListener(OnVideoViewTouchListener l) {
        mOnVideoViewTouchListener = l;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The previous copy is recycled before a new one is obtained, since obtain hands
                // out pooled MotionEvent objects.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                nScrollState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downEvent != null) {
                    // Distances are measured in raw screen coordinates from the saved down event.
                    float dx = Math.abs(event.getRawX() - downEvent.getRawX());
                    float dy = Math.abs(event.getRawY() - downEvent.getRawY());
                    if (nScrollState == 0 && (dx > touchSlop || dy > touchSlop)) {
                        // The direction is chosen once, by the larger axis. For example, dx 30 and
                        // dy 12 with a slop of 24 gives 2, and later moves keep 2 even if dy
                        // grows.
                        nScrollState = dx > dy ? 2 : 1;
                    }
                    if (nScrollState == 2 && mOnVideoViewTouchListener != null
                            && mOnVideoViewTouchListener.isTouch()) {
                        horizonralScroll(event);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (nScrollState != 0) {
                    // a drag is not a tap
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    nScrollState = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Always returns true, so this listener consumes the whole touch stream on the root view.
        return true;
    }

    /**
     * A horizontal drag move; subclasses act on it.
     */
    protected void horizonralScroll(MotionEvent e) {
    }
}
