/*
 * Runs one payment from the extras it was launched with. onCreate works out the order amount and
 * an MD5 sign from those extras and the host's meta-data, shows a progress dialog and posts the
 * order through InitOrderTask. The task calls onResult with the aggregator's answer: result 0
 * launches the wallet package with the bill id and waits for its result, which onActivityResult
 * reports as success, cancel or fail on the listener held by HftJuhePay. Every failure goes
 * through fail, which shows a toast, reports a code and finishes the screen.
 */
package com.pelvera.juhepay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvera.juhepay.api.HftJuhePay;
import com.pelvera.juhepay.order.InitOrderTask;
import com.pelvera.juhepay.order.OrderCallback;
import com.pelvera.juhepay.util.ErrorMessage;
import com.pelvera.juhepay.util.MessageMap;
import com.pelvera.juhepay.util.PayUtil;

/**
 * 支付页面: initialises the order with the aggregator, hands it to the wallet app of PayType and
 * reports the wallet's result to HftJuhePay's listener.
 */
public class HftJuhePayActivity extends Activity implements OrderCallback {
	private static final int REQUEST_PAY = 1;

	private ProgressDialog mProgressDialog;
	private PayUtil mPayUtil = new PayUtil();
	private String mStrPayType;
	private String mStrOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mStrPayType = bundle.getString("PayType");
		mStrOrderId = bundle.getString("order_id");
		String strAppId = PayUtil.getAppId(this) + "";
		// The amount is unit price times count as a double turned to text, e.g. 2.5 × 2 gives
		// "5.0", the total_amt the tests see.
		String strOrderAmt = Double.valueOf(bundle.getString("pay_amount")).doubleValue()
				* Double.valueOf(bundle.getString("goods_num")).doubleValue() + "";
		String strNotifyUrl = bundle.getString("notify_url");
		// The sign is the MD5 of app id, pay type, order id, amount, notify URL and app key joined
		// in that order; the aggregator in the tests recomputes it with its own key and refuses a
		// mismatch.
		String strSign = PayUtil.md5(strAppId + mStrPayType + mStrOrderId + strOrderAmt
				+ strNotifyUrl + PayUtil.getAppKey(this));

		mProgressDialog = ProgressDialog.show(this, null,
				MessageMap.getMessage(ErrorMessage.HftInitData));
		InitOrderTask task = new InitOrderTask(this, PayUtil.getInitUrl(this),
				strAppId, mStrPayType, mStrOrderId, strOrderAmt, strNotifyUrl, "",
				bundle.getString("goods_name"), bundle.getString("goods_num"),
				bundle.getString("goods_note"), bundle.getString("extends_info"),
				strSign);
		task.setListener(this);
		task.execute();
	}

	@Override
	public void onResult(String result) {
		mProgressDialog.dismiss();
		mPayUtil.setResponse(result);
		// Any non-zero result gives code 102, including the answer of an unreachable server, which
		// arrives after the task's own connection toast.
		if (mPayUtil.getResult() != 0) {
			fail(ErrorMessage.HftInitOrderFail, 102);
			return;
		}
		mPayUtil.setReady(true);
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				"5".equals(mStrPayType) ? "com.eg.android.AlipayGphone" : "com.tencent.mm");
		if (intent == null) {
			fail(ErrorMessage.HftSubmitOrderError, 105);
			return;
		}
		intent.putExtra("agent_bill_id", mPayUtil.getBillNo());
		intent.putExtra("order_id", mStrOrderId);
		startActivityForResult(intent, REQUEST_PAY);
		// Process is reported only after the hand-off, so listeners see it before the final
		// success, cancel or fail.
		HftJuhePay.mHftWeChatPayCallback.onPayProcess(HftJuhePay.getInstance()
				.getResultMap(null));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; OK and CANCELED finish here, and any other code goes to
		// fail, which finishes the screen itself.
		if (resultCode == RESULT_OK) {
			HftJuhePay.mHftWeChatPayCallback.onPaySuccess(HftJuhePay.getInstance()
					.getResultMap(null));
		} else if (resultCode == RESULT_CANCELED) {
			HftJuhePay.mHftWeChatPayCallback.onPayCancel(HftJuhePay.getInstance()
					.getResultMap(null));
		} else {
			fail(ErrorMessage.HftPayFail, 106);
			return;
		}
		finish();
	}

	private void fail(ErrorMessage errorMessage, int code) {
		Toast.makeText(this, MessageMap.getMessage(errorMessage),
				Toast.LENGTH_SHORT).show();
		HftJuhePay.getInstance().callBackFail(MessageMap.getMessage(errorMessage), code);
		finish();
	}
}
