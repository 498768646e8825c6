/*
 * Drives the custom-amount panel of a tip dialog, where obj is the CustomAmountDialog that owns
 * it. The text watcher parses each edit, cuts input to two decimals and enables the commit button
 * only for amounts from 0.01 to 2000, storing the amount in hundredths in customMoney. Commit
 * hands that value to the activity's startAliPay, and the back button closes this dialog and can
 * reopen the fixed-amount reward panel. OnResize infers keyboard visibility from height changes,
 * and a tap on the bottom area uses that state to either hide the keyboard or close the dialog.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.ui.view.ResizeLayout;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播间打赏自定义输入金额控制holder
 * 
 */
public class AmountInputHolder extends BaseHolder implements ResizeLayout.OnResizeListener {
	private static final String TAG = "AmountInputHolder";
	private EditText editText;
	private TextView tvAlipayCustomCommit;
	private View ivCustomSumBack;
	private View lyBottomTop;

	/**
	 * Written only by OnResize and read by the bottom-area touch listener, so it is only as
	 * accurate as the ResizeLayout callbacks.
	 */
	protected int keyBoradStatus = KEYBOARD_HIDE;
	protected static final int KEYBOARD_SHOW = 1;
	protected static final int KEYBOARD_HIDE = 0;

	private final CustomAmountDialog mDialog;
	private InputMethodManager inputMethodManager;
	/**
	 * Last in-range amount in hundredths; it keeps its old value when the input leaves the range,
	 * and the commit button is disabled then.
	 */
	private int customMoney;

	public AmountInputHolder(View rootView, Object obj) {
		super(rootView, obj);
		mDialog = (CustomAmountDialog) obj;
	}

	@Override
	protected void initData(Object obj) {
		
		
	}

	@Override
	protected void initComp(Object obj) {
		// Without a ResizeLayout root, OnResize is never called and keyBoradStatus stays
		// KEYBOARD_HIDE, so a bottom tap always dismisses.
		if (null != rootView && rootView instanceof ResizeLayout) {
			((ResizeLayout) rootView).setOnResizeListener(this);
		}
		ivCustomSumBack = findViewById(ResManager
				.getId("gs_iv_custom_sum_back"));
		ivCustomSumBack.setOnClickListener(this);

		// Back is hidden here because, beyond closing the dialog, its only effect is to reopen the
		// fixed-amount panel, which this same flag gates in onClick.
		if (!PlayerLive.getIns().isShowFixMoneyPanel()) {
			ivCustomSumBack.setVisibility(View.GONE);
		}

		tvAlipayCustomCommit = (TextView) findViewById(ResManager
				.getId("gs_tv_custom_commit"));
		tvAlipayCustomCommit.setOnClickListener(this);
		// Starts disabled, so committing needs at least one in-range edit.
		tvAlipayCustomCommit.setEnabled(false);
		editText = (EditText) findViewById(ResManager.getId("gs_et_sponsor_sum"));
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String input = s.toString();
				double dCustomSum;
				if (!TextUtils.isEmpty(input)) {
					// Text that does not parse, such as a lone ".", logs and returns, leaving the
					// button and customMoney as the last valid edit set them.
					try {
						dCustomSum = Double.parseDouble(input);
					} catch (Exception e) {
						GenseeLog.e(TAG,
								"edit text input a empty string,return");
						return;
					}
				} else {
					// Empty text counts as 0, which falls outside the range below and disables the
					// button.
					dCustomSum = 0;
				}
				// 最多保留两位小数
				if (input.contains(".")) {
					// Digits past the second decimal are cut, e.g. "12.345" (dot at 2, length 6,
					// 6-1-2=3) becomes "12.34". setText runs this watcher again on the cut text,
					// which sets the amount and the button; this pass stops there.
					if (s.length() - 1 - input.indexOf(".") > 2) {
						input = input.subSequence(0,
								input.indexOf(".") + 3)
								.toString();
						editText.setText(input);
						editText.setSelection(input.length());
						return;
					}
				}
				// 设置金额
				if (dCustomSum >= 0.01 && dCustomSum <= 2000) {
					tvAlipayCustomCommit.setEnabled(true);
					// Rounded, not truncated: 0.29 * 100 is 28.999..., which must be 29 fen.
					customMoney = (int) Math.round(dCustomSum * 100);
				} else {
					tvAlipayCustomCommit.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		lyBottomTop = findViewById(ResManager.getId("input_bottom_top_ly"));
		lyBottomTop.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts only on ACTION_UP; returning false leaves the event to the view's normal
				// handling.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (keyBoradStatus == KEYBOARD_SHOW) {
						hideKeyBoard();

					} else {
						mDialog.dismiss();
					}

				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResManager.getId("gs_iv_custom_sum_back")) {
			mDialog.dismiss();
			if (PlayerLive.getIns().isShowFixMoneyPanel()) {
				// The reward panel is shown 150 ms after dismiss rather than at once, and only
				// when the fixed-amount panel is enabled.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						((BaseWatchActivity) (getContext()))
								.getRewardHolder().show(true);
					}
				}, 150);
			}
		} else if (v.getId() == ResManager.getId("gs_tv_custom_commit")) {
			GenseeLog.i(TAG, "alipay custom amount onClick");
			((BaseWatchActivity) getContext()).startAliPay(customMoney, " ");

		}
	}

	@Override
	public void OnResize(int h, int oldh) {
		// A shrinking height is taken as the keyboard opening; equal or larger heights count as
		// closed.
		if (h < oldh) {
			if (keyBoradStatus != KEYBOARD_SHOW) {
				keyBoradStatus = KEYBOARD_SHOW;
			}
		} else {
			if (keyBoradStatus != KEYBOARD_HIDE) {
				keyBoradStatus = KEYBOARD_HIDE;
			}
		}
	}

	/**
	 * Fetches the InputMethodManager on first use and caches it in the field that showKeyBoard
	 * also fills.
	 */
	public void hideKeyBoard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) (getContext())
					.getSystemService(Context.INPUT_METHOD_SERVICE);

		}
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showKeyBoard() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) (getContext())
					.getSystemService(Context.INPUT_METHOD_SERVICE);

		}
		// Each call starts a new Timer. The toggle runs 100 ms later on that timer's thread, which
		// then ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				inputMethodManager.toggleSoftInputFromWindow(
						editText.getWindowToken(),
						InputMethodManager.SHOW_IMPLICIT, 0);
				timer.cancel();
			}

		}, 100);
	}

	/**
	 * Only a false value has an effect: it closes the dialog if it is showing; true does nothing.
	 */
	protected void keyBoardShow(boolean b) {
		if (!b) {
			hideDialog();
		}
	}

	private void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();

		}
	}
}
