/*
 * Follows a programme reservation from the guide click to the alarms it books, then rings them and
 * checks the countdown dialog, the notification and the player launch at the end of the countdown.
 * Time moves only when the main looper is idled, so each second of the countdown is stepped on
 * purpose.
 */
package com.melsadex.join.mobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.media.EpgFragmentTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

public class AlarmReceiverTest extends StubServerTest {

	/** A reservation books the reminder; when it rings, a dialog counts down to the channel, and a notification opens it. */
	@Test
	public void remindReservation() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Push messages are switched on in the "set" preferences before the reservation is made.
		app.getSharedPreferences("set", 0).edit().putBoolean("pushmessage", true).commit();
		logIn("admin");
		// Helpers from EpgFragmentTest open channel 203's guide and return the list for day index
		// 3, and clicking its first event reserves it.
		ListView list = EpgFragmentTest.day(EpgFragmentTest.open("203", "体育频道"), 3);
		EventListItem event = (EventListItem) list.getAdapter().getItem(0);
		list.getAdapter().getView(0, null, list).performClick();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return alarms.getScheduledAlarms().size() == 2;
			}
		});
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		// Start time and Config.preOrderTime are in seconds and the alarm is in milliseconds; for
		// example, a start of 7200 with a lead of 60 gives 7,140,000.
		assertEquals((event.getStart_time() - Config.preOrderTime) * 1000, alarm.getTriggerAtMs());

		// Every booked alarm is fired, not only the first, before the dialog and notification are
		// checked.
		for (ShadowAlarmManager.ScheduledAlarm each : alarms.getScheduledAlarms()) {
			alarms.fireAlarm(each);
		}
		step();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("体育频道", ((TextView) dialog.findViewById(R.id.dialog_channel)).getText().toString());
		assertEquals("您预定的: " + event.getEvent_name() + " 即将播放，立即观看?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		// The notification with id 1 must open channel 203 when tapped.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("203", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("channelid"));

		// the countdown ticks once a second
		for (int second = 29; second >= 1; second--) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(second + "s", ((TextView) dialog.findViewById(R.id.dialog_time)).getText().toString());
		}
		// One more second closes the dialog and starts the player from the application context,
		// which is why the launch intent needs FLAG_ACTIVITY_NEW_TASK.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_TV", play.getComponent().getClassName());
		assertEquals("203", play.getStringExtra("channelid"));
		assertTrue((play.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
