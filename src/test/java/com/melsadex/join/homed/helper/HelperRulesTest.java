package com.melsadex.join.homed.helper;

import static org.junit.Assert.assertEquals;

import com.melsadex.join.homed.mobile.widget.MP3player.DefaultLrcBuilder;

import org.junit.Test;

import java.util.TimeZone;

public class HelperRulesTest {

	/** The server compares passwords as lower-case hex MD5, leading zeros kept. */
	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", OperationUtils.getMD5("123456"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", OperationUtils.getMD5("a"));
	}

	/** Lyric tags, play URL times and the day windows of the EPG requests. */
	@Test
	public void timeFormats() {
		assertEquals("01:23.45", TimeHelper.getmssFromMSecond(83456));
		assertEquals("61:05.00", TimeHelper.getmssFromMSecond(3665000));
		// The music player writes lyric lines with this tag and reads them back as rows.
		assertEquals(83450, new DefaultLrcBuilder().getLrcRows("[" + TimeHelper.getmssFromMSecond(83456) + "]词").get(0).time);
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("20170714024000", TimeHelper.getDateTime_d(1500000000L));
			long today = TimeHelper.getDayStartTime(0);
			assertEquals(0, today % 86400);
			assertEquals(today - 86400, TimeHelper.getDayStartTime(-1));
			assertEquals(today / 86400, TimeHelper.getUTCtime() / 86400);
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
