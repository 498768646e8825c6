/*
 * Adds to ILocalVideoView a setter choosing the render window kind.
 */
package com.gensee.view.beauty;

import com.gensee.view.ILocalVideoView;

/**
 * 本地视频view，可选择渲染窗口类型
 */
public interface IGSLocalVideoView extends ILocalVideoView {
	void setGSLocalVideoViewType(IGSLocalVideoViewType type);
}
