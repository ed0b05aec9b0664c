// A plain stand-in for the outside video renderer, not the real thing: the player type that its
// listeners are handed (VideoSurface is one), with the listeners that the players use.
package com.melsadex.join.mediaplayer;

public interface IMediaPlayer {
	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	/** what is 5225 with the HTTP status as extra when the stream's URL answers an error. */
	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}
}
