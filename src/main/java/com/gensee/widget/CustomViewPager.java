/*
 * A ViewPager with two flags, both on by default: one turns off drag paging, the other turns off
 * every scroll-position change.
 */
package com.gensee.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean bEnableTouchScroll = true;
	private boolean bEnableScrollTo = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!bEnableTouchScroll) {// 禁止滑动，切换界面
			return false;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!bEnableTouchScroll) {// 禁止滑动，切换界面
			// Returning false here also lets child views receive the whole gesture.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean isbEnableScroll() {
		return bEnableTouchScroll;
	}
	
	/**
	 * This sets the touch flag only; scrollTo is governed by bEnableScrollTo.
	 */
	public void setbEnableScroll(boolean bEnableScroll) {
		this.bEnableTouchScroll = bEnableScroll;
	}

	public boolean isbEnableScrollTo() {
		return bEnableScrollTo;
	}

	public void setbEnableScrollTo(boolean bEnableScrollTo) {
		this.bEnableScrollTo = bEnableScrollTo;
	}

	@Override
	public void scrollTo(int x, int y) {
		// When off, every scrollTo call is dropped, including ViewPager's own, so the scroll
		// position stays put.
		if (bEnableScrollTo) {
			super.scrollTo(x, y);
		}
	}
}
