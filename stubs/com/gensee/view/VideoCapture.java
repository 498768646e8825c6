// Stand-in for the streaming SDK's camera capture base: camera state, the open/close flow, and a send thread
// that hands queued frames to sendValidData. The camera itself is the device's (subclasses open it).
package com.gensee.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.videoparam.VideoParam;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class VideoCapture {

    public interface OnCaptureCallBack {
        Context getContext();

        SurfaceTexture getSurfaceTexTure();

        boolean onSetPreviewHolder(Camera camera) throws IOException;

        boolean isHolderCreated();
    }

    public static class VideoData {
        private final byte[] data;
        private final int width;
        private final int height;

        public VideoData(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Hands raw frames to the hard-encode callback (no codec here).
     */
    protected static class VideoHardEncoded {
        private final OnVideoHardEncodeDataCallback callback;

        VideoHardEncoded(OnVideoHardEncodeDataCallback callback) {
            this.callback = callback;
        }

        public void sendEncodeFrame(byte[] data, int width, int height, long timestamp) {
            callback.onHardEncodeData(data, width, height, timestamp);
        }
    }

    private static final int MAX_QUEUED_FRAMES = 3;

    protected OnCaptureCallBack captureCallBack;
    protected ILocalVideoView.OnCameraPermissionListener onCameraPermissionListener;
    protected ILocalVideoView.OnCameraInfoListener onCameraInfoListener;
    protected int cameraIndex = 0;
    protected IVideoCoreInterface iVideoCoreInterface;
    protected final Object cameraLock = new Object();
    protected int mWidth = 640;
    protected int mHeight = 480;
    protected boolean mPreviewRunning = false;
    protected boolean mBeginPreviewRunning = false;
    protected int orientation = 1;
    protected VideoParam videoParam = new VideoParam();
    protected VideoParam mSendVideoParam;
    protected boolean isHardEncoded = false;
    protected VideoHardEncoded mVideoHardEncoded;
    protected int fps = 15;
    protected int bitRate;

    private final LinkedBlockingQueue<VideoData> sendQueue = new LinkedBlockingQueue<>();
    private volatile Thread sendThread;

    public static boolean isUseCamera2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public void setOnCaptureCallBack(OnCaptureCallBack captureCallBack) {
        this.captureCallBack = captureCallBack;
    }

    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener listener) {
        onCameraPermissionListener = listener;
    }

    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener listener) {
        onCameraInfoListener = listener;
    }

    public void setVideoCore(IVideoCoreInterface iVideoCoreInterface) {
        this.iVideoCoreInterface = iVideoCoreInterface;
    }

    public boolean isCameraSwitchEnable() {
        return Camera.getNumberOfCameras() > 1;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The room asks for the camera: param may carry the wanted size; the device opens on cameraOpen().
     */
    public boolean open(Object param, IVideoCoreInterface iVideoCoreInterface) {
        if (param instanceof VideoParam && ((VideoParam) param).width > 0 && ((VideoParam) param).height > 0) {
            mWidth = ((VideoParam) param).width;
            mHeight = ((VideoParam) param).height;
        }
        if (iVideoCoreInterface != null) {
            this.iVideoCoreInterface = iVideoCoreInterface;
        }
        mBeginPreviewRunning = true;
        return true;
    }

    public boolean cameraOpen() {
        mBeginPreviewRunning = true;
        return doCameraOpen();
    }

    /**
     * The render surface came (back): reopen the camera if the room wants it open.
     */
    public void surfaceAvailable() {
        if (mBeginPreviewRunning && !mPreviewRunning) {
            doCameraOpen();
        }
    }

    public boolean close() {
        mBeginPreviewRunning = false;
        return releaseCamera();
    }

    public boolean isPreviewing() {
        return mPreviewRunning;
    }

    public Camera getCamera() {
        return null;
    }

    public void setHardEncode(boolean isHardEncode) {
        isHardEncoded = isHardEncode;
    }

    public boolean isVideoHardEncode() {
        return isHardEncoded;
    }

    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback callback) {
        mVideoHardEncoded = callback == null ? null : new VideoHardEncoded(callback);
    }

    public void setVideoSize(Context context, int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void release() {
        mBeginPreviewRunning = false;
        releaseCamera();
        releaseSendThread();
    }

    protected void notifyPreviewSize() {
        videoParam.width = mWidth;
        videoParam.height = mHeight;
    }

    protected void addData(byte[] data, int width, int height) {
        if (sendThread == null || data == null) {
            return;
        }
        while (sendQueue.size() >= MAX_QUEUED_FRAMES) {
            sendQueue.poll();
        }
        sendQueue.offer(new VideoData(data, width, height));
    }

    protected synchronized void startSendThread() {
        if (sendThread != null) {
            return;
        }
        sendQueue.clear();
        sendThread = new Thread("VideoCaptureSend") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        sendValidData(sendQueue.take());
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sendThread.start();
    }

    protected synchronized void releaseSendThread() {
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
        sendQueue.clear();
    }

    protected void sendValidData(VideoData data) {
        if (iVideoCoreInterface != null) {
            VideoParam param = new VideoParam();
            param.width = data.getWidth();
            param.height = data.getHeight();
            param.bitCount = videoParam.bitCount;
            param.rotate = videoParam.rotate;
            iVideoCoreInterface.sendVideoData(data.getData(), param);
        }
    }

    public abstract void doCameraSwitch();

    protected abstract boolean doCameraOpen();

    public abstract boolean releaseCamera();

    protected abstract void caculateRotate();

    public abstract void switchFlashOnOrOff(boolean bOpen);

    public abstract boolean isSupportFlashOnOrOff();

    public abstract void focusOnTouch(double x, double y, int focusWidth, int focusHeight, int viewWidth, int viewHeight);

    public abstract boolean isSupportFocusAuto();
}
