// Stand-in for the streaming SDK's TextureView render thread: keeps the target surface, draws nothing (no GL).
package com.gensee.beauty;

import android.graphics.SurfaceTexture;

public class TextureViewRender {
    private SurfaceTexture surfaceTexture;
    private int width;
    private int height;
    private GPUImageRenderer renderer;

    public TextureViewRender(SurfaceTexture surfaceTexture, int width, int height, GPUImageRenderer renderer) {
        this.surfaceTexture = surfaceTexture;
        this.width = width;
        this.height = height;
        this.renderer = renderer;
    }

    public void updateSurfaceTexture(SurfaceTexture surfaceTexture, int width, int height) {
        this.surfaceTexture = surfaceTexture;
        surfaceChange(width, height);
    }

    public void surfaceChange(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void requestRender() {
        if (renderer != null && surfaceTexture != null) {
            renderer.onDrawFrame(null);
        }
    }

    public void release() {
        surfaceTexture = null;
        renderer = null;
    }
}
