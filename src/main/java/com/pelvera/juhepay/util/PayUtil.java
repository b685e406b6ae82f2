/*
 * Static helpers for the payment flow read app meta-data keys, test whether the wallet app for a
 * pay mode is installed, find a local IPv4 address and hash strings with MD5. An instance holds
 * one response string of key=value pairs separated by '|'. setResponse must be called before
 * getBillNo or getResult can return values from it.
 */
package com.pelvera.juhepay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.Enumeration;

public class PayUtil {
	/**
	 * Returns HFT_APP_ID from meta-data as an int; a missing key, no meta-data or a null context
	 * all give 0.
	 */
	public static int getAppId(Context ctx) {
		String key = "HFT_APP_ID";
		int valueInt = 0;
		Bundle meta = readMetaData(ctx);
		if (meta != null) {
			valueInt = meta.getInt(key);
		}
		return valueInt;
	}

	public static String getAppKey(Context ctx) {
		String key = "HFT_APP_KEY";
		String value = null;
		Bundle meta = readMetaData(ctx);
		if (meta != null) {
			value = meta.getString(key);
		}
		// A missing app key is returned as an empty string rather than null.
		return value == null ? "" : value;
	}

	/**
	 * The aggregator's order-initialisation address, meta-data HFT_INIT_URL; null when absent.
	 */
	public static String getInitUrl(Context ctx) {
		Bundle meta = readMetaData(ctx);
		return meta == null ? null : meta.getString("HFT_INIT_URL");
	}

	/**
	 * Reads the host app's own meta-data; returns null for a null context, a package that cannot
	 * be found or an app with no meta-data entries.
	 */
	private static Bundle readMetaData(Context ctx) {
		if (ctx == null) {
			return null;
		}
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai == null) {
				return null;
			}
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 判断是否已经安装微信或支付宝客户端
	 */
	public static boolean isAppInstalled(Context context, String pay_apptype) {
		String packageName = "";

		// Mode "1" and any unknown mode check the WeChat package and "2" the Alipay one, the same
		// mapping HftJuhePay uses for the pay type.
		if ("1".equals(pay_apptype)) {
			packageName = "com.tencent.mm";
		} else if ("2".equals(pay_apptype)) {
			packageName = "com.eg.android.AlipayGphone";
		} else {
			packageName = "com.tencent.mm";
		}
		PackageManager pm;
		PackageInfo packageInfo;
		try {
			pm = context.getPackageManager();
			// For a package that is not installed, getPackageInfo throws NameNotFoundException,
			// which is the usual way this returns false.
			packageInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_ACTIVITIES);
			if (packageInfo == null) {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 获取当前手机的IP地址
	 */
	public static String getLocalIp() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					String tempIP = inetAddress.getHostAddress();
					Logger.debug("WifiPreference IpAddress", "tempIP = {"
							+ tempIP + "} ;");
					if (!inetAddress.isLoopbackAddress()) {
						if (!tempIP.contains(":")) {
							return tempIP;
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "127.0.0.1";
	}

	public static String md5(String string) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(string.getBytes());
			byte[] bytes = md.digest();
			StringBuffer hexSb = new StringBuffer("");
			for (int i = 0; i < bytes.length; i++) {
				// Java bytes are signed, so 256 is added to negatives, e.g. -1 becomes 255 and
				// prints "ff"; values under 16 get a leading zero so every byte gives two hex
				// digits.
				int n = bytes[i];
				if (n < 0)
					n += 256;
				if (n < 16)
					hexSb.append("0");
				hexSb.append(Integer.toHexString(n));
			}
			return hexSb.toString();
		} catch (Exception e) {
		}
		// Reached when hashing throws, including for a null input, so the caller gets null.
		return null;
	}

	private String response;
	private boolean ready;
	private String billNo;

	public void setResponse(String response) {
		this.response = response;

		// The bill number is parsed once, when the response is set; setBillNo can replace it
		// afterwards.
		billNo = parseValue("agent_bill_id");
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	private String parseValue(String key) {
		if (response == null) {
			return null;
		}
		// Takes the text after the first "key=" up to the next '|' or to the end; e.g. in
		// "result=1|agent_bill_id=A7" the key agent_bill_id yields "A7" and result yields "1".
		String strKey = key + "=";
		int n = response.indexOf(strKey);
		if (n < 0) {
			return null;
		}
		String strValue;
		int m = response.indexOf('|', n);
		if (m >= 0) {
			strValue = response.substring(n + strKey.length(), m);
		} else {
			strValue = response.substring(n + strKey.length());
		}
		return strValue;
	}

	public int getResult() {
		String strValue = parseValue("result");
		try {
			// A missing or non-numeric result falls through to -1.
			return Integer.parseInt(strValue);
		} catch (Exception e) {
		}
		return -1;
	}

}
