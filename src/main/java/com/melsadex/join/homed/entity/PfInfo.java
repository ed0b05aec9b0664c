package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

/**
 * One entry of a channel's "pf_info" (present/following events); the first one is the event on
 * air.
 */
public class PfInfo {

	@Expose
	private String id;
	@Expose
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
