/*
 * Handler base that drops every message while its enabled flag is false, catches exceptions thrown
 * while a message is handled, and then clears the message's fields.
 */
package com.pelvera.juhepay.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class SafeHandler extends Handler {
	private boolean enabled = true;

	private static boolean debug = false;

	public SafeHandler() {
	}

	public SafeHandler(Looper looper) {
		super(looper);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (!enabled) {
			return false;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!enabled) {
			return;
		}
		try {
			super.dispatchMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Clearing after handling leaves the message holding no payload, reply target or handler
		// reference.
		msg.what = 0;
		msg.arg1 = 0;
		msg.arg2 = 0;
		msg.obj = null;
		msg.replyTo = null;
		msg.setTarget(null);
	}
}
