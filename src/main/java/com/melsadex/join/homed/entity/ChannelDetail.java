/*
 * Holds the channel playback reply: a result code, the token used to play the channel, and its
 * lock flag.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

/**
 * Reply of "media/channel/get_info".
 */
public class ChannelDetail {

	@Expose
	private int ret;
	@Expose
	private String play_token;
	@Expose
	private int is_lock;

	public int getRet() {
		return ret;
	}

	public String getPlay_token() {
		return play_token;
	}

	public int getIs_lock() {
		return is_lock;
	}
}
