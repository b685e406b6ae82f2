/*
 * Posts an order-initialisation form to the URL in params[0] and hands the raw response body, or
 * null after an error, to the listener. The constructor's varargs must hold twelve strings in the
 * order buildRequest reads them. setListener must be called before the task finishes, because
 * onResult calls the listener directly.
 */
package com.pelvera.juhepay.order;

import android.content.Context;
import android.text.TextUtils;

import com.pelvera.juhepay.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public final class InitOrderTask extends HttpTask {
	private String tag = "InitOrderAT";
	private OrderCallback listener = null;
	private String[] params = null;

	public InitOrderTask(Context paramContext, String... paramArgs) {
		super(paramContext, paramArgs);
		this.params = paramArgs;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final String getTag() {
		return this.tag;
	}

	public final void setListener(OrderCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final HttpPost buildRequest() {
		// params[0] is the URL; params[1] to params[11] supply, in order, app_id, pay_type,
		// order_id, order_amt, notify_url, return_url, goods_name, goods_num, goods_note, extends
		// and sign.
		HttpPost localHttpPost = new HttpPost(this.params[0]);
		try {
			List localList = new ArrayList();
			localList
					.add(new BasicNameValuePair("app_id", this.params[1]));
			localList.add(new BasicNameValuePair("pay_type", this.params[2]));
			localList
					.add(new BasicNameValuePair("order_id", this.params[3]));
			localList
					.add(new BasicNameValuePair("order_amt", this.params[4]));
			localList.add(new BasicNameValuePair("notify_url", this.params[5]));
			localList.add(new BasicNameValuePair("return_url", this.params[6]));
			localList
					.add(new BasicNameValuePair("goods_name", this.params[7]));

			// An empty or null goods_num is sent as "1", the same default HftJuhePay uses, and a
			// null extends is sent as an empty string.
			localList.add(new BasicNameValuePair("goods_num",
					TextUtils.isEmpty(this.params[8]) ? "1" : this.params[8]));
			localList
					.add(new BasicNameValuePair("goods_note", this.params[9]));
			localList.add(new BasicNameValuePair("extends",
					this.params[10] == null ? "" : this.params[10]));
			localList.add(new BasicNameValuePair("sign", this.params[11]));
			Logger.debug(this.tag, "paramsa = " + localList + ";");
			// The form is URL-encoded as UTF-8 so that Chinese goods names and notes are sent
			// intact.
			UrlEncodedFormEntity localUrlEncodedFormEntity = new UrlEncodedFormEntity(
					localList, "UTF-8");
			localHttpPost.setEntity(localUrlEncodedFormEntity);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		Logger.debug(this.tag, "HttpPost = " + localHttpPost.getURI() + ";");
		return localHttpPost;
	}

	@Override
	protected final void onResult(String result) {
		this.listener.onResult(result);
	}
}
