/*
 * Shows a two-choice quality popup, standard or high definition, with the current choice
 * highlighted. The picked choice is reported to OnQualityClick as a boolean, then the popup
 * closes. showWindow places it left of the anchor by the anchor's width and lifts it 11.5dp.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.utils.ResManager;

public class PopQuality extends PopupWindow implements View.OnClickListener {
	private OnQualityClick onQualityClick;
	private boolean isHD = true;
	private TextView tvSd;
	private TextView tvHd;
	private float density = 0;

	public PopQuality(Context context) {
		super(context);

	}

	public PopQuality(Context context, OnQualityClick onQualityClick, boolean isHD) {
		this(context);
		this.onQualityClick = onQualityClick;
		this.isHD = isHD;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResManager.getLayoutId("pop_quality_layout"), null);
		view.findViewById(ResManager.getId("ll_sd")).setOnClickListener(this);
		view.findViewById(ResManager.getId("ll_hd")).setOnClickListener(this);
		tvSd = (TextView) view.findViewById(ResManager.getId("tv_sd"));
		tvHd = (TextView) view.findViewById(ResManager.getId("tv_hd"));
		// Only one label is recoloured here and nothing recolours later, so a popup built once
		// keeps the highlight it was created with.
		if (isHD) {
			tvHd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
		} else {
			tvSd.setTextColor(context.getResources().getColor(ResManager.getColorId("pop_quality_text_select")));
		}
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
		// Without a listener a tap neither reports nor dismisses.
		if (null != onQualityClick) {
			if (v.getId() == ResManager.getId("ll_sd")) {
				// ll_sd maps to false and ll_hd to true; any other id reports nothing but still
				// dismisses.
				onQualityClick.onQuality(false);
			} else if (v.getId() == ResManager.getId("ll_hd")) {
				onQualityClick.onQuality(true);
			}
			dismiss();
		}
	}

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
	 */
	public void showWindow(View anchor) {
		// The x offset is minus the anchor width, so a 120 px anchor shifts the popup 120 px left
		// of the anchor's left edge. The y offset is -11.5dp, which is -23 px at density 2.0.
		showAsDropDown(anchor, -anchor.getWidth(), (int) (-11.5 * getDensity(anchor.getContext())));
	}

	public interface OnQualityClick {
		/**
		 * @param isHD
		 *            分辨率
		 */
		void onQuality(boolean isHD);
	}

}
