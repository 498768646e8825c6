/*
 * Camera2 capture that sends every raw frame through a GSVideoProcess for beauty, logo, rotation
 * and texture rendering before the frame is sent on. Raw frames enter through processVideoData and
 * come back processed via onSendData. There they are queued with the base class's addData.
 * sendValidData then pushes a frame to the hardware encoder or to the video core. Rotation is
 * computed from the camera characteristics together with either the display rotation or the stored
 * orientation, and handed to the processor.
 */
package com.gensee.view.beauty;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.view.Surface;

import com.gensee.utils.GenseeLog;
import com.gensee.view.VideoCamera2Capture;
import com.gensee.view.VideoCapture;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class GSVideoCamera2Capture extends VideoCamera2Capture implements GSVideoProcess.OnSendDataListener,
		IGSVideoCapture {
	private static final String TAG = "GSVideoCamera2Capture";
	/**
	 * Created in the constructor and not replaced; every render, logo and beauty call forwards to
	 * it.
	 */
	private GSVideoProcess videoProcess;

	public GSVideoCamera2Capture(Context mContext, IGSLocalVideoViewImp mLocalVideoViewImp) {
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
	public void initTextureRender(final SurfaceTexture surfaceTexture, int width, int height) {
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

	@Override
	public void switchBeauty(boolean bOpen) {
		videoProcess.switchBeauty(bOpen);
	}

	@Override
	protected void caculateRotate() {
		// Without camera characteristics, no rotation is sent to the processor.
		if (characteristics != null) {
			Context context = captureCallBack.getContext();
			int result = 0;
			// With an Activity context, the angle accounts for the current display rotation.
			// Otherwise orientation 2 or 12 forces 0, and any other value uses the raw sensor
			// orientation.
			if(context instanceof Activity){
				result = getCameraOrientation((Activity)context);
			}else{
				if(2 == orientation || 12 == orientation){
					result = 0;
				}else{
					result = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
				}
			}
			
			boolean isFrontCamera = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
			videoProcess.caculateRotate(isFrontCamera, result, orientation);
		}
	}

	private int getCameraOrientation(Activity activity) {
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

		if (characteristics != null) {
			int result = 0;
			// A front lens adds the display angle and a back lens subtracts it. For example, front
			// sensor 270 at ROTATION_90 gives (270 + 90) % 360 = 0, and back sensor 90 at
			// ROTATION_270 gives (90 - 270 + 360) % 360 = 180. Adding 360 keeps the back result
			// non-negative.
			if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
				result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) + degrees) % 360;
			} else {
				result = (characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) - degrees + 360) % 360;
			}
			return result;
		} else {
			GenseeLog.w(TAG, "getCameraOrientation characteristics == null");
			return degrees;
		}
	}

	@Override
	protected void processVideoData(byte[] data, int width, int height) {
		videoProcess.notifyData(data, width, height);
	}

	@Override
	protected void toStartPreview() {
		// The Camera2 path gives the processor no SurfaceTexture, so it is cleared before
		// processing starts with videoParam.
		videoProcess.setSurfaceTexture(null);
		videoProcess.toStartPreview(videoParam);
	}

	@Override
	protected void sendValidData(VideoCapture.VideoData data) {
		// One VideoParam is created on first use and reused; each frame rewrites its size, takes
		// bitCount from videoParam and sets fmt to 16.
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
		addData(yv12, realWidth, realHeigth);
	}

	@Override
	public boolean releaseCamera() {
		// The base camera is released first, then the processor; the base class's result is
		// returned.
		boolean bRelease = super.releaseCamera();
		videoProcess.release();
		return bRelease;
	}
}
