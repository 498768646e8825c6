/*
 * Controls the hand-raise button: obj is an OnHandHolderListener told after each click. A click
 * asks PlayerLive to raise the hand if the icon is not selected and to lower it if it is. The
 * click never changes the icon itself; only updateHand sets its selected state, time text and
 * background. setImageHandVisible shows the button only when the caller asks, the live session has
 * started and PlayerLive allows hand raising. setIsBg turns background switching on or off.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.utils.ResManager;

/**
 * 直播间举手控制holder
 *
 */
public class HandHolder extends BaseHolder {

    private View linHand;
    private TextView txtHandTime;
    private ImageView imgHand;
    private OnHandHolderListener onHandHolderListener;
    /**
     * When false, updateHand leaves linHand's background alone.
     */
    private boolean bBg = true;

    public HandHolder(View rootView, Object obj) {
        super(rootView, obj);
    }


    public void setIsBg(boolean bIsBg){
        this.bBg = bIsBg;
    }

    @Override
    protected void initData(Object obj) {
    }

    @Override
    protected void initComp(Object obj) {
        // obj is cast unchecked, so it must be an OnHandHolderListener or null; null skips the
        // callback in onClick.
        this.onHandHolderListener = (OnHandHolderListener) obj;
        linHand = findViewById(ResManager.getId("linHand"));
        linHand.setOnClickListener(this);
        imgHand = (ImageView) linHand.findViewById(ResManager.getId("imgHand"));
        txtHandTime = (TextView) linHand.findViewById(ResManager.getId("txtHandTime"));
    }

    public void setImageHandVisible(boolean bVisible) {
        // All three conditions must hold; if any is false the button is GONE, not merely hidden.
        linHand.setVisibility(bVisible && ((BaseWatchActivity) getContext()).isLiveStart()
                && PlayerLive.getIns().isShowHand() ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("linHand")) {
            // The current selected state decides the request, so the icon must be kept in step
            // through updateHand or clicks send the wrong direction.
            if (imgHand.isSelected()) {
                PlayerLive.getIns().roomHandlUp(false);
            } else {
                PlayerLive.getIns().roomHandlUp(true);
            }
            if (null != onHandHolderListener) {
                onHandHolderListener.onImageHandSelect();
            }

        }

    }

    public void updateHand(String handTime, boolean bHand) {
        // Text is updated even when lowering, though the view is then hidden.
        txtHandTime.setText(handTime);

        if (bHand) {
            imgHand.setSelected(true);
            // The raised background is set only when the time text goes from hidden to visible, so
            // repeated raised updates change only the text.
            if (txtHandTime.getVisibility() != View.VISIBLE) {
                txtHandTime.setVisibility(View.VISIBLE);
                if(bBg)
                    linHand.setBackgroundResource(ResManager.getDrawableId("icon_hand_bg"));
            }
        } else {
            // Lowering hides the time and resets the background on every call, whatever the
            // previous state.
            txtHandTime.setVisibility(View.GONE);
            if(bBg)
                linHand.setBackgroundResource(ResManager.getDrawableId("gs_cycle_gray_bg"));
            imgHand.setSelected(false);
        }
    }

    public interface OnHandHolderListener {
        void onImageHandSelect();
    }
}
