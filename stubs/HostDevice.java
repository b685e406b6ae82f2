/*
 * Stand-in for the host app and the device around the library under Robolectric; not real apps.
 * It gives the host app's meta-data as the host's manifest would and the pay map of its order,
 * installs the WeChat and Alipay apps as bare packages with a launcher activity, opens the pay
 * screen that HftJuhePay starts, and answers the wallet hand-off with an activity result as the
 * wallet app would.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pelvera.juhepay.HftJuhePayActivity;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

public final class HostDevice {
	public static final String WECHAT = "com.tencent.mm";
	public static final String ALIPAY = "com.eg.android.AlipayGphone";

	/** The host app's meta-data HFT_APP_ID, HFT_APP_KEY and HFT_INIT_URL. */
	public static void giveMetaData(Context context, int appId, String appKey, String initUrl) {
		Bundle metaData = new Bundle();
		metaData.putInt("HFT_APP_ID", appId);
		metaData.putString("HFT_APP_KEY", appKey);
		metaData.putString("HFT_INIT_URL", initUrl);
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(
				context.getPackageName()).applicationInfo.metaData = metaData;
	}

	/** The host's order of 2 items at 2.5, the map that HftJuhePay.pay takes. */
	public static Map order(String payMode, String orderId) {
		Map params = new HashMap();
		params.put("pay_mode", payMode);
		params.put("order_id", orderId);
		params.put("pay_amt", "2.5");
		params.put("goods_num", "2");
		params.put("goods_name", "tea");
		params.put("goods_note", "green");
		params.put("notify_url", "http://127.0.0.1/notify");
		params.put("extends_info", "x=1");
		return params;
	}

	/** Installs a wallet app; one that is not launchable has no launcher activity. */
	public static void install(Context context, String packageName, boolean launchable) {
		ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		packageManager.installPackage(info);
		if (launchable) {
			ComponentName main = new ComponentName(packageName, packageName + ".Main");
			packageManager.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			packageManager.addIntentFilterForActivity(main, filter);
		}
	}

	/**
	 * Opens the pay screen that the host activity was asked to start and waits, at most 20 s, until
	 * it has handed the order to a wallet or finished.
	 */
	public static HftJuhePayActivity openPayScreen(Activity host) throws InterruptedException {
		Intent intent = shadowOf(host).getNextStartedActivity();
		shadowOf(host).clearNextStartedActivities();
		HftJuhePayActivity pay = Robolectric.buildActivity(HftJuhePayActivity.class, intent)
				.setup().get();
		for (int i = 0; i < 1000 && !pay.isFinishing()
				&& shadowOf(pay).peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return pay;
	}

	/** The wallet's answer to the order it was handed; returns that order. */
	public static Intent answer(Activity pay, int resultCode) {
		ShadowActivity shadow = shadowOf(pay);
		Intent order = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(order, resultCode, null);
		return order;
	}
}
