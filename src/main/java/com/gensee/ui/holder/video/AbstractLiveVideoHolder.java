/*
 * Base for live video holders. Subclasses must handle destroy, stop, resume, mic open, room join,
 * room reconnect and orientation changes. Hand-raise display, release and hardware decoding are
 * no-ops here, and getVideoView returns null until a subclass supplies a view.
 */
package com.gensee.ui.holder.video;

import android.view.View;

import com.gensee.media.IVideoIndication;

public abstract class AbstractLiveVideoHolder extends AbstractVideoHolder {
	public AbstractLiveVideoHolder(View view, Object data) {
		super(view, data);
	}
	
	/**
	 * Left empty, so a subclass that calls super.initComp gets no view setup from this level.
	 */
	@Override
	protected void initComp(Object data) {

	}
	
	public void release() {};
	
	/**
	 * 显示举手标识
	 */
	public void setImageHandVisible(boolean bVisible){}
	
	/**
	 * 更新举手人数
	 */
	public void updateHand(String handCount,boolean isHand){}
	
	public abstract void onDestroy();
	public abstract void onMicOpen();
	public abstract void onStop();
	public abstract void onResume();
	public abstract void setOrientation(int orientation);
	public abstract void onRoomJoinSuccess();
	public abstract void onRoomReconnect();
	public IVideoIndication getVideoView() {
		return null;
	}
	
	public void setHardwareDecode(boolean bHardDecode){
		
	}
	
}
