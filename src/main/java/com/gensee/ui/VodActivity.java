/*
 * Runs on-demand playback of a recorded session. It builds view holders for video, document,
 * chapters, chat and Q&A, registers most of them as listeners on one VodPlayerImp, and joins once
 * the network check allows it. The player reports back through the OnVodInfoListener callbacks,
 * which post to the UI thread to hide the loading view, set the title, start playback or show an
 * error that ends the screen. The UI mode bit flags held by the top float holder decide which of
 * video and document sits on top in portrait, which one fills the screen in landscape, and what
 * the first tab shows.
 */
package com.gensee.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.core.VodPlayerImp;
import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.dezhou.R;
import com.gensee.entity.InitParam;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.receiver.ConnectionReceiver;
import com.gensee.ui.holder.chat.VodChatHolder;
import com.gensee.ui.holder.doc.VodChapterHolder;
import com.gensee.ui.holder.doc.VodDocHolder;
import com.gensee.ui.holder.midtab.VodMidTabsHolder;
import com.gensee.ui.holder.qa.VodQaHolder;
import com.gensee.ui.holder.topfloat.VodTopFloatHolder;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.ui.holder.video.vod.VodVideoHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

/*
 *点播Activity
 */
public class VodActivity extends BaseLiveActivity implements
        View.OnClickListener, VodPlayerImp.OnVodInfoListener,
        ConnectionReceiver.OnNetSwitchListener {

	private VodPlayerImp mVodPlayerImp;

	private VodVideoHolder mVodVideoHolder;
	private VodDocHolder mVodDocHolder;
	private VodMidTabsHolder mVodMidTabsHolder;
	private VodChapterHolder mVodChapterHolder;
	private VodChatHolder mVodChatHolder;
	private VodQaHolder mVodQaHolder;

	private RelativeLayout relExit;

	private View linLoadView;
	private View linLoadPro;
	private View linLoadNetDisconnected;
	private View linloadPb;

	private InitParam mInitParam;

	private VodTopFloatHolder mVodTopFloatHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keeps the display awake for as long as this playback screen is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vod_layout);
		// The player must exist before initView, because several holders are built with it and
		// then registered on it as listeners.
		initData(savedInstanceState);
		initView(savedInstanceState);
		// init properties & update
		layout(savedInstanceState);
		update();
		Bundle mBundle = getIntent().getExtras();
		// The join parameters arrive as a serialized extra; without them nothing joins and only an
		// error is logged.
		if (mBundle != null
				&& mBundle.getSerializable("GS_INIT_PARAM") != null) {
			mInitParam = (InitParam) mBundle.getSerializable("GS_INIT_PARAM");
			shareAddr();
		}
		if (mInitParam != null) {
			joinCheckNetwork();
		} else {
			GenseeLog.e(TAG, "mInitParam is NULL");
		}
		// 清除一次数据库
		try {
			deleteDatabase("GsPlayerChat.db");
			// The Q&A cache is deleted only on a fresh start, in step with initView releasing the
			// Q&A holder only in that case; the chat cache is deleted on every creation.
			if (savedInstanceState == null) {
				deleteDatabase("GsPlayerQa.db");
			}
		} catch (Throwable e) {
			GenseeLog.w("try catch removeCache deleteDataBase " + (e == null ? "" : e));
		}

		// 设置缓存
		PlayerChatDataBaseManager playerDataBaseManager = new PlayerChatDataBaseManager(getApplicationContext());
		// The message queues are handed their database helpers only after the deletions above.
		MsgQueue.getIns().initMsgDbHelper(playerDataBaseManager);
		PlayerQaDataBaseManager qaDataBaseManager = new PlayerQaDataBaseManager(getApplicationContext());
		QaMsgQueue.getIns().initMsgDbHelper(qaDataBaseManager);
	}

	/**
	 * Wi-Fi joins at once, no network shows an error and does not join, and any other network type
	 * asks the user and joins only on confirm. The detected type is kept in netStatus so
	 * onSwitchMobile can ignore repeated reports.
	 */
	protected void joinCheckNetwork() {
		netStatus = ConnectionReceiver.getNetType(this);
		if (netStatus == ConnectionReceiver.NET_WIFI) {
			join();
		} else if (netStatus == ConnectionReceiver.NET_NONE) {
			showErrDialog(getString(R.string.gs_net_no_network),
					getString(R.string.gs_i_known));
		} else {
			showDialogByNet(getNetTip(netStatus),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							join();

						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mVodTopFloatHolder != null) {
			// Registered here and unregistered in onPause, so the power receiver is only active
			// while the screen is in front.
			mVodTopFloatHolder.registerPowerReceiver(this);
			mVodTopFloatHolder.layoutRestore();
			mVodTopFloatHolder.onResume();
		}
		if (mVodPlayerImp != null) {
			mVodPlayerImp.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVodTopFloatHolder != null) {
			mVodTopFloatHolder.unregisterPowerReceiver(this);
		}
	}

	@Override
	protected void onStop() {
		// The player is stopped before the base class handles onStop.
		if (mVodPlayerImp != null) {
			mVodPlayerImp.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The float holder's orientation listener is stopped with the screen, and the player is
		// released with it, also when the system closes the screen.
		mVodTopFloatHolder.onDestroy();
		if (mVodPlayerImp != null) {
			mVodPlayerImp.release();
		}
	}

	protected void showLoadingView(boolean isShow) {
		linLoadView.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Creates the player, makes this screen its info listener and lets it restore its own state
	 * from the bundle, which is null on a fresh start.
	 */
	private void initData(Bundle savedInstanceState) {
		mVodPlayerImp = new VodPlayerImp();
		mVodPlayerImp.release();
		mVodPlayerImp.setOnVodInfoListener(this);
		mVodPlayerImp.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Each holder wraps one region of the layout, and the video, document, chapter, chat and Q&A
	 * holders are registered on the player for their kind of event. The top float holder gets the
	 * document and video holders before its own layout call, which needs them.
	 */
	private void initView(Bundle savedInstanceState) {
		relExit = (RelativeLayout) findViewById(R.id.exit_rel);

		mVodTopFloatHolder = new VodTopFloatHolder(
				findViewById(R.id.topFloatView), mVodPlayerImp);

		mVodVideoHolder = new VodVideoHolder(findViewById(R.id.videoLayout),
				null);

		mVodPlayerImp.setOnVodVideoListener(mVodVideoHolder);

		mVodDocHolder = new VodDocHolder(findViewById(R.id.docLayout), null);

		mVodPlayerImp.setOnVodDocListener(mVodDocHolder);

		mVodMidTabsHolder = new VodMidTabsHolder(findViewById(R.id.midTabs),
				this);

		mVodChapterHolder = new VodChapterHolder(
				findViewById(R.id.vod_chapter_ly), mVodPlayerImp);
		mVodPlayerImp.setOnVodChapterListener(mVodChapterHolder);

		mVodChatHolder = new VodChatHolder(findViewById(R.id.vod_chat_ly),
				null);
		mVodPlayerImp.setOnVodChatListener(mVodChatHolder);

		mVodQaHolder = new VodQaHolder(findViewById(R.id.vod_qa_ly),
				mVodPlayerImp);
		mVodPlayerImp.setOnVodQaHistoryListener(mVodQaHolder);
		if (savedInstanceState == null) {
			mVodQaHolder.release();
		}
		// The loading view contains the progress area, the spinner and the disconnected message,
		// so they are looked up inside it.
		linLoadView = findViewById(R.id.linLoadView);
		linLoadPro = linLoadView.findViewById(R.id.linLoadPro);
		linloadPb = linLoadView.findViewById(R.id.progress_bar);
		linLoadNetDisconnected = linLoadView
				.findViewById(R.id.linLoadNetDisconnected);

		mVodTopFloatHolder.setVodDocHolder(mVodDocHolder);
		mVodTopFloatHolder.setVodVideoHolder(mVodVideoHolder);

		mVodTopFloatHolder.layout(savedInstanceState);
	}

	/**
	 * Called from the back dialog and from the error dialog: releases the player, clears the chat
	 * and Q&A caches, then closes the screen.
	 */
	public void exit() {
		if (mVodPlayerImp != null) {
			mVodPlayerImp.release();
		}
		removeCache();
		finish();
	}

	/**
	 * Shows the loading view with its spinner and hides the disconnected message; initVod then
	 * reports back through onInitVodSuccess, onVodInitPlayer or onVodErr.
	 */
	protected void join() {
		linLoadView.setVisibility(View.VISIBLE);
		linloadPb.setVisibility(View.VISIBLE);
		linLoadNetDisconnected.setVisibility(View.GONE);
		mVodPlayerImp.initVod(this, mInitParam);
	}

	@Override
	public void onSwitchMobile(int status) {
		// Repeated reports of the same network type are ignored. For example, Wi-Fi to mobile
		// while playing shows the tip once, and a second mobile report does nothing.
		if (status == netStatus) {
			return;
		}
		netStatus = status;
		switch (netStatus) {
		case ConnectionReceiver.NET_WIFI:
			// Returning to Wi-Fi closes any open network dialog.
			cancelCustomDialog();
			break;
		case ConnectionReceiver.NET_NONE:
			break;
		default:
			// On mobile data the tip is shown only during playback, and its button does nothing,
			// so playback simply goes on.
			if (mVodPlayerImp.isOnPlaying()) {
				showDialogByNet(getNetTip(status),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
			}
			break;
		}
	}

	/**
	 * The fullscreen bit chooses whether the loading area covers the whole screen or only the top
	 * slot.
	 */
	private void layout(Bundle savedInstanceState) {
		mVodMidTabsHolder.layout(savedInstanceState);
		int uimode = mVodTopFloatHolder.getUIMode();
		if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());
		} else {
			linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());
		}
	}

	/**
	 * 根据UIMode更新UI
	 */
	private void update() {
		// The tab at index 1 is named after the view that is not in the top slot: with video on
		// top it reads as document, otherwise as video.
		boolean isTopVideo = TopFloatHolder.UI_NORSCREEN_TOP_VIDEO == (mVodTopFloatHolder
				.getUIMode() & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO);
		mVodMidTabsHolder.updateTabText(1,
				getString(isTopVideo ? R.string.doc : R.string.video));
	}

	@Override
	public void onClick(View v) {
		int uimode = mVodTopFloatHolder.getUIMode();
		switch (v.getId()) {
		case R.id.lyTab1:
			// tab 1
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mVodDocHolder.show(true);
			} else {
				mVodVideoHolder.show(true);
			}
			mVodChatHolder.show(false);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
			break;

		case R.id.lyTab4:
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(false);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(true);
			break;
		case R.id.lyTab2:
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodChatHolder.show(true);
			mVodQaHolder.show(false);
			mVodChapterHolder.show(false);
			break;
		case R.id.lyTab3:
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mVodDocHolder.show(false);
			} else {
				mVodVideoHolder.show(false);
			}
			mVodQaHolder.show(true);
			mVodChatHolder.show(false);
			mVodChapterHolder.show(false);

			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GenseeLog.i(TAG, "onConfigurationChanged");
		// The mode is read before either branch changes it, so showNorScreen can still see whether
		// the screen was full; orientations other than landscape and portrait are ignored.
		int uimode = mVodTopFloatHolder.getUIMode();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showFullScreen(uimode);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showNorScreen(uimode);
		}
	}

	/**
	 * Sets the fullscreen bit, hides the status bar, switches both holders to float-button mode 3
	 * and stretches the loading area. UI_FULLSCREEN_SHOW_VIDEO picks whether video or document
	 * fills the screen; the other is hidden and its own buttons are dismissed, and the middle tabs
	 * are hidden.
	 */
	public void showFullScreen(int uimode) {
		mVodTopFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, true);
		// 隐藏状态栏
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mVodTopFloatHolder.showFullScreen(true);
		mVodDocHolder.showDocFloatBtn(3);
		mVodVideoHolder.showVideoFloatBtn(3);

		linLoadPro.setLayoutParams(mVodTopFloatHolder.getFullParam());

		if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {
			mVodVideoHolder.showFullScreen();
			mVodDocHolder.show(false);
			// 显示按钮
			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();
			mVodDocHolder.dismissOwnBtn();
		} else {
			mVodDocHolder.showFullScreen();
			mVodVideoHolder.show(false);
			mVodDocHolder.continueShowBtn();
			mVodDocHolder.delayDismissFloatBtns();
			mVodVideoHolder.dismissOwnBtn();
		}

		mVodMidTabsHolder.show(false);
	}

	public void showNorScreen(int uimode) {
		// While the fullscreen bit is still set, turning to portrait keeps the full-screen layout
		// and only brings back the buttons of the view that fills the screen.
		if ((uimode & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN) {
			// 现在全屏模式,往普通模式
			if ((uimode & TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) == TopFloatHolder.UI_FULLSCREEN_SHOW_VIDEO) {

				mVodTopFloatHolder.showFullScreen(true);
				mVodVideoHolder.continueShowBtn();
				mVodVideoHolder.delayDismissFloatBtns();
			} else {

				mVodTopFloatHolder.showFullScreen(true);
				mVodDocHolder.showPortraitDocFullScreen();
				mVodDocHolder.continueShowBtn();
				mVodDocHolder.delayDismissFloatBtns();

			}
		} else {

			// Back to normal mode: the tabs return, the fullscreen bit and flag are cleared, and
			// the loading area shrinks to the top slot.
			mVodDocHolder.showPortraitDocNorScreen();
			mVodMidTabsHolder.show(true);
			mVodTopFloatHolder.updateUIMode(TopFloatHolder.UI_FULLSCREEN, false);
			// 显示状态栏
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mVodTopFloatHolder.showFullScreen(false);

			linLoadPro.setLayoutParams(mVodTopFloatHolder.getTopLayoutParam());

			// The view on top takes the top layout params and float-button mode 1, and the other
			// takes the document holder's params and mode 2. The lower view is shown only while
			// the first tab is active; for example, with video on top and the chat tab active, the
			// document stays hidden.
			if ((uimode & TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) == TopFloatHolder.UI_NORSCREEN_TOP_VIDEO) {
				mVodDocHolder.layout(mVodDocHolder.getLayoutParam());
				mVodVideoHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
				mVodVideoHolder.show(true);
				mVodVideoHolder.showVideoFloatBtn(1);
				mVodDocHolder.showDocFloatBtn(2);
				switch (mVodMidTabsHolder.getAcitiveId()) {
				case R.id.lyTab1:
					mVodDocHolder.show(true);
					break;

				default:
					break;
				}
			} else {
				mVodDocHolder.layout(mVodTopFloatHolder.getTopLayoutParam());
				mVodVideoHolder.layout(mVodDocHolder.getLayoutParam());
				mVodVideoHolder.showVideoFloatBtn(2);
				mVodDocHolder.showDocFloatBtn(1);
				mVodDocHolder.show(true);
				switch (mVodMidTabsHolder.getAcitiveId()) {
				case R.id.lyTab1:
					mVodVideoHolder.show(true);
					break;

				default:
					break;
				}
			}

			mVodVideoHolder.continueShowBtn();
			mVodVideoHolder.delayDismissFloatBtns();
			mVodDocHolder.continueShowBtn();
			mVodDocHolder.delayDismissFloatBtns();
		}
	}

	/**
	 * Lets other code read the current mode bits kept by the top float holder.
	 */
	public int getUIMode() {
		return mVodTopFloatHolder.getUIMode();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Each holder saves its own part, and onCreate reads the same bundle back through
		// initData, initView and layout.
		mVodMidTabsHolder.onSaveInstence(outState);
		mVodDocHolder.onSaveInstence(outState);
		mVodTopFloatHolder.onSaveInstence(outState);
		mVodPlayerImp.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed() {
		// A first back press only leaves full screen if the top float holder handles it; otherwise
		// a dialog asks whether to end, where cancel just closes it and end calls exit.
		if (mVodTopFloatHolder.onBackNorScreen()) {
			return;
		}

		showErrMsg("", getString(R.string.vod_play_exit),
				getString(R.string.gs_cancel),
				getResources().getColor(R.color.dialog_btn_text2),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, getString(R.string.gs_end),
				getResources().getColor(R.color.dialog_btn_text1),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exit();
					}
				}, null);
	}

	@Override
	public void onInitVodSuccess() {
		// The views are attached to the player before playVod, and the app receiver is registered
		// only after init succeeded.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mVodPlayerImp != null) {
					mVodPlayerImp.setGSVideoView(mVodVideoHolder
							.getVideoView());
					mVodPlayerImp.setGSDocView(mVodDocHolder.getDocView());

					mVodPlayerImp.playVod();
				}
				mVodVideoHolder.delayDismissFloatBtns();
				mVodDocHolder.delayDismissFloatBtns();
				mVodQaHolder.refreshQaHistory();

				registerAppReceiver();
			}
		});
	}

	@Override
	public void onVodInitPlayer() {
		// The player is ready, so the loading view is hidden on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				linLoadView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onVodSubject(final String subject) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The subject may arrive at any time, so the title is set only if the top float
				// holder exists.
				if (mVodTopFloatHolder != null) {
					mVodTopFloatHolder.setTitle(subject);
				}
			}
		});
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onVodErr(final int err) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only a non-empty message opens the dialog, whose button ends playback through
				// exit.
				String msg = getErrMsg(err);

				if (!"".equals(msg)) {
					showDialog("", msg, getString(R.string.gs_i_known),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									exit();
								}
							});
				}

			}
		});
	}

	/**
	 * Maps a player error code to a message: -101 gives the join timeout text, -104 the network
	 * disconnect text, and any other code the failure text with the code appended, so -103 ends in
	 * "[错误码:-103]".
	 */
	private String getErrMsg(int errCode) {
		String msg = "";
		switch (errCode) {
		case -101:
			msg = getString(R.string.gs_join_webcast_timeout);
			break;
		case -104:
			msg = getString(R.string.gs_net_disconnect);
			break;
		default:
			msg = getString(R.string.vod_play_failure) + "，请稍后重试" + "[错误码:" + errCode
					+ "]";
			break;
		}
		return msg;
	}

	public void dismissVideoFloatButtons() {
		// The null check lets this run before initView has created the holder.
		if (mVodVideoHolder != null) {
			mVodVideoHolder.dismisssFloatBtns();
		}
	}

	public void dismissDocFloatButtons() {
		// The null check lets this run before initView has created the holder.
		if (mVodDocHolder != null) {
			mVodDocHolder.dismisssFloatBtns();
		}
	}

	private void shareAddr() {
		// Stores the subject and playback URL from the intent extras in preferences.
		PreferUtil
				.getIns()
				.putSubject(getIntent().getStringExtra("VOD_PLAYER_SUBJECT"));
		PreferUtil.getIns().putShareAddr(getIntent().getStringExtra("VOD_PLAYER_URL"));
	}

    /**
     * 清理缓存
     */
    private void removeCache() {
	    // The holders are released before their databases are deleted, and a failed deletion is
	    // only logged so exit still finishes the screen.
	    if (mVodChatHolder != null) {
		    mVodChatHolder.release();
	    }

	    if (mVodQaHolder != null) {
		    mVodQaHolder.release();
	    }

	    try {
		    deleteDatabase("GsPlayerChat.db");
		    deleteDatabase("GsPlayerQa.db");
	    } catch (Throwable e) {
		    GenseeLog.w("try catch removeCache deleteDataBase "
				    + (e == null ? "" : e));
	    }

    }

}
