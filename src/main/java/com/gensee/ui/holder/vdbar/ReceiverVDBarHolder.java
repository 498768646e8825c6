/*
 * Runs the floating controls over a live video. These are a right bar with chat, reward and hand
 * buttons, plus an optional bottom bar with its own hand, reward, full-screen and video-switch
 * buttons. initComp finds the views, registers this holder for their clicks and passes itself to
 * each HandHolder. Clicks go either to the hosting LiveActivity or to the OnVdBarListener. Title
 * visibility changes from VDBarHolder are forwarded to the listener and mirrored onto the bottom
 * bar, which slides in only when the activity's UI mode is not full screen.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.dezhou.R;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.HandHolder;
import com.gensee.ui.holder.topfloat.TopFloatHolder;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

public class ReceiverVDBarHolder extends VDBarHolder implements
        HandHolder.OnHandHolderListener {
    private ImageView imgReward;
    private ImageView imgFullScreen;
    private View imgVideoSwitch;
    private View imgSwitchFull;
    protected ImageView imgSwitchDanmaku;

    private ImageView imgStartChat;
    private HandHolder mRightHandHolder;
    private HandHolder mBottomHandHolder;

	/**
	 * Written by showNorBtn and showFullBtn; it is true only after showVideoFloatBtn received
	 * location type 3.
	 */
	private boolean isFullScreen;

    private View defView;
    private View audioDefView;
    private View bottomReward;


    /**
     * Null until setOnVdBarListener. onShowFloatTitle checks for null, but the full-screen and
     * video-switch clicks call it directly, so it must be set before those buttons can be tapped.
     */
    protected OnVdBarListener onVdBarListener;
    public interface OnVdBarListener {
        void onSwitchToFullScreen();

        void onShowFloatTitle(int visibility);

        void onHandClick();

        void onRewardClick();

        void onVideoSwitchClick(View v);

        void onShowInputDialog();
    }

    public void setOnVdBarListener(OnVdBarListener mOnVdBarListener) {
        this.onVdBarListener = mOnVdBarListener;
    }

    public ReceiverVDBarHolder(View convertView, Object object) {
        super(convertView, object);
    }

    /**
     * Queues the change with post rather than applying it at once. Nothing happens when
     * imgVideoSwitch was never found, because initComp looks it up only inside the bottom-bar
     * branch.
     */
    public void setImgVideoSwitchVisible(boolean bVisible) {
        if (imgVideoSwitch != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    imgVideoSwitch.setVisibility(bVisible ? View.VISIBLE
                            : View.GONE);
                }
            });
        }
    }

    public void setImageHandVisible(boolean bVisible) {
        if (mRightHandHolder != null) {
            mRightHandHolder.setImageHandVisible(bVisible);
        }
        if (mBottomHandHolder != null) {
            mBottomHandHolder.setImageHandVisible(bVisible);
        }
    }

    /**
     * imgReward is assigned in initComp, so call this only after it. The bottom copy is toggled
     * only when the layout has a bottom bar.
     */
    public void showRewardBtn(boolean isShow) {
        imgReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (bottomBar != null) {
            bottomReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

	@Override
	public void onImageHandSelect() {
		delayDismissFloatBtns();
	}

    @Override
    protected void onShowFloatTitle(int visibility) {
        if (null != onVdBarListener) {
            onVdBarListener.onShowFloatTitle(visibility);
        }

        // bit 1 of the UI mode marks full screen
        boolean isFull = (((LiveActivity) this.getContext()).getUIMode() & TopFloatHolder.UI_FULLSCREEN) == TopFloatHolder.UI_FULLSCREEN;
        // The bottom bar follows the title asymmetrically. When showing, it appears only outside
        // full screen; for example, VISIBLE with the full-screen bit set leaves it hidden. When
        // hiding, it always follows.
        if (visibility == View.VISIBLE) {
            if (!isFull) {
                onShowFloatBottom(visibility);
            }
        } else {
            onShowFloatBottom(visibility);
        }

    }

    /**
     * Hiding is left to AnimationUtils.fromUpToBottom. The GONE check keeps the animation from
     * running on a bar that is already hidden.
     */
    protected void onShowFloatBottom(int visibility) {
        if (visibility == View.VISIBLE) {
            onBottomBarShow();
        } else {
            if (bottomBar != null && bottomBar.getVisibility() != View.GONE) {
                AnimationUtils.fromUpToBottom(bottomBar);
            }
        }
    }

    /**
     * The visibility guard means a bar that is already showing is not animated a second time.
     */
    public void onBottomBarShow() {
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            AnimationUtils.fromBottomToUp(bottomBar);
        }
    }

    @Override
    public void onClick(View v) {
        // Both reward buttons, right and bottom, reach the same activity handler. Ids are resolved
        // by name through ResManager, except the video switch, which uses the generated R id. A
        // click on any other view does nothing.
        if (v.getId() == ResManager.getId("imgReward")
                || v.getId() == ResManager.getId("btm_imgReward")) {
            ((LiveActivity) getContext()).onRewardBtnOnclick();
		} else if (v.getId() == ResManager.getId("imgStartChat")) {
            ((LiveActivity) getContext()).showInputDialog();
		} else if (v.getId() == ResManager.getId("imgSwitchFull")) {
			onVdBarListener.onSwitchToFullScreen();
		} else if (v.getId() == R.id.imgVideoSwitch) {
			onVdBarListener.onVideoSwitchClick(v);
		}
    }

    @Override
    protected void initData(Object object) {
    }

    @Override
    protected void initComp(Object object) {
        // super.initComp must run first, because it assigns rightBar, which every lookup below
        // depends on.
        super.initComp(object);
        // this, not null: a hand tap must restart the 3 s hide timer (onImageHandSelect).
        mRightHandHolder = new HandHolder(rightBar, this);
        imgStartChat = (ImageView) rightBar.findViewById(ResManager.getId("imgStartChat"));
        imgStartChat.setOnClickListener(this);
        // The chat button starts hidden.
        imgStartChat.setVisibility(View.GONE);

        imgReward = (ImageView) rightBar.findViewById(ResManager.getId("imgReward"));
        imgReward.setOnClickListener(this);

        // The bottom bar is optional. Without ll_float_bottom_bar, mBottomHandHolder,
        // bottomReward, imgSwitchFull and imgVideoSwitch all stay null, which is why later methods
        // check them.
        bottomBar = findViewById(ResManager.getId("ll_float_bottom_bar"));
        if (bottomBar != null) {
            mBottomHandHolder = new HandHolder(bottomBar, this);
            bottomReward = findViewById(ResManager.getId("btm_imgReward"));
            bottomReward.setOnClickListener(this);

            imgSwitchFull = findViewById(ResManager.getId("imgSwitchFull"));
            imgSwitchFull.setOnClickListener(this);

            imgVideoSwitch = findViewById(R.id.imgVideoSwitch);
            imgVideoSwitch.setOnClickListener(this);
            // Starts the 3 s hide timer with no tap needed. The timer's dismisssFloatBtns reaches
            // the bottom bar through onShowFloatTitle(GONE) and onShowFloatBottom.
            delayDismissFloatBtns();
        }
        // Either view may be absent from the layout; showDefView and showAudioDefView then do
        // nothing.
        defView = findViewById(ResManager.getId("relDef"));
        audioDefView = findViewById(ResManager.getId("relAudioDef"));


    }

    /**
     * Types 1 and 2 hide the right bar and clear isFullScreen. Type 3 shows it and sets the flag.
     * Any other value leaves both untouched.
     */
    public void showVideoFloatBtn(int locType) {
        switch (locType) {
        case 1:
        case 2:
            showNorBtn();
            break;
        case 3:
            showFullBtn();
            break;
        default:
            break;
        }
    }

    protected void showNorBtn() {
        rightBar.setVisibility(View.GONE);
        isFullScreen = false;
    }

    protected void showFullBtn() {
        rightBar.setVisibility(View.VISIBLE);
        isFullScreen = true;
    }

    public void showImageFullScreen(boolean isShow) {
    }

    public void selectImgFullScreen(boolean isSelected) {
	}

    /**
     * 更新举手信息
     * 
     * @param handCount
     */
    public void updateHand(String handCount, boolean isHand) {
        // The same count and state go to both hand holders, so the right and bottom bars show
        // matching values.
        if (mRightHandHolder != null) {
            mRightHandHolder.updateHand(handCount, isHand);
        }
        if (mBottomHandHolder != null) {
            mBottomHandHolder.updateHand(handCount, isHand);
        }
    }

    /**
     * Visibility is changed only when it differs, so repeated calls with the same flag leave the
     * view alone.
     */
    public void showDefView(boolean isShow) {
        GenseeLog.d("ReceiverVDBarHolder showDefView isShow = " + isShow);
        if (defView != null) {
            if (isShow) {
                if (defView.getVisibility() != View.VISIBLE) {
                    defView.setVisibility(View.VISIBLE);
                }
            } else {
                if (defView.getVisibility() != View.GONE) {
                    defView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showImgContentSwitchBtn(boolean bShow) {
    }


    /**
     * Unlike showDefView, this sets the visibility on every call.
     */
    public void showAudioDefView(boolean isShow) {
        if (audioDefView != null) {
            audioDefView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
}
