/*
 * Starts a payment through one shared instance. pay copies the caller's map into fields and keeps
 * the listener in a static field. It then checks the network and whether the wallet app for
 * pay_mode is installed, and either starts HftJuhePayActivity with the order in a Bundle or
 * reports a failure code to the listener. getResultMap reads the same fields, so it reflects the
 * most recent pay call. callBackFail therefore needs pay to have run first.
 */
package com.pelvera.juhepay.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvera.juhepay.HftJuhePayActivity;
import com.pelvera.juhepay.util.ErrorMessage;
import com.pelvera.juhepay.util.MessageMap;
import com.pelvera.juhepay.util.NetworkUtil;
import com.pelvera.juhepay.util.PayUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 聚合支付
 */
public class HftJuhePay {
	private Context mContext = null;

	private String mStrPayMode;
	private String mStrPayType; // 支付类型：4：微信 ， 5：支付宝
	private String mStrOrderId; // 商户订单号
	private String mStrTotalAmount; // 订单总金额
	private String mStrPayAmount; // 支付金额
	private String mStrNotifyUrl; // 后台通知地址
	private String mStrGoodsName; // 商品名称
	private String mStrGoodsNote;
	private String mStrGoodsNum; // 购买数量
	private String mStrExtendsInfo;
	/**
	 * Holds the listener from the last pay call; each call replaces it, so only the most recent
	 * payment is reported through it.
	 */
	public static OnPayFinishedListener mHftWeChatPayCallback;

	private static HftJuhePay instance = null;

	/**
	 * Creates the instance lazily; the second null test inside the lock stops two threads that
	 * both saw null from each constructing one.
	 */
	public static HftJuhePay getInstance() {
		if (instance == null) {
			synchronized (HftJuhePay.class) {
				if (instance == null) {
					instance = new HftJuhePay();
				}
			}
		}
		return instance;
	}

	public void pay(Context context, Map params,
			OnPayFinishedListener onPayFinishedListener) {
		this.mContext = context;

		mStrPayMode = (String) params.get("pay_mode");
		mStrOrderId = (String) params.get("order_id");
		mStrPayAmount = (String) params.get("pay_amt");
		mStrNotifyUrl = (String) params.get("notify_url");
		mStrGoodsName = (String) params.get("goods_name");
		mStrGoodsNote = (String) params.get("goods_note");
		// A missing or empty goods_num becomes "1", and getResultMap multiplies that count into
		// the total.
		mStrGoodsNum = TextUtils.isEmpty((String) params.get("goods_num")) ? "1"
				: (String) params.get("goods_num");
		mStrExtendsInfo = (String) params.get("extends_info");

		// The listener is stored before the network check so that callBackFail below can reach it.
		HftJuhePay.mHftWeChatPayCallback = onPayFinishedListener;

		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext,
					MessageMap.getMessage(ErrorMessage.HftNetError),
					Toast.LENGTH_SHORT).show();
			callBackFail(MessageMap.getMessage(ErrorMessage.HftNetError), 101);
			return;
		}

		// pay_mode "1" maps to pay type "4" (WeChat) and "2" to "5" (Alipay); any other value,
		// null included, falls back to "4", so exactly one of the branches below applies on a
		// miss.
		mStrPayType = "1".equals(mStrPayMode) ? "4" : ("2".equals(mStrPayMode) ? "5" : "4");
		// isAppInstalled takes the raw pay_mode, which it maps to the same wallet as the line
		// above; when the app is missing the code follows the pay type: 104 for Alipay, 103 for
		// WeChat.
		if (PayUtil.isAppInstalled(mContext, mStrPayMode))
			jumpActivity();
		else if ("5".equals(mStrPayType)) {
			Toast.makeText(mContext,
					MessageMap.getMessage(ErrorMessage.HftNoAlipay),
					Toast.LENGTH_SHORT).show();
			callBackFail(MessageMap.getMessage(ErrorMessage.HftNoAlipay), 104);
		} else if ("4".equals(mStrPayType)) {
			Toast.makeText(mContext,
					MessageMap.getMessage(ErrorMessage.HftNoWeChat),
					Toast.LENGTH_SHORT).show();
			callBackFail(MessageMap.getMessage(ErrorMessage.HftNoWeChat), 103);
		}
	}

	/**
	 * Passes the order as string extras; the amount goes under pay_amount here, although the input
	 * map used pay_amt.
	 */
	private void jumpActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("PayType", mStrPayType);
		bundle.putString("order_id", mStrOrderId);
		bundle.putString("goods_name", mStrGoodsName);
		bundle.putString("pay_amount", mStrPayAmount);
		bundle.putString("notify_url", mStrNotifyUrl);
		bundle.putString("goods_note", mStrGoodsNote);
		bundle.putString("goods_num", mStrGoodsNum);
		bundle.putString("extends_info", mStrExtendsInfo);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(mContext, HftJuhePayActivity.class);
		mContext.startActivity(intent);
	}

	/**
	 * Sends the failure through the stored listener with the current result map, so pay must have
	 * set both first.
	 */
	public void callBackFail(String message, int code) {
		mHftWeChatPayCallback.onPayFail(getResultMap(message), code);
	}

	/**
	 * The map that every OnPayFinishedListener callback carries.
	 */
	public Map getResultMap(String message) {
		// total_amt is recomputed on every call as pay amount times goods count, e.g. "0.5" and
		// "3" give "1.5" and "10" and "1" give "10.0"; both strings must parse as numbers or
		// Double.valueOf throws.
		Map map = new HashMap();
		map.put("order_id", mStrOrderId);
		mStrTotalAmount = Double.valueOf(mStrPayAmount).doubleValue()
				* Double.valueOf(mStrGoodsNum).doubleValue() + "";
		map.put("total_amt", mStrTotalAmount);
		map.put("goods_name", mStrGoodsName);
		map.put("goods_note", mStrGoodsNote);
		map.put("goods_num", mStrGoodsNum);
		map.put("extends_info", mStrExtendsInfo);
		map.put("result_message", message);
		return map;
	}

}
