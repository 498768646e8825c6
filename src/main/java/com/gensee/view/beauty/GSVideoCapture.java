/*
 * Legacy android.hardware.Camera capture that previews into an OES SurfaceTexture and sends
 * preview callback frames through a GSVideoProcess. toStartPreview sets up the texture and
 * preview, then starts the processor. onPreviewFrame passes each frame on with the stored preview
 * size. Processed frames return through onSendData to addData, and sendValidData sends them to the
 * hardware encoder or to the video core. Rotation comes from cameraInfo together with either the
 * display rotation or the stored orientation.
 */
package com.gensee.view.beauty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.gensee.view.VideoCameraCapture;
import com.gensee.view.VideoCapture;

import java.io.IOException;
import java.util.Calendar;

class GSVideoCapture extends VideoCameraCapture implements GSVideoProcess.OnSendDataListener, IGSVideoCapture {
	private static final String TAG = "GSVideoCapture";
	long nTime1 = Calendar.getInstance().getTimeInMillis();
	int nFrameCount = 0;
	long nFrameCountTime = Calendar.getInstance().getTimeInMillis();
	private GSVideoProcess videoProcess;
	/**
	 * Read from the camera parameters during preview setup. Frames arriving before it is set are
	 * dropped in onPreviewFrame.
	 */
	private Camera.Size previewSize;

	public GSVideoCapture(Context mContext, IGSLocalVideoViewImp mLocalVideoViewImp) {
		videoProcess = new GSVideoProcess(mContext, mLocalVideoViewImp);
		videoProcess.setOnSendDataListener(this);
	}

	@Override
	public void releaseGlViewRender() {
		videoProcess.releaseGlViewRender();
	}

	@Override
	public void setVideoDataPng(Bitmap mBitmap) {
		videoProcess.setVideoDataPng(mBitmap);
	}

	@Override
	public void setVideoDataPng(Bitmap mBitmap, int localVideoLogoMarginTop, int localVideoLogoMarginRight,
			int desVideoLogoMarginTop, int desVideoLogoMarginRight) {
		videoProcess.setVideoDataPng(mBitmap, localVideoLogoMarginTop, localVideoLogoMarginRight, desVideoLogoMarginTop,
				desVideoLogoMarginRight);
	}

	@Override
	public void initTextureRender(SurfaceTexture surfaceTexture, int width, int height) {
		videoProcess.initTextureRender(surfaceTexture, width, height);
	}

	@Override
	public void changeSizeTextureRender(int width, int height) {
		videoProcess.changeSizeTextureRender(width, height);
	}

	@Override
	public void releaseTextureRender() {
		videoProcess.releaseTextureRender();
	}

	/**
	 * 开关美颜
	 * 
	 * @param bOpen
	 */
	@Override
	public void switchBeauty(boolean bOpen) {
		videoProcess.switchBeauty(bOpen);
	}

	// 注意这一步很关键，旋转跟摄像头方向有关，所以需要传入cameraInfo
	@Override
	protected void caculateRotate() {
		// An Activity context gives a display-aware angle. Otherwise orientation 2 or 12 forces 0,
		// and any other value uses cameraInfo.orientation directly.
		Context context = captureCallBack.getContext();
		int result = 0;
		if (context instanceof Activity) {
			result = getCameraOrientation((Activity) context, cameraInfo);
		} else {
			if (2 == orientation
					|| 12 == orientation) {
				result = 0;
			} else {
				result = cameraInfo.orientation;
			}
		}

		boolean isFrontCamera = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
		videoProcess.caculateRotate(isFrontCamera, result, orientation);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewSize != null) {
			videoProcess.notifyData(data, previewSize.width, previewSize.height);
		}
	}

	private void setUpSurfaceTexture(Camera camera) throws IOException {
		try {
			// The texture is handed to the processor before the camera gets it as its preview
			// target.
			SurfaceTexture mSurfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
			videoProcess.setSurfaceTexture(mSurfaceTexture);

			camera.setPreviewTexture(mSurfaceTexture);
			// The preview size is read before the callback is registered and preview starts, so
			// onPreviewFrame has a size for the first frame.
			Camera.Parameters params = camera.getParameters();
			previewSize = params.getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			// Passed on, so the open fails and processing is not started without a preview.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	protected void toStartPreview(Camera mCamera, int cameraId) throws Exception {
		// An exception from setUpSurfaceTexture propagates to the caller of toStartPreview.
		setUpSurfaceTexture(mCamera);
		videoProcess.toStartPreview(videoParam);
	}

	private int getCameraOrientation(Activity activity, Camera.CameraInfo info) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		// A rotation value outside the four constants leaves degrees at 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		// A front camera adds the display angle and a back camera subtracts it. For example, front
		// orientation 270 at ROTATION_180 gives (270 + 180) % 360 = 90, and back orientation 90 at
		// ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}

	@Override
	protected void sendValidData(VideoCapture.VideoData data) {
		// The single VideoParam is created on first use and rewritten for each frame; bitCount
		// comes from videoParam and fmt is fixed at 16.
		if (mSendVideoParam == null) {
			mSendVideoParam = new com.gensee.videoparam.VideoParam();
		}
		mSendVideoParam.width = data.getWidth();
		mSendVideoParam.height = data.getHeight();
		mSendVideoParam.bitCount = videoParam.bitCount;
		mSendVideoParam.fmt = 16;

		// 如果支持硬编
		if (isHardEncoded) {
			if (mVideoHardEncoded != null)
				mVideoHardEncoded.sendEncodeFrame(data.getData(), data.getWidth(), data.getHeight(), 0);

		} else {
			if (iVideoCoreInterface != null) {
				iVideoCoreInterface.sendVideoData(data.getData(), mSendVideoParam);
			}
		}
	}

	@Override
	public void onSendData(byte[] yv12, int realWidth, int realHeigth) {
		// Processed frames come back here from GSVideoProcess and are queued through the base
		// class.
		addData(yv12, realWidth, realHeigth);
	}

	@Override
	public boolean releaseCamera() {
		// The camera is released before the processor; the base class's result is returned.
		boolean bRelease = super.releaseCamera();
		videoProcess.release();
		return bRelease;
	}
}
