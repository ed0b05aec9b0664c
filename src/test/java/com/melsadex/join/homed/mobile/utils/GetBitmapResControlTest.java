/*
 * Checks that GetBitmapResControl reports a failed image fetch through onError with its fixed
 * message.
 */
package com.melsadex.join.homed.mobile.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;

import com.melsadex.join.homed.mobile.StubServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class GetBitmapResControlTest extends StubServerTest {

	/** An image address that cannot be fetched ends in onError. */
	@Test
	public void badAddress() throws Exception {
		// The callback runs later and in an anonymous class, so the message goes into an array
		// that waitFor polls.
		final String[] error = new String[1];
		new GetBitmapResControl(Robolectric.buildActivity(Activity.class).setup().get()).doGetBitmap("no address",
				new GetBitmapResControl.Callback<Bitmap>() {
					public void onSuccess(Bitmap result) {
					}

					public void onError(String msg) {
						error[0] = msg;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return error[0] != null;
			}
		});
		assertEquals("获取图片失败", error[0]);
	}
}
