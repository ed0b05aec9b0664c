package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The "poster_list" of an item: the poster URL of the first size asked for (sdsize, vodsize,
 * postersize ...) and, where two sizes are asked for ("90x90|142x172"), the URL of the second.
 * Serializable because favourite items travel in an Intent.
 */
public class PosterList implements Serializable {

	@Expose
	private String post_url;
	@Expose
	private String second_post_url;

	public String getPostUrl() {
		return post_url;
	}

	public String getSecondPostUrl() {
		return second_post_url;
	}
}
