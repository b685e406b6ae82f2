/*
 * NetworkUtil's handler; it acts only on what 0, logging the network-error text under
 * NetworkUtil's tag.
 */
package com.pelvera.juhepay.util;

import android.os.Message;

import com.pelvera.juhepay.handler.SafeHandler;

final class NetErrorHandler extends SafeHandler {
	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		case 0:
			Logger.info(NetworkUtil.tag,
					MessageMap.getMessage(ErrorMessage.HftNetError));
			break;
		default:
			break;
		}
	}
}
