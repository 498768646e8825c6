package com.gensee.view.beauty;

/**
 * 本地视频渲染窗口（GSTextureView 或 GSGlSurfaceView）
 */
public interface IGSLocalVideoViewImp {
}
