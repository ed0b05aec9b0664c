package com.melsadex.join.homed.mobile.widget.MP3player;

import java.util.List;

/**
 * Turns the text of a lyric file into its rows.
 */
public interface ILrcBuilder {
	public List<LrcRow> getLrcRows(String rawLrc);
}
