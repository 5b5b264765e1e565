/*
 * Answers connectivity questions from ConnectivityManager's active network, and every check
 * returns false when there is none. isWifiContected also requires the WiFi type, while detect asks
 * whether the network is available rather than connected.
 */
package com.oblarel.YdbDev.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
	/**
	 * 是否已连接网络
	 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}
	/**
	 * 是否已连接wifi
	 */
	public static boolean isWifiContected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
	/**
	 * 网络是否可用
	 */
	public static boolean detect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable();
	}
}
