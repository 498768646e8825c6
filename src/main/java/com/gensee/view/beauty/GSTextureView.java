/*
 * TextureView that registers itself as its own SurfaceTextureListener and passes surface
 * availability, resize and destruction on to one optional listener, dropping per-frame updates.
 */
package com.gensee.view.beauty;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * 本地视频TextureView，把surface的变化转给OnTextureViewListener
 */
public class GSTextureView extends TextureView implements IGSLocalVideoViewImp, TextureView.SurfaceTextureListener {
	private OnTextureViewListener onTextureViewListener;

	public GSTextureView(Context context) {
		super(context);
		// Registered in the constructor, so no surface callback is missed; the outer listener must
		// still be set before the surface becomes available, since that callback comes once per
		// surface.
		setSurfaceTextureListener(this);
	}

	public void setOnTextureViewListener(OnTextureViewListener onTextureViewListener) {
		this.onTextureViewListener = onTextureViewListener;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (null != onTextureViewListener) {
			onTextureViewListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (null != onTextureViewListener) {
			// The SurfaceTexture is not passed on for a resize; the listener gets only the new
			// size.
			onTextureViewListener.onSurfaceTextureSizeChanged(width, height);
		}
	}

	/**
	 * The listener releases the camera; the texture itself is released here (return true).
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (null != onTextureViewListener) {
			onTextureViewListener.onSurfaceTextureDestroyed(surface);
		}
		return true;
	}

	/**
	 * Called on every frame; left empty.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	public interface OnTextureViewListener {
		void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height);

		void onSurfaceTextureSizeChanged(int width, int height);

		void onSurfaceTextureDestroyed(SurfaceTexture surface);
	}
}
