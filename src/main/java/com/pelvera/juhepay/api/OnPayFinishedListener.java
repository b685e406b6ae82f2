package com.pelvera.juhepay.api;

import java.util.Map;

/**
 * Payment outcome callbacks; onPayFail codes used here are 101 for no network, 103 for no WeChat
 * and 104 for no Alipay.
 */
public abstract interface OnPayFinishedListener {
	public abstract void onPaySuccess(Map params);

	public abstract void onPayFail(Map params, int code);

	public abstract void onPayCancel(Map params);

	public abstract void onPayProcess(Map params);

}
