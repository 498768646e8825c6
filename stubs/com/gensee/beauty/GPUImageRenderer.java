// Stand-in for the streaming SDK's GPU beauty renderer: no GL; each camera frame is passed straight on.
package com.gensee.beauty;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.gensee.beauty.filter.FilterSetting;
import com.gensee.beauty.filter.utils.Rotation;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements GLSurfaceView.Renderer {

    public enum ScaleType {
        CENTER_CROP
    }

    public interface OnDataNotifyListener {
        void onNotifyData();
    }

    public interface OnDataPrepareListener {
        void onDataPrepare(byte[] data, int width, int height);
    }

    private final FilterSetting filter;
    private OnDataPrepareListener onDataPrepareListener;
    private OnDataNotifyListener onDataNotifyListener;
    private SurfaceTexture surfaceTexture;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public GPUImageRenderer(FilterSetting filter) {
        this.filter = filter;
    }

    public void setOnDataPrepareListener(OnDataPrepareListener listener) {
        onDataPrepareListener = listener;
    }

    public void setOnDataNotifyListener(OnDataNotifyListener listener) {
        onDataNotifyListener = listener;
    }

    public void setRotationCamera(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surfaceTexture = texture;
    }

    public void notifyData(byte[] data, int width, int height) {
        OnDataPrepareListener prepare = onDataPrepareListener;
        if (prepare != null) {
            prepare.onDataPrepare(data, width, height);
        }
        OnDataNotifyListener notify = onDataNotifyListener;
        if (notify != null) {
            notify.onNotifyData();
        }
    }

    public void clearRunOnDraw() {
    }

    public void destroy() {
        surfaceTexture = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
