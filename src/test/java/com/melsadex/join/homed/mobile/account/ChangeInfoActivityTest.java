/*
 * Exercises ChangeInfoActivity, whose form is chosen by the int "type" extra, with an optional
 * "data" bundle of settings. These tests use type 0 for the nickname, 1 for the phone bind, 2 for
 * the password, 5 for a form that needs a user name, 6 and 9 for text pages, 7 for feedback, 8 for
 * help, 10 for the domain and 11 for the theme. Results are checked on the server through get, in
 * the "set" preferences, in static Config fields and in the dbHelper image table. The feedback
 * test also walks through AlbumActivity by hand: it pauses the form, answers the album's picker
 * with two cache files, then restarts the form.
 */
package com.melsadex.join.homed.mobile.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.MainActivityTest;
import com.melsadex.join.homed.mobile.MySetActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.photo.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Tests for the settings and account forms, run against the stub server from StubServerTest.
 */
public class ChangeInfoActivityTest extends StubServerTest {

	static ChangeInfoActivity open(int type, Bundle data) {
		// The form type travels as the int extra "type".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("type", type);
		// A null bundle adds no "data" extra at all.
		if (data != null) {
			intent.putExtra("data", data);
		}
		return Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks a verify code for 13800138000, types the one the stand-in sent and taps 确认绑定. */
	static void bind(ChangeInfoActivity a) throws Exception {
		type(a, R.id.phonenumber, "13800138000");
		a.findViewById(R.id.send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The server records the code sent to the number. The wait ends once that record
				// holds a quoted string of digits.
				return get("stub/sms?account=13800138000").matches(".*\"code\":\"\\d+\".*");
			}
		});
		// The capture group keeps only the digits, so a record with "code":"4821" types 4821.
		type(a, R.id.verifycode, get("stub/sms?account=13800138000").replaceAll(".*\"code\":\"(\\d+)\".*", "$1"));
		a.findViewById(R.id.bind).performClick();
	}

	static void waitForFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isFinishing turns true once the form calls finish, which the forms here do after
				// a successful save.
				return a.isFinishing();
			}
		});
	}

	/** The nickname and the password are changed through their forms. */
	@Test
	public void changeNicknameAndPassword() throws Exception {
		logIn("member");
		Bundle own = new Bundle();
		// The "member" flag is set to false in the data bundle.
		own.putBoolean("member", false);
		ChangeInfoActivity a = open(0, own);
		type(a, R.id.input1, "小明");
		a.findViewById(R.id.change_ok).performClick();
		waitForFinish(a);
		// The new nickname must show up in the user info that MyCenterActivityTest.info returns.
		assertTrue(MyCenterActivityTest.info().contains("小明"));

		ChangeInfoActivity b = open(2, null);
		type(b, R.id.input1, "123456");
		type(b, R.id.input2, "654321");
		type(b, R.id.input3, "654320");
		b.findViewById(R.id.change_ok).performClick();
		// The third field differs from the second, so the form refuses with a toast and stays
		// open.
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(b, R.id.input3, "654321");
		b.findViewById(R.id.change_ok).performClick();
		waitForFinish(b);
		// The new password is checked by logging in on the server directly with its MD5 digest; a
		// "ret" of 0 means it was accepted.
		assertTrue(get("account/login?accounttype=2&account=member&isforce=1&devicetype=3&deviceno=x&pwd="
				+ com.melsadex.join.homed.helper.OperationUtils.getMD5("654321")).contains("\"ret\":0"));
	}

	/** A verify code is asked for a valid number and binds it. */
	@Test
	public void bindPhone() throws Exception {
		logIn("admin");
		Bundle data = new Bundle();
		// The bundle marks the account as not yet bound, with "0" as its current number.
		data.putBoolean("bind", false);
		data.putString("number", "0");
		final ChangeInfoActivity a = open(1, data);
		bind(a);
		waitForFinish(a);
		assertTrue(MyCenterActivityTest.info().contains("13800138000"));
	}

	/** The bind's reply, come after the user left the screen, is dropped. */
	@Test
	public void bindReplyAfterLeaving() throws Exception {
		logIn("admin");
		Bundle data = new Bundle();
		data.putBoolean("bind", false);
		data.putString("number", "0");
		ActivityController<ChangeInfoActivity> form = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("type", 1).putExtra("data", data)).setup();
		ChangeInfoActivity a = form.get();
		bind(a);
		// The form is torn down right after the tap, before the bind's reply can arrive.
		form.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return MyCenterActivityTest.info().contains("13800138000");
			}
		});
		// The short sleep and step give the late reply time to reach the destroyed form. The test
		// passes as long as nothing throws.
		Thread.sleep(200);
		step();
	}

	/** A picked swatch is saved by "完成" and colours the title bars. */
	@Test
	public void chooseTheme() throws Exception {
		ChangeInfoActivity a = open(11, null);
		step();
		View pager = a.findViewById(R.id.theme_viewpager);
		// A swatch other than the current theme is chosen: if the current theme is 1, swatch 2 is
		// picked, otherwise swatch 1.
		int pick = Config.currentTheme == 1 ? 2 : 1;
		((View) pager.findViewWithTag(pick).getParent()).findViewById(R.id.color).performClick();
		a.findViewById(R.id.title_right).performClick();
		assertTrue(a.isFinishing());
		// The choice is saved as "current_theme" in the "set" preferences; -1 would mean that
		// nothing was saved.
		assertEquals(pick, a.getSharedPreferences("set", Context.MODE_PRIVATE).getInt("current_theme", -1));
		// screens created afterwards draw their title bars in the chosen colour
		int color = a.getResources().getColor(Config.currentThemeColorId);
		assertEquals(a.getResources().getColor(pick == 1 ? R.color.homed_theme1 : R.color.homed_theme2), color);
		// A freshly built screen must already use the new colour in the bar that holds its back
		// button.
		View title = (View) Robolectric.buildActivity(MyCenterActivity.class).setup().get().findViewById(R.id.title_back).getParent();
		assertEquals(color, ((ColorDrawable) title.getBackground()).getColor());
		// The same colour fills the first child of the main screen's 排行榜 tab.
		View tab = MainActivityTest.tab(MainActivityTest.main(), 1, "排行榜");
		assertEquals(color, ((ColorDrawable) ((ViewGroup) tab).getChildAt(0).getBackground()).getColor());
	}

	/** The agreement and about pages. */
	@Test
	public void openInfoPages() {
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.service_agreement),
				((TextView) open(6, null).findViewById(R.id.change_text)).getText().toString());
		// Type 9 shows the version string inside a longer text.
		assertTrue(((TextView) open(9, null).findViewById(R.id.change_text)).getText().toString().contains("版本：v1.0"));
	}

	/** The password unlocks the domain, which is checked and saved. */
	@Test
	public void setDomain() {
		ChangeInfoActivity a = open(10, null);
		type(a, R.id.input_pwd, "123");
		a.findViewById(R.id.check_pwd).performClick();
		// A wrong password is answered in a tip dialog.
		assertEquals("密码错误", dialogText(a, "tipDialog"));
		type(a, R.id.input_pwd, "YOUR_PASSWORD");
		a.findViewById(R.id.check_pwd).performClick();
		// The right password reveals the domain panel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.hold_domain).getVisibility());
		type(a, R.id.input_domain, "tv.example.org");
		a.findViewById(R.id.check_domain).performClick();
		// The bare domain is expanded into the HTTP server address with a "slave." prefix, and
		// into a websocket address with an "access." prefix, a port and a path, which is saved as
		// "ws_url".
		assertEquals("http://slave.tv.example.org/", Config.SERVER_SLAVE);
		assertEquals("ws://access.tv.example.org:12698/chat", a.getSharedPreferences("set", Context.MODE_PRIVATE).getString("ws_url", null));
	}

	/** Feedback needs a login and text; pictures picked in the gallery show on the form, with the draft, and are sent. */
	@Test
	public void sendFeedback() throws Exception {
		// islogin is set to 0 so that the form first sees a logged-out user.
		Config.islogin = 0;
		ActivityController<ChangeInfoActivity> form = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("type", 7)).setup();
		final ChangeInfoActivity a = form.get();
		a.findViewById(R.id.submit).performClick();
		assertEquals("登录后才能使用此功能，请先登录！", dialogText(a, "tipDialog"));
		// The old tip dialog is removed at once, so the next dialogText call reads the new message
		// under the same tag.
		a.getSupportFragmentManager().findFragmentByTag("tipDialog").getFragmentManager().beginTransaction()
				.remove(a.getSupportFragmentManager().findFragmentByTag("tipDialog")).commitNow();
		logIn("admin");
		a.findViewById(R.id.submit).performClick();
		assertEquals("意见内容不能为空，请重新输入！", dialogText(a, "tipDialog"));

		type(a, R.id.input_feedback, "很好用");
		type(a, R.id.input_mail, "a@b.cn");
		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The first grid cell opens the album; the album's intent is taken from the shadow and
		// built by hand.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent album = shadowOf(a).getNextStartedActivity();
		// Pausing and stopping the form mimics leaving it for the album.
		form.pause().stop();
		AlbumActivity pickIn = Robolectric.buildActivity(AlbumActivity.class, album).setup().get();
		ClipData clip = null;
		// Two small files are written to the cache. The first creates the ClipData with an empty
		// label, and the second is added as an extra item.
		for (String name : new String[] { "photo1.png", "photo2.png" }) {
			File picture = new File(a.getCacheDir(), name);
			FileOutputStream out = new FileOutputStream(picture);
			out.write(new byte[] { 1, 2, 3 });
			out.close();
			if (clip == null) {
				clip = ClipData.newRawUri("", Uri.fromFile(picture));
			} else {
				clip.addItem(new ClipData.Item(Uri.fromFile(picture)));
			}
		}
		Intent picked = new Intent();
		picked.setClipData(clip);
		// The album is given a successful result for the picker it started itself, with both files
		// in the ClipData.
		shadowOf(pickIn).receiveResult(shadowOf(pickIn).getNextStartedActivity(), Activity.RESULT_OK, picked);
		assertTrue(pickIn.isFinishing());
		// Restarting the form brings it back as if the album had closed. The draft text must
		// survive this, and the grid must show the picked files.
		form.restart().resume();
		step();

		assertEquals("很好用", ((EditText) a.findViewById(R.id.input_feedback)).getText().toString());
		assertEquals("a@b.cn", ((EditText) a.findViewById(R.id.input_mail)).getText().toString());
		grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// The grid holds one cell more than there are pictures: two pictures give 3 cells, and one
		// picture in the next test gives 2.
		assertEquals(3, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		// Tapping a picture opens it in ImageBrowsePopupWindow, not in the album.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ImageBrowsePopupWindow);
		a.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "反馈成功，您的意见我们将尽快处理！".equals(dialogText(a, "tipDialog"));
			}
		});
		// After a successful send, the stored picture list is emptied.
		assertEquals(0, dbHelper.getInstance(a).getImageCount());
	}

	/** Pictures stored while the feedback form was paused show when it resumes. */
	@Test
	public void feedbackShowsPicturesOnResume() {
		ActivityController<ChangeInfoActivity> form = Robolectric.buildActivity(ChangeInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("type", 7)).setup();
		// The picture path goes straight into the database while the form is open.
		dbHelper.getInstance(form.get()).insertImage(new File(form.get().getCacheDir(), "photo1.png").getPath());
		// The pause-resume cycle is what makes the form read the database again.
		form.pause().resume();
		GridView grid = (GridView) form.get().findViewById(R.id.noScrollgridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Building the first cell must not throw for the stored path.
		grid.getAdapter().getView(0, null, grid);
	}

	/** A help question opens its answer. */
	@Test
	public void readHelp() {
		ChangeInfoActivity a = open(8, null);
		ListView list = (ListView) a.findViewById(R.id.helpuse_listview);
		// Question 1 opens MySetActivity, which is built here from the intent the list started.
		list.performItemClick(null, 1, 1);
		MySetActivity answer = Robolectric.buildActivity(MySetActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(a.getResources().getStringArray(R.array.help_answers)[1],
				((TextView) answer.findViewById(R.id.help_answer)).getText().toString());
	}

	/** Rules: which numbers may ask for a code, and forms refuse empty fields. */
	@Test
	public void formRules() {
		// isMobileNo accepts 15912345678. It rejects a 154 prefix, a ten-digit number and a 181
		// prefix.
		assertTrue(PhoneBindFragment.isMobileNo("15912345678"));
		assertTrue(!PhoneBindFragment.isMobileNo("15412345678") && !PhoneBindFragment.isMobileNo("1381234567") && !PhoneBindFragment.isMobileNo("18112345678"));
		ChangeInfoActivity a = open(5, null);
		a.findViewById(R.id.change_ok).performClick();
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		// The form stays open after refusing the empty name.
		assertTrue(!a.isFinishing());
	}
}
