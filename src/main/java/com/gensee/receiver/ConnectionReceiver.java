/*
 * Sorts the active network into one of the five NET_ constants. On each broadcast it receives, it
 * passes that value to the context when the context implements OnNetSwitchListener. getNetType is
 * static and can be called directly, outside a broadcast.
 */
package com.gensee.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

/**
 * Network type on connectivity change, passed to the registering context when it implements
 * OnNetSwitchListener. Types: 1 = 2G, 2 = 3G, 3 = 4G or other mobile, 4 = wifi, 5 = none/unknown.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    public static final int NET_2G = 1;
    public static final int NET_3G = 2;
    public static final int NET_4G = 3;
    public static final int NET_WIFI = 4;
    public static final int NET_NONE = 5;

    public interface OnNetSwitchListener {
        void onSwitchMobile(int netType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = getNetType(context);
        GenseeLog.d("ConnectionReceiver", "onReceive netType = " + type);
        // The context is the one the broadcast was delivered on; when it does not implement the
        // listener, the type is only logged.
        if (context instanceof OnNetSwitchListener) {
            ((OnNetSwitchListener) context).onSwitchMobile(type);
        }
    }

    public static int getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network that is not connected all give
        // NET_NONE.
        if (info == null || !info.isConnected()) {
            return NET_NONE;
        }
        // Ethernet is reported the same as wifi.
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NET_WIFI;
        }
        // Any other connected type that is not mobile gives NET_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NET_3G;
            // Any mobile subtype not listed above, unknown ones included, gives NET_4G; for
            // example, NETWORK_TYPE_LTE is not listed and returns 3.
            default:
                return NET_4G;
        }
    }
}
