/*
 * Declares a single static native method that takes eight strings and returns a string.
 */
package com.pelvera.juhepay.secur;

public class PurSecurityIF {
	/**
	 * 由本地库实现
	 * */
    public native static String encryptByMD5(String comNo, String orderNo, String stDate,String lmtDate,String plnNo,String perNo,String corpNo,String rowPin);

    
    
}
