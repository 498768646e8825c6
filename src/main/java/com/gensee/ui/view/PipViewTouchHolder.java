/*
 * Lets a picture-in-picture video view be dragged inside its RelativeLayout parent, while every
 * touch still reaches the base video touch handling. A listener switches dragging on through
 * isMove and receives each new clamped left/top. The holder keeps that position itself, seeded by
 * initPosition and moved by raw screen deltas between move events.
 */
package com.gensee.ui.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.video.VideoViewTouchHolder;

public class PipViewTouchHolder extends VideoViewTouchHolder{
	private OnPipFullScreenSmallListener onPipFullScreenSmallListener;
	/**
	 * Stays -1 until initPosition sets it, so a drag before that starts from -1.
	 */
	private int portraitLeft = -1;
	private int portraitTop = -1;
	private int lastLeft = 0;
	private int lastTop = 0;
	private RelativeLayout parentRootView;
	
	public void initPosition(int leftMargin,int topMargin) {
		portraitLeft = leftMargin;
		portraitTop = topMargin;
	}
	
	public void setOnPipFullScreenSmallListener(
			OnPipFullScreenSmallListener onPipFullScreenSmallListener) {
		this.onPipFullScreenSmallListener = onPipFullScreenSmallListener;
	}
	
	@Override
	protected void initComp(Object arg) {
		super.initComp(arg);
		// Clamping in onTouch reads this parent's size, so arg must be a RelativeLayout or the
		// cast throws.
		parentRootView = (RelativeLayout)arg;

	}

	public PipViewTouchHolder(View rootView, Object arg) {
		super(rootView, arg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if(onPipFullScreenSmallListener != null){
			if(onPipFullScreenSmallListener.isMove()){
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used so the reference point does not shift as the
					// view itself moves.
					lastLeft = (int)event.getRawX();
					lastTop = (int)event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					int moveLeft = (int) event.getRawX();
					int moveTop = (int) event.getRawY();
					
					int toLeftMargin = moveLeft - lastLeft;
					int toTopMargin = moveTop - lastTop;
					
					portraitLeft += toLeftMargin;
					// Left is clamped to 0 first, then to parent width minus view width, and that
					// second check wins. With a parent 1080 wide and a view 400 wide, a left of
					// 700 becomes 680.
					if (portraitLeft < 0) {
						portraitLeft = 0;
					}
					if (portraitLeft + rootView.getWidth() > parentRootView.getWidth()) {
						portraitLeft = parentRootView.getWidth() - rootView.getWidth();
					}
					
					portraitTop += toTopMargin;
					if (portraitTop < 0) {
						portraitTop = 0;
					}
					if (portraitTop + rootView.getHeight() > parentRootView.getHeight()) {
						portraitTop = parentRootView.getHeight() - rootView.getHeight();
					}
					
					// Storing the current point makes each move add only the step since the
					// previous event, not since the press.
					lastLeft = moveLeft;
					lastTop = moveTop; 
					onPipFullScreenSmallListener.onFullScreenSmallMoveTo(portraitLeft, portraitTop);
					break;
				default:
					break;
				}
			}
		}
		return super.onTouch(v, event);
	}
	
	public interface OnPipFullScreenSmallListener{
		void onFullScreenSmallMoveTo(int left,int top);
		boolean isMove();
	}
}
