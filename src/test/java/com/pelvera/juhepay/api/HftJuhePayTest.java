/*
 * Drives HftJuhePay.pay from start to end against a local aggregator server and installed wallet
 * packages, recording each listener call and its map in two parallel lists. The tests check which
 * calls come in which order, with which codes and toasts. They cover a wallet that approves,
 * cancels or rejects the hand-off, refusals before the pay screen opens, and failures inside it.
 */
package com.pelvera.juhepay.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelvera.juhepay.util.ErrorMessage;
import com.pelvera.juhepay.util.MessageMap;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.AggregatorServer;
import stubs.HostDevice;

@RunWith(RobolectricTestRunner.class)
public class HftJuhePayTest {
	private HttpServer server;
	private Activity host;
	/**
	 * calls and maps grow together, so entry i of maps is the map passed with entry i of calls.
	 */
	private final List calls = new ArrayList();
	private final List maps = new ArrayList();

	private final OnPayFinishedListener listener = new OnPayFinishedListener() {
		public void onPaySuccess(Map params) {
			record("success", params);
		}

		public void onPayFail(Map params, int code) {
			record("fail " + code, params);
		}

		public void onPayCancel(Map params) {
			record("cancel", params);
		}

		public void onPayProcess(Map params) {
			record("process", params);
		}
	};

	private void record(String call, Map params) {
		calls.add(call);
		maps.add(params);
	}

	@Before
	public void setUp() throws Exception {
		server = AggregatorServer.start(0, "1001", "merchant-key");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// The server's key and the meta-data key match here, so a correctly signed order is
		// accepted unless a test changes the key.
		giveMetaData("merchant-key");
	}

	/** The host's meta-data: app id 1001, the given key and the running server's address. */
	private void giveMetaData(String appKey) {
		HostDevice.giveMetaData(host, 1001, appKey, "http://127.0.0.1:"
				+ server.getAddress().getPort() + "/init");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Pays order T100, 2 x 2.5; returns the pay screen once it has handed off or finished. */
	private Activity pay(String payMode) throws Exception {
		HftJuhePay.getInstance().pay(host, HostDevice.order(payMode, "T100"), listener);
		// A null return means pay refused the order without starting the pay screen.
		return shadowOf(host).peekNextStartedActivity() == null ? null
				: HostDevice.openPayScreen(host);
	}

	private String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void paysThroughWeChat() throws Exception {
		HostDevice.install(host, HostDevice.WECHAT, true);
		Activity pay = pay("1");
		Intent order = HostDevice.answer(pay, Activity.RESULT_OK);

		// process comes at the hand-off and success on RESULT_OK; the bill id is the order id plus
		// the server's counter.
		assertEquals(Arrays.asList("process", "success"), calls);
		assertEquals(HostDevice.WECHAT, order.getComponent().getPackageName());
		assertEquals("T100", order.getStringExtra("order_id"));
		assertTrue(order.getStringExtra("agent_bill_id").startsWith("T100-"));
		Map map = (Map) maps.get(1);
		assertEquals("T100", map.get("order_id"));
		// total_amt is 2.5 × 2 from the order map, and the success map equals the map sent with
		// process.
		assertEquals("5.0", map.get("total_amt"));
		assertEquals("tea", map.get("goods_name"));
		assertEquals("green", map.get("goods_note"));
		assertEquals("2", map.get("goods_num"));
		assertEquals("x=1", map.get("extends_info"));
		assertEquals(maps.get(0), map);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void walletCancelsOrFails() throws Exception {
		HostDevice.install(host, HostDevice.ALIPAY, true);
		HostDevice.install(host, HostDevice.WECHAT, true);
		// With both wallets installed, pay mode 2 still goes to the second package, so the choice
		// follows the mode and not what is installed.
		Intent order = HostDevice.answer(pay("2"), Activity.RESULT_CANCELED);
		assertEquals(HostDevice.ALIPAY, order.getComponent().getPackageName());
		assertEquals(Arrays.asList("process", "cancel"), calls);

		Activity pay = pay("1");
		// RESULT_FIRST_USER is neither OK nor CANCELED, so it gives fail 106, with the toast text
		// as result_message.
		HostDevice.answer(pay, Activity.RESULT_FIRST_USER);
		assertEquals(Arrays.asList("process", "cancel", "process", "fail 106"), calls);
		assertEquals(MessageMap.getMessage(ErrorMessage.HftPayFail), lastToast());
		assertEquals(lastToast(), ((Map) maps.get(3)).get("result_message"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void refusedBeforeThePayScreen() throws Exception {
		// With no wallet installed, mode 1 fails with 103 and mode 2 with 104, and neither opens a
		// pay screen.
		assertNull(pay("1"));
		assertEquals(MessageMap.getMessage(ErrorMessage.HftNoWeChat), lastToast());
		assertNull(pay("2"));
		assertEquals(MessageMap.getMessage(ErrorMessage.HftNoAlipay), lastToast());

		HostDevice.install(host, HostDevice.WECHAT, true);
		ConnectivityManager connectivity = (ConnectivityManager) host
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the refusal is 101, even though the wallet is present.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(pay("1"));
		assertEquals(MessageMap.getMessage(ErrorMessage.HftNetError), lastToast());
		assertEquals(Arrays.asList("fail 103", "fail 104", "fail 101"), calls);
		// The fail map still carries the amount worked out from the order.
		assertEquals("5.0", ((Map) maps.get(2)).get("total_amt"));
	}

	@Test
	public void failsInThePayScreen() throws Exception {
		// the aggregator refuses the sign of a wrong app key
		HostDevice.install(host, HostDevice.WECHAT, false);
		// The wallet is installed without a launcher, but the wrong key makes the server answer
		// result=1, so code 102 comes before any launch is tried.
		giveMetaData("wrong-key");
		assertTrue(pay("1").isFinishing());
		assertEquals(MessageMap.getMessage(ErrorMessage.HftInitOrderFail), lastToast());

		// an aggregator that cannot be reached shows the connection error first
		server.stop(0);
		// The reset makes the count cover only this payment: the task's connection toast, then the
		// init failure toast.
		ShadowToast.reset();
		assertTrue(pay("1").isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(MessageMap.getMessage(ErrorMessage.HftConnectTimeOut)));
		assertEquals(MessageMap.getMessage(ErrorMessage.HftInitOrderFail), lastToast());

		// the wallet is installed but cannot be launched
		server = AggregatorServer.start(0, "1001", "merchant-key");
		// The new server has a new port, so the meta-data URL must be given again.
		giveMetaData("merchant-key");
		// This time the order is accepted, but the wallet has no launch intent, giving 105; no
		// process call comes because there was no hand-off.
		assertTrue(pay("1").isFinishing());
		assertEquals(MessageMap.getMessage(ErrorMessage.HftSubmitOrderError), lastToast());
		assertEquals(Arrays.asList("fail 102", "fail 102", "fail 105"), calls);
	}
}
