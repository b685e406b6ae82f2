/*
 * Shows timeout and connection toasts on the main thread for messages sent from any thread, such
 * as HttpTask's background work. setContext stores the latest context in a static field, creates
 * the single handler on first use and posts the message. handleMessage then picks the text from
 * the message's what.
 */
package com.pelvera.juhepay.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pelvera.juhepay.handler.SafeHandler;

public final class ToastHandler extends SafeHandler {
	private static Handler handler = null;
	private static Context context = null;

	private ToastHandler() {
		// Bound to the main looper so a toast can be shown even when setContext runs on a
		// background thread.
		super(Looper.getMainLooper());
	}

	@Override
	public final void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
		// 2006 and 2008 both show the connection text and 2007 the timeout text; any other code
		// shows nothing.
		case 2006:
			Toast.makeText(context,
					MessageMap.getMessage(ErrorMessage.HftConnectTimeOut),
					Toast.LENGTH_SHORT).show();
			break;
		case 2007:
			Toast.makeText(context,
					MessageMap.getMessage(ErrorMessage.HftRequestTimeOut),
					Toast.LENGTH_SHORT).show();
			break;
		case 2008:
			Toast.makeText(context,
					MessageMap.getMessage(ErrorMessage.HftConnectTimeOut),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Stores the context and sends what, arg1, arg2 and data to the handler on the main thread;
	 * callable from any thread.
	 */
	public static void setContext(Context para, int what, int arg1, int arg2,
			Bundle data) {
		context = para;
		if (handler == null)
			handler = new ToastHandler();
		Message message = handler.obtainMessage(what, arg1, arg2);
		message.setData(data);
		handler.sendMessage(message);
	}
}
