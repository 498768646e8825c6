/*
 * Runs camera frames through a GPU filter pipeline for local preview and for sending out. Raw
 * frames enter through notifyData and go to a GPUImageRenderer, which draws with the filter held
 * by FilterSetting. The renderer then calls onNotifyData so the attached view redraws.
 * GPUFilterDataRead is registered as the renderer's data-prepare listener, and its processed
 * frames come back through onSendData to the OnSendDataListener. A GSGlSurfaceView is hooked up as
 * the GL host in the constructor; a texture view needs initTextureRender before it can be redrawn
 * or resized, and toStartPreview starts the send thread that releaseTextureRender stops.
 */
package com.gensee.view.beauty;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.GPUFilterDataRead;
import com.gensee.beauty.GPUImageRenderer;
import com.gensee.beauty.TextureViewRender;
import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;
import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.VideoParam;

public class GSVideoProcess implements GPUFilterDataRead.OnPrepareDataSendListener{

    private final static String TAG = "GSVideoProcess";
    private Context mContext;

    private GPUImageRenderer mRenderer;
    private IGSLocalVideoViewImp mLocalVideoViewImp;

    private TextureViewRender mTextureViewRender;
    private GPUFilterDataRead mGpuFilterDataRead;

    private GPUImageRenderer.ScaleType mScaleType = GPUImageRenderer.ScaleType.CENTER_CROP;
    private OnSendDataListener onSendDataListener;
    private FilterSetting mFilterSetting;

    /**
     * 本地视频的宽度，当设置了美颜png的时候需要
     */
    private int nViewWidth;
    /**
     * Both sizes stay 0 until initTextureRender runs; while either is 0, setVideoDataPng defers
     * resolving the png layout.
     */
    private int nViewHeight;
    /**
     * Redraw trigger fired by the renderer. For the GL view the request is posted onto the GL
     * thread with queueEvent; otherwise the texture render is asked directly, and a missing one is
     * only logged.
     */
    private GPUImageRenderer.OnDataNotifyListener onDataNotifyListener = new GPUImageRenderer.OnDataNotifyListener(){
        @Override
        public void onNotifyData() {
            if (null != mLocalVideoViewImp){
                if (mLocalVideoViewImp instanceof GSGlSurfaceView){
                    ((GSGlSurfaceView)mLocalVideoViewImp).queueEvent(new Runnable(){
                        @Override
                        public void run() {
                            ((GSGlSurfaceView)mLocalVideoViewImp).requestRender();
                        }
                    });
                }else{
                    if (null != mTextureViewRender){
                        mTextureViewRender.requestRender();
                    }else{
                        GenseeLog.w(TAG, " onNotifyData mTextureViewRender is null");
                    }
                }
            }else{
                GenseeLog.w(TAG, " onNotifyData view is null");
            }
        }
    };

