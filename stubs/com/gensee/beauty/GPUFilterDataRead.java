// Stand-in for the streaming SDK's reader of filtered frames: hands each frame to the send listener while sending.
package com.gensee.beauty;

import android.graphics.Bitmap;

import com.gensee.videoparam.VideoParam;

public class GPUFilterDataRead implements GPUImageRenderer.OnDataPrepareListener {

    public interface OnPrepareDataSendListener {
        void onSendData(byte[] yv12, int realWidth, int realHeigth);
    }

    private OnPrepareDataSendListener onPrepareDataSendListener;
    private volatile boolean sending;
    private boolean beauty;
    private int orientation;
    private VideoParam videoParam;
    private Bitmap logo;

    public void setOnPrepareDataSendListener(OnPrepareDataSendListener listener) {
        onPrepareDataSendListener = listener;
    }

    public void setVideoDataPng(Bitmap background) {
        logo = background;
    }

    public void setVideoDataPng(Bitmap background, int marginTop, int marginRight) {
        logo = background;
    }

    public void switchBeauty(boolean open) {
        beauty = open;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setVideoParam(VideoParam videoParam) {
        this.videoParam = videoParam;
    }

    public void startSendThread() {
        sending = true;
    }

    public void releaseSendThread() {
        sending = false;
    }

    @Override
    public void onDataPrepare(byte[] data, int width, int height) {
        OnPrepareDataSendListener listener = onPrepareDataSendListener;
        if (sending && listener != null) {
            listener.onSendData(data, width, height);
        }
    }
}
