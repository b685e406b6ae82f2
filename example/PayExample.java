/*
 * Example host app under Robolectric: pays a WeChat order of 2 items at 2.5 through the
 * aggregator stand-in and a wallet stand-in that approves it. Run: mvn -q test -Dtest=PayExample
 */
package example;

import android.app.Activity;

import com.pelvera.juhepay.api.HftJuhePay;
import com.pelvera.juhepay.api.OnPayFinishedListener;
import com.sun.net.httpserver.HttpServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AggregatorServer;
import stubs.HostDevice;

@RunWith(RobolectricTestRunner.class)
public class PayExample {
	@Test
	public void payWithWeChat() throws Exception {
		// Port 0 takes a free port; the app id and key must match the meta-data below, or the
		// server refuses the sign.
		HttpServer server = AggregatorServer.start(0, "1001", "example-key");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		HostDevice.giveMetaData(host, 1001, "example-key", "http://127.0.0.1:"
				+ server.getAddress().getPort() + "/init");
		// The wallet package must have a launcher, or the pay screen fails with 105.
		HostDevice.install(host, HostDevice.WECHAT, true);

		// The time suffix gives each run a fresh order id.
		Map params = HostDevice.order("1", "EX" + System.currentTimeMillis());
		HftJuhePay.getInstance().pay(host, params, new OnPayFinishedListener() {
			public void onPaySuccess(Map result) {
				System.out.println("onPaySuccess " + result);
			}

			public void onPayFail(Map result, int code) {
				System.out.println("onPayFail " + code + " " + result);
			}

			public void onPayCancel(Map result) {
				System.out.println("onPayCancel " + result);
			}

			public void onPayProcess(Map result) {
				System.out.println("onPayProcess " + result);
			}
		});
		// Runs the pay screen until it hands the order to the wallet or finishes.
		Activity pay = HostDevice.openPayScreen(host);
		// A finishing screen has already failed and called onPayFail; otherwise onPayProcess has
		// fired at the hand-off, and answering RESULT_OK then gives onPaySuccess.
		if (!pay.isFinishing()) {
			System.out.println("wallet handed bill "
					+ HostDevice.answer(pay, Activity.RESULT_OK).getStringExtra("agent_bill_id"));
		}
		server.stop(0);
	}
}
