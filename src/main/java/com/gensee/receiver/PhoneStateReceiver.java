package com.gensee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

/**
 * Logs the phone call state while a class is open (the log goes with a problem report).
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        GenseeLog.i("PhoneStateReceiver", "call state = " + state);
    }
}
