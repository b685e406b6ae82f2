/*
 * Maps ErrorMessage keys to Chinese user-facing texts, filled once when the class loads and read
 * through getMessage.
 */
package com.pelvera.juhepay.util;

import java.util.HashMap;

public final class MessageMap
{
  private static HashMap messages;

  static
  {
    // Besides failures, the map holds two progress texts, for HftInitData and HftQueryResult; no
    // code changes it after this block.
    messages = new HashMap();
    messages.put(ErrorMessage.HftNetError, "网络连接失败，请检查网络设置");
    messages.put(ErrorMessage.HftInitOrderFail, "初始化失败");
    messages.put(ErrorMessage.HftSubmitOrderError, "提交订单失败");
    messages.put(ErrorMessage.HftQueryFail, "查询结果失败");
    messages.put(ErrorMessage.HftPayFail, "支付失败");
    messages.put(ErrorMessage.HftRequestTimeOut, "请求超时，请稍后再试");
    messages.put(ErrorMessage.HftConnectTimeOut, "连接异常，请稍后再试");
    messages.put(ErrorMessage.HftNoWeChat, "未安装微信");
    messages.put(ErrorMessage.HftNoAlipay, "未安装支付宝");
    messages.put(ErrorMessage.HftInitData, "初始化，请稍后...");
    messages.put(ErrorMessage.HftQueryResult, "支付结果确认中...");
  }

  /**
   * Keys with no entry, such as HftInitFail, yield null.
   */
  public static String getMessage(ErrorMessage errorMessage) {
    return (String)messages.get(errorMessage);
  }
}
