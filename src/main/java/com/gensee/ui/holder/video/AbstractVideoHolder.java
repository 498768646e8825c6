/*
 * Base for video holders on top of BaseHolder. It sizes the root view through layout and leaves
 * showVideoFloatBtn as a no-op. Subclasses must supply the floating button handling (show, keep
 * showing, delayed and immediate dismissal), full-screen display and the click listener.
 */
package com.gensee.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;

public abstract class AbstractVideoHolder extends BaseHolder  {

	public AbstractVideoHolder(View view, Object data) {
		super(view, data);
	}
	
	public abstract void setVDListener(IVDClickListener vdClickListener);
	/**
	 * Applies the params directly to rootView; an override can act after the size is set.
	 */
	public void layout(RelativeLayout.LayoutParams p){
		rootView.setLayoutParams(p);
	}
	
	public void showVideoFloatBtn(int locType){
		
	}
	
	public abstract void continueShowBtn();
	public abstract void continueShowBottomBtns();
	public abstract void delayDismissFloatBottomBtns();
	public abstract void delayDismissFloatBtns();
	public abstract void dismisssFloatBtns();
	public abstract void showFullScreen();
	public abstract void dismissOwnBtn();
}
