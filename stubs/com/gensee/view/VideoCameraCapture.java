// Stand-in for the streaming SDK's capture over the old android.hardware.Camera API (devices before camera2).
package com.gensee.view;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.gensee.utils.GenseeLog;

import java.util.List;

public class VideoCameraCapture extends VideoCapture implements Camera.PreviewCallback {
    private static final String TAG = "VideoCameraCapture";
    protected Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera mCamera;

    protected void toStartPreview(Camera camera, int cameraId) throws Exception {
        captureCallBack.onSetPreviewHolder(camera);
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected boolean doCameraOpen() {
        synchronized (cameraLock) {
            if (mCamera != null || captureCallBack == null || captureCallBack.getContext() == null) {
                return false;
            }
            if (captureCallBack.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (onCameraPermissionListener != null) {
                    onCameraPermissionListener.onCameraPermission();
                }
                return false;
            }
            try {
                mCamera = Camera.open(cameraIndex);
                Camera.getCameraInfo(cameraIndex, cameraInfo);
                Camera.Parameters params = mCamera.getParameters();
                params.setPreviewSize(mWidth, mHeight);
                mCamera.setParameters(params);
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                mWidth = size.width;
                mHeight = size.height;
                notifyPreviewSize();
                caculateRotate();
                toStartPreview(mCamera, cameraIndex);
                mPreviewRunning = true;
                startSendThread();
            } catch (Exception e) {
                GenseeLog.e(TAG, "doCameraOpen " + e.getMessage());
                releaseCamera();
            }
        }
        if (onCameraInfoListener != null) {
            onCameraInfoListener.onCameraOpen(mPreviewRunning);
        }
        return mPreviewRunning;
    }

    @Override
    public boolean releaseCamera() {
        synchronized (cameraLock) {
            releaseSendThread();
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }
            mPreviewRunning = false;
        }
        return true;
    }

    @Override
    public void doCameraSwitch() {
        int num = Camera.getNumberOfCameras();
        if (!mBeginPreviewRunning || num < 2) {
            return;
        }
        releaseCamera();
        cameraIndex = (cameraIndex + 1) % num;
        doCameraOpen();
        if (iVideoCoreInterface != null) {
            iVideoCoreInterface.saveCameraId(cameraIndex);
        }
    }

    @Override
    protected void caculateRotate() {
        int rotation = 2 == orientation ? 0 : cameraInfo.orientation;
        videoParam.rotate = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? rotation : (rotation + 180) % 360;
    }

    @Override
    public Camera getCamera() {
        return mCamera;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        addData(data, mWidth, mHeight);
    }

    @Override
    public void switchFlashOnOrOff(boolean bOpen) {
        synchronized (cameraLock) {
            if (mCamera != null && isSupportFlashOnOrOff()) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(bOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
            }
        }
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight) {
        synchronized (cameraLock) {
            if (mCamera == null || !isSupportFocusAuto()) {
                if (onCameraInfoListener != null) {
                    onCameraInfoListener.onManualFocus(false);
                }
                return;
            }
            Camera.Parameters params = mCamera.getParameters();
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.setParameters(params);
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (onCameraInfoListener != null) {
                        onCameraInfoListener.onManualFocus(success);
                    }
                }
            });
        }
    }

    @Override
    public boolean isSupportFocusAuto() {
        if (mCamera == null) {
            return false;
        }
        List<String> modes = mCamera.getParameters().getSupportedFocusModes();
        return modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
    }
}
