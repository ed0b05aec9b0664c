package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "search/search_by_keyword".
 */
public class SearchListObject {

	@Expose
	private List<SearchProgItem> list;

	public List<SearchProgItem> getList() {
		return list;
	}

	/**
	 * A search hit has the fields of a program list item.
	 */
	public static class SearchProgItem extends ProgramListObject.ProgramListItem {
	}
}
