// Stand-in for the streaming SDK's local (own camera) video view contract that the SDK drives.
package com.gensee.view;

import android.hardware.Camera;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;

public interface ILocalVideoView {

    interface OnCameraPermissionListener {
        void onCameraPermission();
    }

    interface OnCameraInfoListener {
        void onCameraOpen(boolean success);

        void onManualFocus(boolean success);
    }

    boolean isCameraSwitchEnable();

    void doCameraSwitch();

    int getOrientation();

    void setOrientation(int orientation);

    boolean close();

    boolean open(Object param, IVideoCoreInterface iVideoCoreInterface);

    Camera getCamera();

    void setHardEncode(boolean isHardEncode);

    boolean isVideoHardEncode();

    void setVideoSize(int width, int height);

    void setOnCameraPermissionListener(OnCameraPermissionListener listener);

    void setOnCameraInfoListener(OnCameraInfoListener listener);

    void release();

    void setVideoCore(IVideoCoreInterface iVideoCoreInterface);

    void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback);

    void setFps(int fps);

    void setBitRate(int bitRate);

    void switchFlashOnOrOff(boolean bOpen);

    boolean isSupportFlashOnOrOff();

    void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight);

    boolean isSupportFocusAuto();
}
