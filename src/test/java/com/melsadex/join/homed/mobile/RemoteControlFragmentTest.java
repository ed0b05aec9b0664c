/*
 * Tests the remote control screen of ProgramActivity opened with type 1. Each button click must
 * reach the box that the server records under stub/box, as key values and in order. The remote
 * helper logs in, connects WebSocketManager and waits for the server to list a device_type 3
 * before building the activity. received turns the server's record into a list string that tests
 * compare with the keys they sent.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.message.WebSocketManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class RemoteControlFragmentTest extends StubServerTest {

	/** The key values that the stand-in box received, in order. */
	static String received() throws Exception {
		List<Integer> keys = new ArrayList<Integer>();
		// Keeps only each entry's keyvalue from the received array, giving text such as [512]
		// after one home press.
		for (JsonElement f : JsonParser.parseString(get("stub/box")).getAsJsonObject().getAsJsonArray("received")) {
			keys.add(f.getAsJsonObject().get("keyvalue").getAsInt());
		}
		return keys.toString();
	}

	/** Logs in and connects the message socket, as the main screen does, then opens the remote. */
	static ProgramActivity remote(String user) throws Exception {
		logIn(user);
		WebSocketManager.getInstance(RuntimeEnvironment.getApplication()).connect();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the user's device list until an entry with device_type 3 appears; only
				// then is the remote built.
				return get("account/device/get_list?accesstoken=" + Config.access_token).contains("\"device_type\":3");
			}
		});
		return Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("type", 1)).setup().get();
	}

	/** Each key reaches the box; the back key leaves; with no box online the phone says so. */
	@Test
	public void remoteControl() throws Exception {
		ProgramActivity a = remote("admin");
		int[] ids = { R.id.rcontrol_home, R.id.rcontrol_power, R.id.rcontrol_menu, R.id.rcontrol_return,
				R.id.button00, R.id.button01, R.id.button02, R.id.button03, R.id.button04, R.id.button05, R.id.button06,
				R.id.button07, R.id.button08, R.id.button09, R.id.button_top, R.id.button_bottom, R.id.button_left,
				R.id.button_right, R.id.button_center };
		// keys lines up with ids index for index, 19 entries each, so a mismatch shifts every
		// later comparison.
		Integer[] keys = { 0x200, 0x102, 0x201, 0x154, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 1, 2, 3, 4, 0xD };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// After the click at index i the box must hold exactly the first i+1 keys, so a lost,
			// doubled or reordered key fails at that click.
			final String sent = Arrays.asList(keys).subList(0, i + 1).toString();
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return sent.equals(received());
				}
			});
		}
		a.findViewById(R.id.rcontrol_back).performClick();
		assertTrue(a.isFinishing());

		// a new user's home has no box
		get("account/user/register?username=solo&pwd=e10adc3949ba59abbe56e057f20f883e");
		remote("solo").findViewById(R.id.rcontrol_home).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "盒子不在线".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The record still holds only the 19 keys sent as admin, so solo's press reached no box.
		assertEquals(Arrays.asList(keys).toString(), received());
	}

	/** Turning the phone builds the screen anew, and the remote still sends. */
	@Test
	public void remoteRecreated() throws Exception {
		Bundle saved = new Bundle();
		// An activity built from the remote's intent saves its state into saved, and a second one
		// is set up from that bundle, as a rebuilt screen would be.
		Robolectric.buildActivity(ProgramActivity.class, remote("admin").getIntent()).setup().saveInstanceState(saved);
		Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("type", 1)).setup(saved).get()
				.findViewById(R.id.rcontrol_home).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// [512] is the home key 0x200 alone, so this single press reached the box once.
				return "[512]".equals(received());
			}
		});
	}
}
