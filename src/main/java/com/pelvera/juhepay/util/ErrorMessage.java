/*
 * Keys for user-facing texts looked up in MessageMap; not every key has a text there.
 */
package com.pelvera.juhepay.util;

public enum ErrorMessage
{
  HftNetError, HftRequestTimeOut, HftConnectTimeOut, HftInitOrderFail, HftSubmitOrderError, HftNoWeChat, HftNoAlipay, 
  HftInitFail, HftInitData, HftQueryResult, HftQueryFail, HftPayFail;
}
