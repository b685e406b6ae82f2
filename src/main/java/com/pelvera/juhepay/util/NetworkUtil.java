/*
 * Checks connectivity through ConnectivityManager and keeps the last context it was given. When
 * there is no network it also posts message 0 to a shared NetErrorHandler.
 */
package com.pelvera.juhepay.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelvera.juhepay.handler.SafeHandler;

public final class NetworkUtil {
	static String tag = "NetWorkUtil";
	private static Context context = null;
	/**
	 * Created when the class loads, with the default Handler constructor, so it binds to the
	 * Looper of the thread that first uses NetworkUtil.
	 */
	private static SafeHandler handler = new NetErrorHandler();

	public static boolean isNetworkAvailable(Context paramContext) {
		boolean bAvailable = false;
		context = paramContext;
		try {
			Logger.debug(tag, "mContext = " + context + ";");
			ConnectivityManager localConnectivityManager = (ConnectivityManager) paramContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo localNetworkInfo = localConnectivityManager
					.getActiveNetworkInfo();
			// No active network and a caught exception both leave bAvailable false, so the caller
			// sees no network in either case.
			bAvailable = localNetworkInfo == null ? false : localNetworkInfo
					.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!bAvailable)
			handler.sendEmptyMessage(0);
		return bAvailable;
	}
}
