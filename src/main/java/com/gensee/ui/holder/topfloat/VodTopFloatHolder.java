/*
 * Drives the title bar and play bar above a video holder and a document holder on a playback
 * screen, and routes their button and fullscreen events. isTop reads the uimode bits to decide
 * whether holder 1 (the video holder) or holder 2 (the document holder) is in front, and
 * float-button, popup and back handling use it to pick which holder to keep showing. Switching to
 * fullscreen updates the show-video flag, then calls the activity or requests landscape;
 * onBackNorScreen clears the fullscreen bit and returns to portrait. setVodVideoHolder and
 * setVodDocHolder must be called before the methods that use those holders.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.VodActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.VodDocHolder;
import com.gensee.ui.holder.video.vod.VodVideoHolder;
import com.gensee.ui.holder.video.vod.VodVideoPlayBarHolder;
import com.gensee.ui.view.popwindow.PopShare;
import com.gensee.ui.view.popwindow.VodPopMore;
import com.gensee.utils.AnimationUtils;

public class VodTopFloatHolder extends AbstractViewTopFloatHolder implements
		VodVideoPlayBarHolder.OnVodVideoPlayBarListener, VodPopMore.OnMoreItemClick, IVDClickListener {
	private VodVideoHolder mVodVideoHolder;
	private VodDocHolder mVodDocHolder;
	private VodPopMore popMore;
	private PopShare popShare;
	private VodVideoPlayBarHolder mVodVideoPlayBarHolder;
	private View linText;

	public VodTopFloatHolder(View view, Object object) {
		super(view, object);
	}

	protected void initComp(Object object) {
		// The title bar fields are inherited; back and more clicks come to this class's onClick.
		titleBar = findViewById(R.id.titleLayout);
		imgBack = (ImageView) titleBar.findViewById(R.id.imgBack);
		imgMore = (ImageView) titleBar.findViewById(R.id.imgMore);
		linPower = titleBar.findViewById(R.id.linPower);
		imgPower = (ImageView) linPower.findViewById(R.id.imgPower);
		txtPower = (TextView) linPower.findViewById(R.id.txtPowerPercent);

		txtTitle = (TextView) titleBar.findViewById(R.id.txtTitle);
		linText = findViewById(R.id.linText);
		imgBack.setOnClickListener(this);
		imgMore.setOnClickListener(this);

		// The play bar reports its events back to this holder through both listeners.
		mVodVideoPlayBarHolder = new VodVideoPlayBarHolder(
				findViewById(R.id.vod_video_playe_bar_ly), object);
		mVodVideoPlayBarHolder.setVDListener(this);
		mVodVideoPlayBarHolder.setOnVodVideoPlayBarListener(this);
	}

	public void setVodVideoHolder(VodVideoHolder holder) {
		mVodVideoHolder = holder;
		mVodVideoHolder.setVDListener(this);
		// Hands the video holder the shared play bar and the root view for its touch handling.
		mVodVideoHolder.setVodVideoPlayBarHolder(mVodVideoPlayBarHolder);
		mVodVideoHolder.initVodVideoTouchHolder(rootView);

	}

	public void setVodDocHolder(VodDocHolder holder) {
		mVodDocHolder = holder;
		mVodDocHolder.setVDLisener(this);
	}

	@Override
	public boolean isTop(int whichHolder) {
		// In fullscreen, flag 2 set puts holder 1 on top and clear puts holder 2; in normal mode
		// flag 4 decides the same way. Any other whichHolder returns false. E.g. uimode 5
		// (fullscreen, flag 2 clear) gives isTop(1) false and isTop(2) true.
		boolean isTop = false;
		int uimode = getUIMode();

		if (whichHolder == 2) {
			if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
				isTop = (uimode & UI_FULLSCREEN_SHOW_VIDEO) != UI_FULLSCREEN_SHOW_VIDEO;
			} else {
				isTop = (uimode & UI_NORSCREEN_TOP_VIDEO) != UI_NORSCREEN_TOP_VIDEO;
			}
		} else if (whichHolder == 1) {
			if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
				isTop = (uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO;
			} else {
				isTop = (uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO;
			}
		}
		return isTop;
	}

	public void onFloatBtnShow(int whichHolder, int visibility) {
		// Only the front holder's button visibility drives the title bar; hiding is skipped when
		// the bar is already GONE.
		if (isTop(whichHolder)) {
			if (visibility == View.VISIBLE) {
				onTitleBarShow();
			} else {
				if (titleBar.getVisibility() != View.GONE) {
					AnimationUtils.enterBottom2Up(titleBar);
					mVodVideoPlayBarHolder.onVodPlayBarShow(false);
				}
			}
		}
	}

	@Override
	public void showFullScreen(boolean full) {
		// Resizes the root before the superclass switch, then re-anchors linText left of the power
		// indicator in fullscreen or of the more button otherwise.
		if (full) {
			rootView.setLayoutParams(getFullParam());
		} else {
			rootView.setLayoutParams(getTopLayoutParam());
		}
		super.showFullScreen(full);
		LayoutParams p = (LayoutParams) linText.getLayoutParams();
		p.addRule(RelativeLayout.LEFT_OF, full ? R.id.linPower : R.id.imgMore);
		linText.setLayoutParams(p);
		mVodVideoPlayBarHolder.setIvFullScreenVisibility(!full);
		mVodVideoPlayBarHolder.setIvFullScreenSelected(full);
		// No popup is left open across the switch.
		dismissPopMore();
	}

	private void dismissPopMore() {
		if (popMore != null && popMore.isShowing()) {
			popMore.dismiss();
		}
		mVodVideoPlayBarHolder.dismissSpeedPopMore();
	}

	private void onTitleBarShow() {
		// Animates only when the bar is not already visible, so repeated show events do not replay
		// it.
		if (titleBar.getVisibility() != View.VISIBLE) {
			titleBar.setVisibility(View.VISIBLE);
			AnimationUtils.enterUp2Bottom(titleBar);
			mVodVideoPlayBarHolder.onVodPlayBarShow(true);
		}
	}

	@Override
	public void onFullContentSwitch(int whichHolder) {
	}

	@Override
	public void onSwitchToFull(int whichHolder) {
		// Acts as a toggle: in fullscreen it goes back instead.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			onBackNorScreen();
		} else {
			// Sets flag 2 when the request comes from holder 1 and clears it otherwise, e.g. from
			// holder 2 it is cleared so the document is shown.
			updateUIMode(UI_FULLSCREEN_SHOW_VIDEO, whichHolder == 1);

			if (mCurrentOrient == OREITATION_PORTRAIT) {
				((VodActivity) getContext()).showFullScreen(getUIMode());
				((VodActivity) getContext()).showNorScreen(getUIMode());

			} else {
				((Activity) getContext())
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			linPower.setVisibility(View.VISIBLE);
			imgMore.setVisibility(View.GONE);

		}

	}

	public boolean onBackNorScreen() {
		// An open diagnostic dialog consumes the back action first.
		if (showDiagnoseDialog(false)) {
			return true;
		}
		Activity act = (Activity) getContext();
		boolean handled = false;

		// Returns false when not fullscreen so the caller can handle back itself.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			uimode &= ~UI_FULLSCREEN;

			// If the activity already requested portrait, no rotation will follow, so the normal
			// layout is shown directly.
			if (act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				((VodActivity) getContext()).showNorScreen(uimode);
			} else {
				act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			// Restarts the float-button show and hide cycle on both holders.
			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();

			mVodDocHolder.continueShowBtn();
			mVodDocHolder.delayDismissFloatBtns();
			handled = true;
			linPower.setVisibility(View.GONE);
			imgMore.setVisibility(View.VISIBLE);

		}

		return handled;
	}

	public void onResume() {
		if (mVodVideoPlayBarHolder != null) {
			mVodVideoPlayBarHolder.onResume();
		}
	}

	@Override
	public void layoutRestore() {
		// Returns early until the document holder is set; the video holder is used too, so both
		// must be set.
		if (mVodDocHolder == null) {
			return;
		}

		LayoutParams bottomParam = mVodDocHolder.getLayoutParam();

		// In fullscreen both holders go full and flag 2 picks which one is visible; in normal mode
		// with flag 4 the video takes the 16:9 top params and the document its own params. With
		// neither bit set nothing changes.
		if ((uimode & UI_FULLSCREEN) == UI_FULLSCREEN) {
			mVodVideoHolder.showFullScreen();

			mVodVideoHolder.showVideoFloatBtn(3);
			mVodDocHolder.showDocFloatBtn(3);

			mVodDocHolder.showFullScreen();

			if ((uimode & UI_FULLSCREEN_SHOW_VIDEO) == UI_FULLSCREEN_SHOW_VIDEO) {
				mVodVideoHolder.show(true);
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
				mVodDocHolder.show(true);
			}
		} else if ((uimode & UI_NORSCREEN_TOP_VIDEO) == UI_NORSCREEN_TOP_VIDEO) {
			mVodVideoHolder.layout(getTopLayoutParam());

			mVodVideoHolder.showVideoFloatBtn(1);
			mVodDocHolder.layout(bottomParam);
			mVodDocHolder.showDocFloatBtn(2);
		}
	}

	@Override
	public void onContinueShowBtns() {
		// Keeps the buttons of whichever holder is in front.
		if (isTop(1)) {
			mVodVideoHolder.continueShowBtn();
		} else {
			mVodDocHolder.continueShowBtn();
		}

	}

	@Override
	public void onDelayDismissShowBtns() {
		mVodDocHolder.delayDismissFloatBtns();
		mVodVideoHolder.delayDismissFloatBtns();
	}

	public void setTitle(String name) {
		txtTitle.setText(name);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgMore:// 显示更多
			showMoreWindow(v);
			break;
		}
	}

	public void showMoreWindow(View anchor) {
		// The window is always anchored at imgMore; the anchor only decides whether the front
		// holder's buttons are kept.
		boolean isMoreBtn = false;
		if (anchor.getId() == R.id.imgMore) {
			isMoreBtn = true;
		}

		// A new popup replaces the field on each call; dismissing it restarts both holders' hide
		// timers.
		popMore = new VodPopMore(getContext(), this);
		popMore.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mVodVideoHolder.delayDismissFloatBtns();
				mVodDocHolder.delayDismissFloatBtns();
			}
		});
		if (!popMore.isShowing()) {
			popMore.showWindow(imgMore, true);
			if (isMoreBtn) {
				if (isTop(1)) {
					mVodVideoHolder.continueShowBtn();
				} else {
					mVodDocHolder.continueShowBtn();
				}
			}

		}
	}

	@Override
	public void onItemShare() {
		// Created once and reused for later shares.
		if (popShare == null) {
			popShare = new PopShare(getContext());
		}
		popShare.showAtLocation(rootView, this);
	}

	@Override
	public void onItemSendErrorMsg() {
		showDiagnoseDialog(true);
	}
}
