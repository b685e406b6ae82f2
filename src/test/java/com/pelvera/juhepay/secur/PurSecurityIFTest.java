/*
 * Loads the native pursecurity library and checks that encryptByMD5 of eight values equals
 * PayUtil.md5 of those values joined in order, and that changing the last value changes the sign.
 */
package com.pelvera.juhepay.secur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.pelvera.juhepay.util.PayUtil;

import org.junit.Test;

public class PurSecurityIFTest {
	@Test
	public void signsTheEightValuesJoined() {
		System.loadLibrary("pursecurity");
		String sign = PurSecurityIF.encryptByMD5("C01", "O99", "20260101", "20261231", "P1",
				"E2", "K3", "1234");
		assertEquals(PayUtil.md5("C01O992026010120261231P1E2K31234"), sign);
		assertNotEquals(sign, PurSecurityIF.encryptByMD5("C01", "O99", "20260101", "20261231",
				"P1", "E2", "K3", "1235"));
	}
}
