/*
 * Builds a two-item drop-down menu with a network-switch entry and a diagnose entry, and routes
 * each tap to an OnMoreItemClick listener before closing. The network entry is hidden unless the
 * live player's flag allows it. showWindow measures the content and places the popup right-aligned
 * with the anchor and slightly over it.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gensee.core.PlayerLive;
import com.gensee.utils.ResManager;

public class PopMore extends PopupWindow implements View.OnClickListener {
	private OnMoreItemClick itemClick;
	/**
	 * Cached screen density; 0 means it has not been read yet.
	 */
	private float density = 0;

	public PopMore(Context context) {
		super(context);

	}

	public PopMore(Context context, OnMoreItemClick itemClick) {
		this(context);
		this.itemClick = itemClick;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResManager.getLayoutId("pop_more_layout"), null);

		View netSwitchItem = view.findViewById(ResManager.getId("txtNetSwitch"));
		netSwitchItem.setOnClickListener(this);
		netSwitchItem.setVisibility(PlayerLive.getIns().isShownetSwitch() ? View.VISIBLE : View.GONE);
		view.findViewById(ResManager.getId("txtDiagnose")).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		setOutsideTouchable(false);
		setFocusable(true);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		// With no listener a tap does nothing and the popup stays open.
		if (itemClick != null) {
			// Ids come from ResManager by name at runtime and are not compile-time constants, so
			// they are compared with if/else rather than a switch.
			if (v.getId() == ResManager.getId("txtNetSwitch")) {
				itemClick.onSelectIdc();
			} else if (v.getId() == ResManager.getId("txtDiagnose")) {
				itemClick.onItemSendErrorMsg();
			}
			dismiss();
		}
	}

	private float getDensity(Context context) {

		// Reads the density once from the first context given and returns the cached value
		// afterwards.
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

		// The x offset is the anchor width minus the popup's measured width (getWidth() is the
		// WRAP_CONTENT constant), so the right edges align; the popup is lifted 11.5dp, at
		// density 2.0 that is -23 px.
		getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		showAsDropDown(anchor, anchor.getWidth() - getContentView().getMeasuredWidth(), (int) (-11.5 * getDensity(anchor.getContext())));
	}

	public interface OnMoreItemClick {

		/**
		 * 发送直播卡顿上报
		 */
		void onItemSendErrorMsg();

		/**
		 * 选择网络
		 */
		void onSelectIdc();
	}
}
