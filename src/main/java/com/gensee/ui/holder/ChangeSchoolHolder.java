/*
 * Makes rootView a floating button that can be dragged vertically inside the view passed as obj,
 * and that asks for confirmation to switch class when tapped. The touch listener moves the view on
 * each ACTION_MOVE and, on ACTION_UP, records whether the gesture was a tap or a drag in
 * clickormove. Because it returns false, the view's click handling still runs after it, so onClick
 * reads the flag from the same gesture. On confirmation, it opens JoinSelectActivity and finishes
 * the current PagesActivity.
 */
package com.gensee.ui.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.gensee.dezhou.R;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.ui.join.JoinSelectActivity;

/**
 * 班级快速切换holder
 *
 */
public class ChangeSchoolHolder extends BaseHolder {

	/**
	 * Raw screen position from the previous event; each move applies only the change since then.
	 */
	private int lastX;
	private int lastY;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Raw position at ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int downX;
	private int downY;
	private boolean clickormove = true;
	
	public ChangeSchoolHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initData(Object obj) {
	}

	@Override
	protected void initComp(Object obj) {
		final View parent =(View) obj;
		rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				//按下状态
				case MotionEvent.ACTION_DOWN:
					//记录触摸点坐标
					lastX = (int)event.getRawX();
					lastY = (int)event.getRawY();
					downX = lastX;
					downY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					//以父布局的底部作为可拖动的下边界
					screenHeight = parent.getBottom();
					int dx = (int)event.getRawX() - lastX;
					int dy = (int)event.getRawY() - lastY;
					//获取到整个布局的位置
					int l = v.getLeft();
	                int r = v.getRight();
	                int tp = v.getTop() + dy;
					int b = v.getBottom() + dy;
					// Clamps to the top while keeping the view's height.
					if(tp < 0) {
						tp = 0;
						b = tp + v.getHeight();
					}
					// Clamps to the bottom; e.g. height 100 and bottom 800, with a computed bottom
					// of 850, gives b=800, tp=700.
					if(b > screenHeight) {
						b = screenHeight;
						tp = b - v.getHeight();
					}
	                
	                //在当前的位置，在加上后来的移动量
	                v.layout(l, tp, r, b);
					lastX = (int)event.getRawX();
					lastY = (int)event.getRawY();
					break;
				//松手状态
				case MotionEvent.ACTION_UP:
					// More than 5 raw pixels on either axis between down and up counts as a drag,
					// which suppresses the dialog.
					if(Math.abs((int)(event.getRawX() - downX)) > 5 || Math.abs((int)(event.getRawY() - downY)) > 5) {
						clickormove = false;
					}else {
						clickormove = true;
					}
					break;
				default:
					break;
				}
				return false;
			}
		});
		rootView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Skipped after a drag so that releasing a moved button does not prompt.
		if(clickormove) {
			((BaseActivity) getContext()).showDialog("", getString(R.string.sure_change_school),
					getString(R.string.gs_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					}, getString(R.string.gs_sure_1),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Starts the selection screen before finishing this activity, then
							// clears its web view data through the now-finishing instance.
							Intent intent=new Intent(getContext(),JoinSelectActivity.class);
							getContext().startActivity(intent);
							((PagesActivity)getContext()).finish();
							((PagesActivity)getContext()).cleanWebViewData();
						}
					}, null);
		}
	}

}
