package com.melsadex.join.homed.mobile.widget.MP3player;

/**
 * One lyric line: the time it starts, in milliseconds, and its text.
 */
public class LrcRow implements Comparable<LrcRow> {
	public long time;
	public String content;

	public LrcRow(long time, String content) {
		this.time = time;
		this.content = content;
	}

	@Override
	public int compareTo(LrcRow another) {
		return time < another.time ? -1 : (time == another.time ? 0 : 1);
	}
}
