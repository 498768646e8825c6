/*
 * Builds one tappable item per entry of AMOUNTS into reward_amounts_ly. Tapping an item hides the
 * panel and calls startAliPay on the hosting BaseWatchActivity with that amount in fen and an
 * empty second argument. The close and custom buttons share onClick, which hides the panel and,
 * for the custom one, opens a CustomAmountDialog. The panel starts hidden.
 */
package com.gensee.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.utils.ResManager;

/**
 * 直播间打赏固定金额面板；"自定义"打开金额输入框
 */
public class RewardHolder extends BaseHolder {
    /** 固定金额，单位分 */
    private static final int[] AMOUNTS = {100, 200, 500, 1000, 2000, 5000};
    private LinearLayout lyAmounts;

    public RewardHolder(View rootView, Object value) {
        super(rootView, value);
    }

    @Override
    protected void initData(Object value) {
    }

    @Override
    protected void initComp(Object value) {
        lyAmounts = (LinearLayout) findViewById(ResManager.getId("reward_amounts_ly"));
        findViewById(ResManager.getId("reward_close_iv")).setOnClickListener(this);
        findViewById(ResManager.getId("reward_custom_tv")).setOnClickListener(this);
        for (final int fen : AMOUNTS) {
            // Inflated with lyAmounts as parent only for its layout params (attachToRoot false);
            // it is added explicitly below.
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(
                    ResManager.getLayoutId("live_reward_item"), lyAmounts, false);
            // Integer division gives whole yuan: 500 fen shows as 5, and an amount that is not a
            // multiple of 100 would show truncated.
            tv.setText(getContext().getString(ResManager.getStringId("live_reward_yuan"), fen / 100));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast below requires the root view's Context to be a BaseWatchActivity.
                    show(false);
                    ((BaseWatchActivity) getContext()).startAliPay(fen, "");
                }
            });
            lyAmounts.addView(tv);
        }
        show(false);
    }

    @Override
    public void onClick(View v) {
        show(false);
        // The close button needs no branch, since hiding is all it does.
        if (v.getId() == ResManager.getId("reward_custom_tv")) {
            new CustomAmountDialog.Builder(getContext()).create().show();
        }
    }
}
