/*
 * GLSurfaceView that reports window attach and detach to one optional listener; with no listener
 * set, these events are dropped.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * 本地视频GLSurfaceView，把挂上/离开窗口转给OnGlSurfaceViewListener
 */
public class GSGlSurfaceView extends GLSurfaceView implements IGSLocalVideoViewImp {
	private OnGlSurfaceViewListener onGlSurfaceViewListener;

	public GSGlSurfaceView(Context context) {
		super(context);
	}

	public void setOnGlSurfaceViewListener(OnGlSurfaceViewListener onGlSurfaceViewListener) {
		this.onGlSurfaceViewListener = onGlSurfaceViewListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The listener runs after super, so the view is already attached when it is called.
		if (null != onGlSurfaceViewListener) {
			onGlSurfaceViewListener.onGlAttachedToWindow();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener runs before super's detach handling, while the GL rendering thread is still
		// running.
		if (null != onGlSurfaceViewListener) {
			onGlSurfaceViewListener.onGlDetachedFromWindow();
		}
		super.onDetachedFromWindow();
	}

	public interface OnGlSurfaceViewListener {
		void onGlDetachedFromWindow();

		void onGlAttachedToWindow();
	}
}
