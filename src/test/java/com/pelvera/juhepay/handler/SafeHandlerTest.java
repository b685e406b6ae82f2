/*
 * Checks that a SafeHandler subclass whose handleMessage throws for message 1 still handles
 * message 2 once the main looper runs its queue, without the exception failing the test.
 */
package com.pelvera.juhepay.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeHandlerTest {
	@Test
	public void exceptionStaysInTheHandler() {
		final List handled = new ArrayList();
		SafeHandler handler = new SafeHandler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1)
					throw new IllegalStateException("handler fault");
				handled.add(message.what);
			}
		};
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(2);
		// idle runs both queued messages on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2), handled);
	}
}
