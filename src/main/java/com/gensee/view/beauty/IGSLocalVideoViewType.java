/*
 * The two render window kinds a local video view can be set to.
 */
package com.gensee.view.beauty;

/**
 * 本地视频渲染窗口类型
 */
public enum IGSLocalVideoViewType {
	TYPE_TEXTUREVIEW, TYPE_GLSURFACEVIEW
}
