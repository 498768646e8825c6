/*
 * Keeps a bitmask UI mode that can combine fullscreen, fullscreen showing video and normal screen
 * with video on top, and stores it in and reads it from the saved instance Bundle. It sizes the
 * root view either to the whole display or to the display width at a 16:9 height. The constructor
 * starts a device orientation listener which, only while fullscreen, requests portrait or
 * landscape as the device turns into a new quadrant. onDestroy must be called to disable that
 * listener. A static helper formats millisecond timestamps.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout.LayoutParams;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class TopFloatHolder extends BaseHolder {

	/**
	 * Bit flags combined in uimode, e.g. 1|2 = 3 means fullscreen showing video, and 4 alone means
	 * normal screen with video on top.
	 */
	public static final int UI_FULLSCREEN = 1;
	public static final int UI_FULLSCREEN_SHOW_VIDEO = 2;
	public static final int UI_NORSCREEN_TOP_VIDEO = 4;
	protected int uimode = 0;
	private static final String UI_MODE_KEY = "ui.mode.key";

	public static final int OREITATION_LANDSCAPE = 0; // 横屏
	public static final int OREITATION_PORTRAIT = 1; // 竖屏

	/**
	 * -1 means no orientation chosen yet, so the first sensor event in either range always
	 * requests an orientation; stopOrientation resets it.
	 */
	protected int mCurrentOrient = -1;
	private OrientationEventListener mOrientationListener;
	/**
	 * Gates the sensor callback; cleared before the listener is disabled so late events are
	 * dropped.
	 */
	protected boolean bEnable = false;
	/**
	 * Cached and mutated on each call; topFloatParam is the root view's own params object, not a
	 * copy.
	 */
	private LayoutParams fullParam, topFloatParam;

	public TopFloatHolder(View view, Object object) {
		super(view, object);
		startOrientation(getContext());
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initData(Object object) {

	}

	// 全屏模式下才按传入方向设置屏幕方向
	public void setRequestedOrientation(int orientation) {
		// Sensor turns are ignored outside fullscreen; the context must be an Activity or the
		// casts fail.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {

			if (orientation == OREITATION_PORTRAIT) {
				((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}

	@Override
	public void layout(Bundle savedInstanceState) {
		// A fresh start adds the top-video flag, while a restore replaces the whole mask with the
		// saved value, or 0 if none was saved.
		if (savedInstanceState == null) {
			uimode |= UI_NORSCREEN_TOP_VIDEO;
		} else {
			uimode = savedInstanceState.getInt(UI_MODE_KEY, 0);
		}

		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			rootView.setLayoutParams(getFullParam());
		} else {
			rootView.setLayoutParams(getTopLayoutParam());
		}
		GenseeLog.i("TopFloatHolder layout uimode = " + uimode);
	}

	public void updateUIMode(int mode, boolean isAdd) {
		// E.g. uimode 5 with (2, true) gives 7, and with (4, false) gives 1.
		uimode = isAdd ? uimode | mode : uimode & ~mode;
	}

	public int getUIMode() {
		return uimode;
	}

	public LayoutParams getTopLayoutParam() {

		// The first call takes the root view's existing params, which must be
		// RelativeLayout.LayoutParams.
		if (topFloatParam == null) {
			topFloatParam = (LayoutParams) rootView.getLayoutParams();
		}
		topFloatParam.width = getContext().getResources().getDisplayMetrics().widthPixels;
		// E.g. a width of 1080 gives 1080*9/16 = 607, since integer division truncates 607.5.
		topFloatParam.height = topFloatParam.width * 9 / 16;
		return topFloatParam;
	}

	public LayoutParams getFullParam() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		if (fullParam == null) {
			fullParam = new LayoutParams(dm.widthPixels, dm.heightPixels);
		} else {
			// Refreshed on every call because the display size swaps after rotation.
			fullParam.width = dm.widthPixels;
			fullParam.height = dm.heightPixels;
		}

		GenseeLog.i("create getFullParam = " + fullParam.width + " : " + fullParam.height);
		return fullParam;
	}

	public abstract void layoutRestore();

	public abstract void showFullScreen(boolean full);

	@Override
	public void onSaveInstence(Bundle outState) {
		super.onSaveInstence(outState);
		outState.putInt(UI_MODE_KEY, uimode);
	}

	public static String timeStamp2Date(long millis, String format, String timeZone) {
		// A null or empty format falls back to the default pattern; a null timeZone keeps the
		// formatter's default zone.
		if (format == null || format.isEmpty()) {
			format = "yyyy-MM-dd HH:mm:ss"; // 定义显示格式
		}

		SimpleDateFormat sdf = new SimpleDateFormat(format); // 定义SimpleDateFormat对象

		if (timeZone != null) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		return sdf.format(new Date(millis)); // 转换日期时间显示格式
	}

	protected void startOrientation(Context context) {
		// Stopping first keeps repeated calls from leaving an older listener enabled.
		stopOrientation();

		mOrientationListener = new OrientationEventListener(context) {

			@Override
			public void onOrientationChanged(int orientation) {
				if (!bEnable) {
					return;
				}

				// Angles in degrees: near 0 or 180 count as portrait and near 90 or 270 as
				// landscape, with the boundaries 45, 135, 225 and 315 going to portrait; -1
				// (unknown, device flat) matches neither branch.
				if (((orientation >= 0) && (orientation <= 45)) || (orientation >= 315)
						|| ((orientation >= 135) && (orientation <= 225))) { // 竖屏
					processSmallOrientation();
				} else if (((orientation > 45) && (orientation < 135))
						|| ((orientation > 225) && (orientation < 315))) { // 横屏
					processBigOrientation();

				}
			}
		};
		bEnable = true;
		mOrientationListener.enable();
	}

	protected void processSmallOrientation() {
		// Requests only on a change of quadrant, so a stream of events inside one range gives one
		// request.
		if (mCurrentOrient != OREITATION_PORTRAIT) {
			mCurrentOrient = OREITATION_PORTRAIT;
			setRequestedOrientation(OREITATION_PORTRAIT);
		}

	}

	protected void processBigOrientation() {
		if (mCurrentOrient != OREITATION_LANDSCAPE) {
			mCurrentOrient = OREITATION_LANDSCAPE;
			setRequestedOrientation(OREITATION_LANDSCAPE);
		}

	}

	protected void stopOrientation() {
		if (null != mOrientationListener) {
			bEnable = false;
			mOrientationListener.disable();
			mCurrentOrient = -1;
			mOrientationListener = null;
		}
	}

	public void onDestroy() {
		stopOrientation();
	}
}
