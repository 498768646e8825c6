/*
 * Contract for beauty capture: a beauty toggle, render-window lifecycle and a logo bitmap.
 * initTextureRender and changeSizeTextureRender take the arguments GSTextureView's listener
 * receives; the second setVideoDataPng adds two margin pairs.
 */
package com.gensee.view.beauty;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;

/**
 * 带美颜处理的采集：美颜开关、图标和渲染窗口
 */
public interface IGSVideoCapture {
	void switchBeauty(boolean bOpen);

	void initTextureRender(SurfaceTexture surfaceTexture, int width, int height);

	void changeSizeTextureRender(int width, int height);

	void releaseGlViewRender();

	void releaseTextureRender();

	void setVideoDataPng(Bitmap mBitmap);

	void setVideoDataPng(Bitmap mBitmap, int localVideoLogoMarginTop, int localVideoLogoMarginRight,
			int desVideoLogoMarginTop, int desVideoLogoMarginRight);
}
