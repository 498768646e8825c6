/*
 * Hosts the local camera preview: a full-size render view, a GSTextureView or a GSGlSurfaceView
 * chosen by type, centred in this black layout, plus a capture object built around that render
 * view. The capture is a GSVideoCamera2Capture when VideoCapture.isUseCamera2() is true, otherwise
 * a GSVideoCapture. Most public calls are passed straight to the capture. The render view's
 * surface callbacks drive the capture's lifecycle: when a surface appears, the render is set up
 * and the capture is told it can preview; when the surface goes away, the camera is released.
 * Beauty, logo and texture-render calls cast the capture to IGSVideoCapture, which both capture
 * classes implement.
 */
package com.gensee.view.beauty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.VideoCapture;

import java.io.IOException;

/**
 * 本地视频流view
 */
public class GSLocalVideoView extends RelativeLayout
		implements IGSLocalVideoView, VideoCapture.OnCaptureCallBack, GSTextureView.OnTextureViewListener,
		GSGlSurfaceView.OnGlSurfaceViewListener {
	private final static String TAG = "GSLocalVideoView";
	private VideoCapture mVideoCapture;
	/**
	 * Read by init to pick the render view; only setGSLocalVideoViewType changes it, and it does
	 * so before calling init again.
	 */
	private IGSLocalVideoViewType type = IGSLocalVideoViewType.TYPE_TEXTUREVIEW;
	/**
	 * The child render view is both added to this layout and handed to the capture, so both must
	 * be replaced together, as init does.
	 */
	private IGSLocalVideoViewImp mVideoViewImp;

	/**
	 * 开关美颜
	 * 
	 * @param bOpen
	 */
	public void switchBeauty(boolean bOpen) {
		((IGSVideoCapture) mVideoCapture).switchBeauty(bOpen);
	}

	public GSLocalVideoView(Context context) {
		this(context, null);
	}

	public GSLocalVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GSLocalVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from the constructor and again on each type change. Every run makes a new render view
	 * and a new capture, so settings given to the old capture (size, fps, listeners, video core)
	 * are not carried over and must be set again.
	 */
	private void init() {
		setBackgroundColor(Color.BLACK);
		// type decides the render view class here; setGSLocalVideoViewType builds the views again
		// when the type changes.
		if (type == IGSLocalVideoViewType.TYPE_TEXTUREVIEW) {
			mVideoViewImp = new GSTextureView(getContext());
			((GSTextureView) mVideoViewImp).setOnTextureViewListener(this);
		} else {
			mVideoViewImp = new GSGlSurfaceView(getContext());
			((GSGlSurfaceView) mVideoViewImp).setOnGlSurfaceViewListener(this);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		addView((View) mVideoViewImp, lp);

		// The capture passes this render view on to its GSVideoProcess.
		if (VideoCapture.isUseCamera2()) {
			mVideoCapture = new GSVideoCamera2Capture(getContext(), mVideoViewImp);
		} else {
			mVideoCapture = new GSVideoCapture(getContext(), mVideoViewImp);
		}
		// The capture calls back into this view. The rotation code in both capture classes reads
		// getContext() from this callback, so an Activity context gives a display-aware angle.
		mVideoCapture.setOnCaptureCallBack(this);
	}

	/**
	 * 设置本地流视频view类型
	 * 
	 * @param type
	 *            窗口类型
	 * @see IGSLocalVideoViewType
	 */
	@Override
	public void setGSLocalVideoViewType(IGSLocalVideoViewType type) {
		// Passing the same type does nothing. Otherwise the old render view is removed before init
		// adds the new one, so the layout keeps a single render view.
		if (this.type != type) {
			this.type = type;
			removeView((View) mVideoViewImp);
			init();
		}
	}

	@Override
	public boolean isCameraSwitchEnable() {
		return mVideoCapture.isCameraSwitchEnable();
	}

	@Override
	public void doCameraSwitch() {
		mVideoCapture.doCameraSwitch();
	}

	@Override
	public int getOrientation() {
		return mVideoCapture.getOrientation();
	}

	@Override
	public void setOrientation(int orientation) {
		mVideoCapture.setOrientation(orientation);
	}

	/**
	 * Always reports true; surface readiness reaches the capture through the render callbacks
	 * instead.
	 */
	@Override
	public boolean isHolderCreated() {
		return true;
	}

	@Override
	public boolean close() {
		return mVideoCapture.close();
	}

	@Override
	public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
		// Parameters reach the capture first. The camera itself is opened later on the UI thread,
		// after this view has been made visible.
		mVideoCapture.open(param, iVideoCoreInterface);
		post(new Runnable() {
					@Override
					public void run() {
						if (getVisibility() != View.VISIBLE) {
							setVisibility(View.VISIBLE);
						}
						mVideoCapture.cameraOpen();
					}
				});

		// Always returns false, whatever happens to the camera open posted above.
		return false;
	}

	@Override
	public Camera getCamera() {
		return mVideoCapture.getCamera();
	}

	@Override
	public void setHardEncode(boolean isHardEncode) {
		mVideoCapture.setHardEncode(isHardEncode);
	}

	@Override
	public boolean isVideoHardEncode() {
		return mVideoCapture.isVideoHardEncode();
	}

	@Override
	public void setVideoSize(int width, int height) {
		mVideoCapture.setVideoSize(getContext(), width, height);
	}

	@Override
	public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener) {
		mVideoCapture.setOnCameraPermissionListener(onCameraPermissionListener);
	}

	@Override
	public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener onCameraInfoListener) {
		mVideoCapture.setOnCameraInfoListener(onCameraInfoListener);
	}

	/**
	 * This view gives no preview holder or texture of its own; the capture's surfaces arrive
	 * through the render view callbacks below.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onSetPreviewHolder(Camera mCamera) throws IOException {
		return false;
	}

	@Override
	public SurfaceTexture getSurfaceTexTure() {
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		((IGSVideoCapture) mVideoCapture).initTextureRender(surface, width, height);
		// Runs after the texture render is initialised, so the render target exists when the
		// capture is told the surface is ready.
		surfaceAvailable();
	}

	@SuppressLint("NewApi")
	@Override
	public void onSurfaceTextureSizeChanged(int width, int height) {
		((IGSVideoCapture) mVideoCapture).changeSizeTextureRender(width, height);
	}

	@Override
	public void onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Losing the texture stops the camera.
		releaseCamera();
	}

	@Override
	public void onGlDetachedFromWindow() {
		((IGSVideoCapture) mVideoCapture).releaseGlViewRender();
		// GL render resources are released before the camera. The attach path only signals
		// surfaceAvailable.
		releaseCamera();
	}

	@Override
	public void onGlAttachedToWindow() {
		surfaceAvailable();
	}

	private void releaseCamera() {
		// In init, mVideoCapture is assigned after addView, so this check guards callbacks that
		// arrive before it is set.
		if (mVideoCapture != null) {
			GenseeLog.d(TAG, "videocapture releaseCamera");
			mVideoCapture.releaseCamera();
		}
	}

	private void surfaceAvailable() {
		if (mVideoCapture != null) {
			GenseeLog.d(TAG, "videocapture surfaceAvailable capture.isPreviewing() = " + mVideoCapture.isPreviewing());
			mVideoCapture.surfaceAvailable();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// The child render view gets the same visibility, so hiding this layout also hides the
		// surface itself.
		super.setVisibility(visibility);
		((View) mVideoViewImp).setVisibility(visibility);
	}

	public void setZOrderMediaOverlay(boolean isMediaOverlay) {
		if (mVideoViewImp instanceof GSGlSurfaceView) {// 只有此view可重叠使用z值
			((GSGlSurfaceView) mVideoViewImp).setZOrderMediaOverlay(isMediaOverlay);
		}
	}

	public void setZOrderOnTop(boolean onTop) {
		if (mVideoViewImp instanceof GSGlSurfaceView) {// 只有此view可重叠使用z值
			((GSGlSurfaceView) mVideoViewImp).setZOrderOnTop(onTop);
		}
	}

	@Override
	public void release() {
		// The capture is released first. The texture render is released here only in texture mode,
		// since GL mode releases its render on detach.
		mVideoCapture.release();
		if (mVideoViewImp instanceof GSTextureView && mVideoCapture != null) {
			((IGSVideoCapture) mVideoCapture).releaseTextureRender();
		}
	}

	@Override
	public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
		mVideoCapture.setVideoCore(iVideoCoreInterface);
	}

	/**
	 * 设置图标
	 * 
	 * @param mBitmap
	 */
	public void setVideoDataPng(Bitmap mBitmap) {
		((IGSVideoCapture) mVideoCapture).setVideoDataPng(mBitmap);
	}

	/**
	 * 设置图标
	 * 
	 * @param mBitmap
	 * @param localVideoLogoMarginTop
	 * @param localVideoLogoMarginRight
	 * @param desVideoLogoMarginTop
	 * @param desVideoLogoMarginRight
	 */
	public void setVideoDataPng(Bitmap mBitmap, int localVideoLogoMarginTop, int localVideoLogoMarginRight,
			int desVideoLogoMarginTop, int desVideoLogoMarginRight) {
		((IGSVideoCapture) mVideoCapture).setVideoDataPng(mBitmap, localVideoLogoMarginTop, localVideoLogoMarginRight,
				desVideoLogoMarginTop, desVideoLogoMarginRight);
	}

	@Override
	public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
		mVideoCapture.setHardEncodeDataCallback(callback);
	}

	@Override
	public void setFps(int fps) {
		mVideoCapture.setFps(fps);
	}

	@Override
	public void setBitRate(int bitRate) {
		mVideoCapture.setBitRate(bitRate);
	}

	@Override
	public void switchFlashOnOrOff(boolean bOpen) {
		mVideoCapture.switchFlashOnOrOff(bOpen);
	}

	@Override
	public boolean isSupportFlashOnOrOff() {
		return mVideoCapture.isSupportFlashOnOrOff();
	}

	/**
	 * The touch point and view size are passed through unchanged.
	 */
	@Override
	public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
		mVideoCapture.focusOnTouch(x, y, focusWidth, focusHeight, viewWidth, viewHeight);
	}

	@Override
	public boolean isSupportFocusAuto() {
		return mVideoCapture.isSupportFocusAuto();
	}

}