    /**
     * The GL ES check runs before any pipeline object is built, so an unsupported device fails
     * with IllegalStateException. The data reader must exist before init, because init registers
     * it with the renderer.
     */
    public GSVideoProcess(Context context, IGSLocalVideoViewImp viewImp) {
        this.mContext = context;
        this.mLocalVideoViewImp = viewImp;
        if (!supportsOpenGLES2(context)) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }
        mGpuFilterDataRead = new GPUFilterDataRead();
        mGpuFilterDataRead.setOnPrepareDataSendListener(this);
        init();
    }

    public void setOnSendDataListener(OnSendDataListener onSendDataListener) {
        this.onSendDataListener = onSendDataListener;
    }

    /**
     * Destroys renderer resources on the GL thread and then requests one more frame. Does nothing
     * for a texture view.
     */
    public void releaseGlViewRender() {
        if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
            ((GSGlSurfaceView) mLocalVideoViewImp).queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.destroy();
                    ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
                }
            });
        }
    }


    /**
     * 设置美颜特效，png图
     *
     * @param background 图片
     */
    public void setVideoDataPng(final Bitmap background) {
        mFilterSetting.setVideoDataPng(background);
        // Resolving the png layout needs the view size. If the size is not known yet,
        // initTextureRender resolves it later against the bitmap already stored in mFilterSetting.
        if(nViewWidth > 0 && nViewHeight > 0){
            mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
        }
        mGpuFilterDataRead.setVideoDataPng(background);
    }

    /**
     * @param background           美颜特色png图
     */
    public void setVideoDataPng(final Bitmap background, int localVideoLogoMarginTop, int localVideoLogoMarginRight, int desVideoLogoMarginTop, int desVideoLogoMarginRight) {
        // The first margin pair positions the logo in the local preview; the des pair positions it
        // in the frames sent through the data reader.
        mFilterSetting.setVideoDataPng(background, localVideoLogoMarginTop, localVideoLogoMarginRight);
        if(nViewWidth > 0 && nViewHeight > 0){
            mFilterSetting.resolveVideoDataPng(nViewWidth, nViewHeight);
        }
        mGpuFilterDataRead.setVideoDataPng(background, desVideoLogoMarginTop, desVideoLogoMarginRight);
    }
    /**
     * The renderer is built from FilterSetting's filter, and FilterSetting keeps a reference back
     * to it. Both listeners are attached before setGLSurfaceView, so the first frames already
     * reach the data reader and redraw path.
     */
    private void init() {
        mFilterSetting =  new FilterSetting();
        mRenderer = new GPUImageRenderer(mFilterSetting.getFilter());
        mFilterSetting.setRenderer(mRenderer);
        mRenderer.setOnDataPrepareListener(mGpuFilterDataRead);
        mRenderer.setOnDataNotifyListener(onDataNotifyListener);

        if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
            setGLSurfaceView((GLSurfaceView) mLocalVideoViewImp);
        }
    }

    /**
     * The first call creates a TextureViewRender over the shared renderer; later calls point that
     * same object at the new texture and size. The size is then stored so later setVideoDataPng
     * calls can resolve the png right away.
     */
    public void initTextureRender(SurfaceTexture texture, int width, int height) {
        if (null == mTextureViewRender) {
            mTextureViewRender = new TextureViewRender(texture, width, height, mRenderer);
        } else {
            mTextureViewRender.updateSurfaceTexture(texture, width, height);
        }
        mFilterSetting.resolveVideoDataPng(width, height);
        this.nViewWidth = width;
        this.nViewHeight = height;
    }

    /**
     * Must follow initTextureRender, since that is where mTextureViewRender is created.
     */
    public void changeSizeTextureRender(int width, int height) {
        mTextureViewRender.surfaceChange(width, height);
    }

    /**
     * Tears down the texture render, stops the data reader's send thread and releases the filter
     * setting, in that order.
     */
    public void releaseTextureRender() {
        if (null != mTextureViewRender) {
            mTextureViewRender.release();
        }
        if(null != mGpuFilterDataRead){
            mGpuFilterDataRead.releaseSendThread();
        }
        mFilterSetting.release();
    }

    /**
     * Switches both the send path and the preview filter, so the sent frames and the local preview
     * match.
     */
    public void switchBeauty(boolean bOpen) {
        mGpuFilterDataRead.switchBeauty(bOpen);
        mFilterSetting.switchBeauty(bOpen);
    }

    /**
     * Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, which matches the
     * RGBA_8888 surface format. With RENDERMODE_WHEN_DIRTY a frame is drawn only on requestRender,
     * which onNotifyData issues for each new frame.
     */
    private void setGLSurfaceView(GLSurfaceView mGLSurfaceView) {
        mGLSurfaceView.setEGLContextClientVersion(2);

        mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        mGLSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);

        mGLSurfaceView.setRenderer(mRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGLSurfaceView.requestRender();
    }

    private boolean supportsOpenGLES2(final Context context) {
        final ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * Maps the camera's rotation to the renderer's rotation and mirrors front-camera frames. At 90
     * and 270 degrees the mirror is a vertical flip, because the image is turned sideways; at 0
     * and 180 it is a horizontal flip. For example, a front camera at 270 gives ROTATION_270 with
     * flipVertical true. Any other angle, such as 45, keeps NORMAL with no flip.
     * appDisplayRotation goes only to the data reader.
     */
    public void caculateRotate(boolean bCameraFront, int rotationDegrees, int appDisplayRotation) {
        boolean flipHorizontal = false;
        boolean flipVertical = false;
        Rotation rotation = Rotation.NORMAL;
        switch (rotationDegrees) {
            case 90:
                rotation = Rotation.ROTATION_90;
                flipVertical = bCameraFront;
                break;
            case 270:
                rotation = Rotation.ROTATION_270;
                flipVertical = bCameraFront;
                break;
            case 180:
                rotation = Rotation.ROTATION_180;
                flipHorizontal = bCameraFront;
                break;
            case 0:
                flipHorizontal = bCameraFront;
                break;
            default:
                break;
        }
        mRenderer.setRotationCamera(rotation, flipHorizontal, flipVertical);
        if(null != mGpuFilterDataRead){
            mGpuFilterDataRead.setOrientation(appDisplayRotation);
        }
    }

    /**
     * Drops the draw tasks queued on the renderer, then requests a frame so the view redraws
     * without them.
     */
    public void release() {
        if (null != mRenderer) {
            mRenderer.clearRunOnDraw();
        }
        if (null != mLocalVideoViewImp) {
            if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
                ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
            } else if (mLocalVideoViewImp instanceof GSTextureView) {
                if (null != mTextureViewRender) {
                    mTextureViewRender.requestRender();
                }else{
                    GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
                }
            }
        }
    }

    /**
     * Called by GPUFilterDataRead with a processed YV12 frame; the frame is dropped when no
     * listener is set.
     */
    @Override
    public void onSendData(byte[] yv12, int realWidth, int realHeigth) {
        if(null != onSendDataListener){
            onSendDataListener.onSendData(yv12, realWidth, realHeigth);
        }
    }

    /**
     * Entry point for raw camera frames. The renderer draws the frame and then fires onNotifyData.
     */
    public void notifyData(byte[] data,  int width, int height){
        mRenderer.notifyData(data, width, height);
    }

    public interface OnSendDataListener {
        void onSendData(byte[] yv12, int realWidth, int realHeigth);
    }

    public void setSurfaceTexture(final SurfaceTexture texture) {
        mRenderer.setSurfaceTexture(texture);
    }

    /**
     * Requests a first redraw, then starts the send thread before handing it the video parameters.
     */
    public void toStartPreview(VideoParam videoParam) {
        if (null != mLocalVideoViewImp) {
            if (mLocalVideoViewImp instanceof GSGlSurfaceView) {
                ((GSGlSurfaceView) mLocalVideoViewImp).requestRender();
            } else if (mLocalVideoViewImp instanceof GSTextureView) {
                if (null != mTextureViewRender) {
                    mTextureViewRender.requestRender();
                }else{
                    GenseeLog.w(TAG, " toStartPreview mTextureViewRender is null");
                }
            }
        }
        if(null != mGpuFilterDataRead){
            mGpuFilterDataRead.startSendThread();
            mGpuFilterDataRead.setVideoParam(videoParam);
        }
    }

}
