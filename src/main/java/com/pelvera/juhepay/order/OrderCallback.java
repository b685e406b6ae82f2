/*
 * Receives the raw response body of an order request: empty on a non-200 status, null after an
 * error.
 */
package com.pelvera.juhepay.order;

public interface OrderCallback {
	public void onResult(String result);
}
