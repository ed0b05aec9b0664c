package com.melsadex.join.homed.mobile.widget.MP3player;

import java.util.List;

/**
 * A view that shows lyric rows and follows the playing time.
 */
public interface ILrcView {

	/**
	 * Called when the user drags the lyrics to a row; newPosition is the row's index.
	 */
	public interface LrcViewListener {
		public void onLrcSeeked(int newPosition, LrcRow row);
	}

	public void setLrc(List<LrcRow> rows);
	public void seekLrc(int position, boolean cb);
	public void seekLrcToTime(long time);
	public void setListener(LrcViewListener listener);
}
