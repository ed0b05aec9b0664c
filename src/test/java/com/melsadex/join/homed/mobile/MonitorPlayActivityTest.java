/*
 * Drives MonitorPlayActivity under Robolectric with id 9001, first logged out and then as admin.
 * It checks that the screen finishes at once without a login, but stays open after one and starts
 * its video surface playing.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melsadex.join.mediaplayer.VideoSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class MonitorPlayActivityTest extends StubServerTest {

	private static MonitorPlayActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MonitorPlayActivity.class)
				.putExtra(MonitorPlayActivity.PARAM_ID, "9001");
		// setup runs the full start of the lifecycle, so a finish called while the screen is being
		// created already shows in isFinishing.
		return Robolectric.buildActivity(MonitorPlayActivity.class, intent).setup().get();
	}

	/** A camera plays its first demand URL full screen; logged out, the screen leaves at once. */
	@Test
	public void watchCamera() throws Exception {
		assertTrue(open().isFinishing());

		logIn("admin");
		MonitorPlayActivity a = open();
		final VideoSurface surface = (VideoSurface) a.findViewById(R.id.videoview_video);
		// Playback does not start within setup, so the check polls through waitFor instead of
		// asserting right away.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return surface.isPlaying();
			}
		});
		assertTrue(!a.isFinishing());
	}
}
