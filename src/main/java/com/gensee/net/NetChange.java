/*
 * A process-wide singleton that watches connectivity broadcasts and tells registered listeners
 * when the connected state flips. setUp registers one receiver on the application context and
 * records the starting state. The receiver compares each broadcast with that stored flag and
 * notifies only on a change. release clears the listeners, unregisters the receiver and resets the
 * flag, so setUp must be called again before more changes are reported. The listener list is
 * created lazily and guarded by synchronizing on the list itself.
 */
package com.gensee.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络监听
 * 
 *
 */
public class NetChange {

	private static NetChange ins = new NetChange();

	public static NetChange getIns() {
		return ins;
	}

	private NetChange() {
	}

	private SoftReference<BroadcastReceiver> srReceiver = null;
	private List<OnNetChangeListener> changeListeners;

	/**
	 * set up
	 * @param context
	 */
	public void setUp(Context context) {
		// While a receiver is held, repeated calls do nothing. The application context is used so
		// that registration does not keep an activity alive.
		if (srReceiver == null && context != null) {
			Context appApplication = context.getApplicationContext();
			isConnected = AbsHandler.isNetConneced(context);

			BroadcastReceiver mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					boolean newConnected = AbsHandler.isNetConneced(context);
					// The XOR is true only when the new state differs from the stored one. The
					// stored flag is updated only if a listener list exists; without one, the same
					// change is detected again on the next broadcast.
					if (newConnected ^ isConnected) {
						if (null != changeListeners) {
							isConnected = newConnected;
							synchronized (changeListeners) {
								for (OnNetChangeListener listener : changeListeners) {
									listener.onNetChange(context);
								}
							}
						}
					}
				}
			};

			appApplication.registerReceiver(mReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			srReceiver = new SoftReference<BroadcastReceiver>(mReceiver);
			app = new SoftReference<Context>(appApplication);
		}
	}

	/**
	 * 资源释放
	 */
	public void release() {
		try {
			if (changeListeners != null) {
				synchronized (changeListeners) {
					changeListeners.clear();
				}
			}

			// A null app means setUp never ran. Any failure while unregistering is caught, and the
			// finally block still resets the fields.
			if (app != null) {
				Context c = app.get();
				app.clear();
				BroadcastReceiver br = srReceiver.get();
				srReceiver.clear();
				c.unregisterReceiver(br);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}finally {
			srReceiver = null;
			app = null;
			isConnected = false;
		}
	}

	/**
	 * 添加网络状态变化监听
	 * 
	 * @param listener
	 */
	public void addOnNetChangeListener(OnNetChangeListener listener) {
		if (null != listener) {
			if (null == changeListeners) {
				changeListeners = new ArrayList<OnNetChangeListener>(1);
			}

			synchronized (changeListeners) {
				// Once the list holds 6 entries, adding removes index 5 before appending: 6
				// entries, remove one to get 5, add one to get 6. The list therefore never exceeds
				// 6, keeping the first five plus the newest.
				if (changeListeners.size() > MAXSIZE) {
					changeListeners.remove(MAXSIZE);
				}
				changeListeners.add(listener);
			}
		}
	}

	/**
	 * 删除网络状态变化监听
	 * 
	 * @param listener
	 */
	public void removeNetChangeListener(OnNetChangeListener listener) {
		if (null != changeListeners && null != listener) {
			synchronized (changeListeners) {
				changeListeners.remove(listener);
			}
		}
	}

	/**
	 * 监听列表容量上限
	 */
	private static final int MAXSIZE = 5;

	private SoftReference<Context> app;
	private TelephonyManager gsmMgr;
	private WifiManager wifiManager;
	private SignalStrength gsm;
	private boolean isConnected = false;

	/**
	 * Logs zeros for any source whose manager or signal field is null. The Wi-Fi RSSI is bucketed
	 * into levels 0 to 5. A GSM ASU converts to dBm as 2 times asu minus 113, so asu 20 gives -73.
	 * CDMA already reports dBm.
	 */
	public void printSigalLevel() {

		int level = 0;
		int signal = 0;
		if (null != wifiManager) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (null != wifiInfo) {
				signal = wifiInfo.getRssi();
				level = WifiManager.calculateSignalLevel(signal, 6);
			}
		}

		int gsmSignal = 0;
		if (null != gsm) {
			if (gsm.isGsm()) {
				gsmSignal = gsm.getGsmSignalStrength() * 2 - 113;
			} else {
				gsmSignal = gsm.getCdmaDbm();
			}
		}

		GenseeLog.d("NetChange",
				String.format(
						"NetChange printSigalLevel wifiSignal = %d level = %d gsmOrCdma signal = %d",
						signal, level, gsmSignal));
	}
}
