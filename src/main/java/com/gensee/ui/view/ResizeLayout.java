/*
 * Passes each size change of the layout to the listener as the new and old height. For example, a
 * keyboard that shrinks it from 1800 to 1000 px calls OnResize(1000, 1800).
 */
package com.gensee.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 尺寸变化时回调高度（软键盘弹出/收起）
 */
public class ResizeLayout extends RelativeLayout {
    private OnResizeListener onResizeListener;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        this.onResizeListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With no listener set, the change reaches only RelativeLayout. On the first layout, oldh
        // is 0.
        if (onResizeListener != null) {
            onResizeListener.OnResize(h, oldh);
        }
    }

    public interface OnResizeListener {
        void OnResize(int h, int oldh);
    }
}
