package com.pelvera.juhepay.api;

import java.util.Map;

/**
 * Payment outcome callbacks; onPayFail codes used here are 101 for no network, 102 for a failed
 * order initialisation, 103 for no WeChat, 104 for no Alipay, 105 when the wallet app cannot be
 * started and 106 when the wallet reports a failure.
 */
public interface OnPayFinishedListener {
	public void onPaySuccess(Map params);

	public void onPayFail(Map params, int code);

	public void onPayCancel(Map params);

	public void onPayProcess(Map params);

}
