/*
 * Checks two rules of the players directly: how VideoView_Movie and VideoView_TV build their play
 * URLs, and how VideoView_Movie nests comment replies. The URL test sets the playstyles
 * preference, starts playback through helpers from VideoViewMovieTest and VideoViewTVTest, and
 * reads the resulting URL's query. The comment test fills the activity's comment lists by hand and
 * calls its reply methods with no server involved.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.CommentListObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class PlayerRulesTest extends StubServerTest {

	/** Play URLs: the protocol follows the setting, the token and ids go along, a rate only when chosen. */
	@Test
	public void playUrlBuilding() throws Exception {
		// playstyles 1 is committed before either player opens; with it both URLs carry protocol
		// hls.
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putInt("playstyles", 1).commit();
		VideoView_Movie m = VideoViewMovieTest.play(VideoView_Movie.TYPE_MOVIE, "1001", null);
		Uri url = Uri.parse((String) VideoViewMovieTest.field(m, "playUrl"));
		assertEquals("demand", url.getQueryParameter("playtype"));
		assertEquals("hls", url.getQueryParameter("protocol"));
		assertEquals("1001", url.getQueryParameter("programid"));
		assertEquals(m.mVideo.getPlay_token(), url.getQueryParameter("playtoken"));
		// verifycode is Config.deviceid made into text by joining it with an empty string.
		assertEquals(Config.deviceid + "", url.getQueryParameter("verifycode"));
		// No rate was chosen, so the parameter must be absent, not just empty.
		assertFalse(url.getQueryParameterNames().contains("rate"));

		VideoView_TV tv = VideoViewTVTest.open("201");
		VideoViewTVTest.waitPlaying(tv, "live");
		url = Uri.parse(tv.playUrl);
		assertEquals("hls", url.getQueryParameter("protocol"));
		assertEquals("no", url.getQueryParameter("auth"));
		assertEquals(tv.playtoken, url.getQueryParameter("playtoken"));
		// The live URL must begin with channel 201's stream path and q=0 on SERVER_SLAVE.
		assertTrue(tv.playUrl.startsWith(Config.SERVER_SLAVE + "stream/201?q=0&"));
	}

	/** Replies: every comment whose quote names a comment is shown under it, as a reply to its author. */
	@Test
	public void commentNesting() {
		// Only create runs; the comment lists are filled by the test instead of loaded.
		VideoView_Movie m = Robolectric.buildActivity(VideoView_Movie.class).create().get();
		// Gson.fromJson parses leniently, so unquoted keys and single quotes are accepted. C3
		// quotes C2|C1 and so is a reply under both C1 and C2, while C2 quotes only C1.
		CommentListObject.CommentListItem[] c = new Gson().fromJson("[{comment_id:'C1',user_name:'a',quote_comment:''},"
				+ "{comment_id:'C2',user_name:'b',quote_comment:'C1',comment:'x'},"
				+ "{comment_id:'C3',user_name:'c',quote_comment:'C2|C1',comment:'y'}]",
				CommentListObject.CommentListItem[].class);
		m.commentListItems = Arrays.asList(c[0]);
		m.replyItems.addAll(Arrays.asList(c[1], c[2]));
		assertEquals(Arrays.asList(c[1], c[2]), m.getAllReply("C1"));
		assertEquals(Arrays.asList(c[2]), m.getAllReply("C2"));
		assertEquals(c[1], m.getCommentById("C2"));
		LinearLayout box = new LinearLayout(m);
		m.addViews(box, m.getAllReply("C1"));
		// The quoted comment's author follows 回复: C2 quotes C1, written by a, and C3 quotes C2,
		// written by b.
		assertEquals("回复 a ：x", ((TextView) box.getChildAt(0).findViewById(R.id.comment_read_content)).getText().toString());
		assertEquals("回复 b ：y", ((TextView) box.getChildAt(1).findViewById(R.id.comment_read_content)).getText().toString());
	}
}
