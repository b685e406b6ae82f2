/*
 * Checks the static and instance helpers of PayUtil: reading meta-data with defaults of 0 and the
 * empty key, the wallet check by pay mode, MD5 as lowercase hex, the choice of local IP, and
 * parsing of the aggregator's pipe-separated answer.
 */
package com.pelvera.juhepay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.HostDevice;

@RunWith(RobolectricTestRunner.class)
public class PayUtilTest {
	@Test
	public void readsTheHostAppsMetaData() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(0, PayUtil.getAppId(app));
		assertEquals("", PayUtil.getAppKey(app));
		HostDevice.giveMetaData(app, 1001, "merchant-key", "http://127.0.0.1/init");
		assertEquals(1001, PayUtil.getAppId(app));
		assertEquals("merchant-key", PayUtil.getAppKey(app));
	}

	@Test
	public void unknownPayModeChecksWeChat() {
		Application app = RuntimeEnvironment.getApplication();
		// Mode 9 is not a known mode, yet it answers for the WECHAT package; mode 2 checks the
		// other package, which is absent.
		assertFalse(PayUtil.isAppInstalled(app, "9"));
		HostDevice.install(app, HostDevice.WECHAT, false);
		assertTrue(PayUtil.isAppInstalled(app, "9"));
		assertFalse(PayUtil.isAppInstalled(app, "2"));
	}

	@Test
	public void md5AndLocalIp() {
		// This is the standard MD5 of "abc" written as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", PayUtil.md5("abc"));
		String ip = PayUtil.getLocalIp();
		// The result is either the loopback fallback or a dotted IPv4 address outside the 127
		// range.
		assertTrue(ip, ip.equals("127.0.0.1")
				|| ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
	}

	@Test
	public void parsesTheAggregatorsAnswer() {
		PayUtil payUtil = new PayUtil();
		assertEquals(-1, payUtil.getResult());
		payUtil.setResponse("a=1|result=0|b=2");
		assertEquals(0, payUtil.getResult());
		payUtil.setResponse("a=1|b=2");
		// Each setResponse replaces the previous parse, so a missing result falls back to -1 and a
		// missing bill id to null.
		assertEquals(-1, payUtil.getResult());
		assertNull(payUtil.getBillNo());
		// A non-numeric result also reads as -1, while agent_bill_id is still read.
		payUtil.setResponse("result=ok|agent_bill_id=B7");
		assertEquals(-1, payUtil.getResult());
		assertEquals("B7", payUtil.getBillNo());
	}
}
