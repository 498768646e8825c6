/*
 * Builds a drop-down menu from compiled layout resources with network-switch and diagnose entries,
 * forwarding each tap to OnMoreItemClick and then dismissing. Of the listener's ten callbacks,
 * only onSelectIdc and onItemSendErrorMsg are called here. updateFirstItem runs at construction
 * and on each update() to hide the liveSwitch and asStart views if they exist. showWindow
 * right-aligns the popup with the anchor, using a density read from an activity found through the
 * anchor view.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

public class PopMore extends PopupWindow implements View.OnClickListener {
	private View liveSwitch;
	private View asStart;
	private View SkinSwitchItem;
	private View beautySwitchItem;
	private View setting;
	private View hongbaoItem;
	private View share;
	private TextView tvLiveSwitch;
	private TextView tvBeautySwitch;
	private TextView tv_hb_record;
	private TextView tvSkinSwitch;
	private OnMoreItemClick itemClick;
	/**
	 * Cached density; 0 means it has not been read yet.
	 */
	private float density = 0;

	public PopMore(Context context) {
		super(context);
	}

	public PopMore(Context context, OnMoreItemClick itemClick) {
		this(context);
		this.itemClick = itemClick;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_more_layout, null);
		PreferUtil.getIns().getBoolean("is.beauty.open", true);

		updateFirstItem();

		view.findViewById(R.id.txtNetSwitch).setOnClickListener(this);
		view.findViewById(R.id.txtDiagnose).setOnClickListener(this);
		setContentView(view);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
		setOutsideTouchable(false);
		setFocusable(true);

	}

	private void updateFirstItem() {
		// Each view is null-checked, so calling this before any of them exist does nothing.
		if (liveSwitch != null) {
			liveSwitch.setVisibility(View.GONE);
		}
		if (asStart != null) {
			asStart.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (itemClick != null) {
			// R.id values here are compile-time constants, so a switch can dispatch on them;
			// unknown ids fall to default and still dismiss.
			switch (v.getId()) {
			case R.id.txtNetSwitch:
				itemClick.onSelectIdc();
				break;
			case R.id.txtDiagnose:
				itemClick.onItemSendErrorMsg();
				break;
			default:
				break;
			}
			// Dismissal happens only when a listener is set.
			dismiss();
		}
	}

	public void showHongbaoRecordRed(boolean isRed) {}

	private float getDensity(Context context) {

		if (density == 0.0f) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param anchor
	 * @param isCasting
	 *            是否在直播
	 */
	public void showWindow(View anchor, boolean isCasting) {
		
		// Same placement as the other menus: offset by anchor width minus the popup's measured
		// width, lifted 11.5dp (-23 px at density 2.0).
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(anchor))));
	}

	public interface OnMoreItemClick {
		void onItemLiveSwitch();

		void onItemBeauty();
		
		void onItemSkinSwitch();

		void onItemSwitch();

		void onItemAsStart();

		void onItemSetting();

		void onItemHongbao();

		void onItemShare();
		
		/**
		 * 发送直播卡顿上报
		 */
		void onItemSendErrorMsg();
		/**
		 * 选择网络
		 */
		void onSelectIdc();
	}

	@Override
	public void update() {
		// Hides the items again before the base class refreshes the popup.
		updateFirstItem();
		super.update();
	}
}
