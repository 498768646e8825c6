// Stand-in for the streaming SDK's document view: shows the title of the page the player is on and
// reports taps and double taps to its listener (no document rendering, no zoom).
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.doc.OnDocViewEventListener;
import com.gensee.pdu.IGSDocView;

public class GSDocViewGx extends View implements IGSDocView {
    private OnDocViewEventListener listener;
    private String pageTitle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;

    public GSDocViewGx(Context context) {
        this(context, null);
    }

    public GSDocViewGx(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return listener != null && listener.onSingleClicked(GSDocViewGx.this);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return listener != null && listener.onDoubleClicked(GSDocViewGx.this);
            }
        });
    }

    /** Called by the player as playback reaches a page. */
    public void showPage(String title) {
        pageTitle = title;
        invalidate();
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setOnDocViewClickedListener(OnDocViewEventListener listener) {
        this.listener = listener;
    }

    public void setLimitTextureCount(int count) {
    }

    @Override
    public boolean isDragScale() {
        return false;
    }

    @Override
    public void showAdaptViewWidthAlignTop() {
    }

    @Override
    public void showAdaptViewHeightAlignLeft() {
    }

    public void showAdaptView() {
    }

    public void onPause() {
    }

    public void closeDoc() {
        showPage(null);
    }

    public void destroy() {
        listener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageTitle != null) {
            float w = paint.measureText(pageTitle);
            canvas.drawText(pageTitle, (getWidth() - w) / 2, getHeight() / 2f, paint);
        }
    }
}
