/*
 * Shared title-bar logic for top floating holders. A lazily built battery receiver turns
 * ACTION_BATTERY_CHANGED broadcasts into a percentage text and a battery icon. The back button's
 * icon follows full-screen state, and its click is forwarded to the activity's back handling. A
 * diagnose dialog can be opened or closed on request. registerPowerReceiver comes before
 * unregisterPowerReceiver, and unregistering drops the receiver so the next registration builds a
 * new one.
 */
package com.gensee.ui.holder.topfloat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.dezhou.R;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.ResManager;

public abstract class AbstractViewTopFloatHolder extends TopFloatHolder {
    protected ImageView imgBack;
    protected ImageView imgMore;
    protected ImageView imgPower;
    protected TextView txtTitle;
    protected View titleBar;
    protected TextView txtPower;
    protected View linPower;

    protected DiagnoseDialog diagnoseDialog;

    public AbstractViewTopFloatHolder(View rootView, Object value) {
        super(rootView, value);
    }

    public IntentFilter getPowerFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        return filter;
    }

    public ImageView getImgMore() {
        return imgMore;
    }

    public void showHongbaoRecordRed() {
    }

    private BroadcastReceiver powerReceiver;
    /**
     * Built once and reused until unregisterPowerReceiver clears it; the callback writes to
     * txtPower and imgPower, so both must be assigned before the first broadcast arrives.
     */
    public BroadcastReceiver getPowerReceiver() {
        if (powerReceiver == null) {
            powerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    // The percentage is level over scale, truncated: level 45 with scale 50 gives
                    // 0.9 * 100, shown as "90%".
                    txtPower.setText((int) (((float) level / scale) * 100) + "%"); // 更新文字
                    // 更新图片
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING)
                        imgPower.setImageResource(ResManager.getDrawableId("icon_battery_charging"));
                    else {
                        // Charging status takes precedence over any level; the icon bands compare
                        // the raw level rather than the computed percentage, so they line up with
                        // the percentage only when scale is 100.
                        if (level < 12)
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery1"));// 0-12%
                        else if (level >= 12 && level < 37)
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery2"));// 12-37%
                        else if (level >= 37 && level < 62)
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery3"));// 37-62%
                        else if (level >= 62 && level <= 87)
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery4"));// 62-87%
                        else
                            imgPower.setImageResource(ResManager.getDrawableId("icon_battery5"));// 87-100%
                    }

                }
            };
        }
        return powerReceiver;
    }

    @Override
    public void showFullScreen(boolean isFull) {
        if (isFull) {
            imgBack.setImageResource(ResManager.getDrawableId("icon_back"));
        } else {
            imgBack.setImageResource(ResManager.getDrawableId("ic_exit_app"));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only imgBack is handled here, and the press goes through the activity's onBackPressed,
        // so getContext must return an Activity.
        switch (v.getId()) {
            case R.id.imgBack:
                ((Activity) getContext()).onBackPressed();
                break;
        }
    }

    public void registerPowerReceiver(Activity activity) {
        // Battery-changed is a sticky broadcast, so the receiver gets the current state right
        // after registration.
        activity.registerReceiver(getPowerReceiver(), getPowerFilter());
    }

    /**
     * 反注册用电广播
     */
    public void unregisterPowerReceiver(Activity activity) {
        // Does nothing when no receiver exists; nulling it lets a later register create a fresh
        // receiver.
        if (powerReceiver != null) {
            activity.unregisterReceiver(powerReceiver);
            powerReceiver = null;
        }
    }

    /**
     * With true, builds and shows a new dialog and returns false; with false, dismisses a showing
     * dialog and returns true, so back handling can treat the press as consumed.
     */
    public boolean showDiagnoseDialog(boolean flag) {
        if (flag) {
            DiagnoseDialog.Builder builder = new DiagnoseDialog.Builder(getContext());
            diagnoseDialog = builder.create();
            diagnoseDialog.show();
        } else {
            if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
                diagnoseDialog.dismiss();
                return true;
            }
        }
        return false;
    }
}
