/*
 * Holds the recommendation reply as a list of lists: the outer index is the position of the label
 * in the request, and the inner list holds that label's items. RecommendInfo combines program
 * fields with an event index and PfInfo entries. Its display helpers build the texts shown,
 * reusing EventDetail's episode formatting.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "recommend/get_top_recommend" and "recommend/get_recommend_by_id": one list of items
 * for each label asked for ("label=101|102|..."), in the order asked.
 */
public class RecommendData {

	/**
	 * For "label=101|102", index 0 is label 101's items and index 1 is label 102's.
	 */
	@Expose
	private List<List<RecommendInfo>> recommend_list;

	public List<List<RecommendInfo>> getRecommendList() {
		return recommend_list;
	}

	/**
	 * The items of the i-th label asked for.
	 */
	public List<RecommendInfo> getListByIndex(int i) {
		// Throws IndexOutOfBoundsException when i is not below the number of lists returned, and
		// NullPointerException when recommend_list was absent.
		return recommend_list.get(i);
	}

	public static class RecommendInfo {
		@Expose
		private String id;
		@Expose
		private String series_id;
		@Expose
		private String name;
		@Expose
		private String desc;
		@Expose
		private int score;
		@Expose
		private int type;
		@Expose
		private int definition;
		@Expose
		private int times;
		@Expose
		private String event_idx;
		@Expose
		private String series_idx;
		@Expose
		private PosterList poster_list;
		@Expose
		private List<PfInfo> pf_info;

		public String getId() {
			return id;
		}

		public String getSeries_id() {
			return series_id;
		}

		public String getName() {
			return name;
		}

		public String getDesc() {
			return desc;
		}

		/**
		 * In tenths: 85 is a score of 8.5.
		 */
		public int getScore() {
			return score;
		}

		public int getType() {
			return type;
		}

		public int getDefinition() {
			return definition;
		}

		public int getTimes() {
			return times;
		}

		public String getShowTimes() {
			// Appends 次 to the count, so times 12 gives "12次" and a missing times gives "0次".
			return times + "次";
		}

		public String getShowEvent_idx() {
			// Passes event_idx to EventDetail: "3" gives "第3集", "20160105" gives "20160105期", and
			// null or empty gives "".
			return EventDetail.showEvent_idx(event_idx);
		}

		public String getSeries_idx() {
			return series_idx;
		}

		public PosterList getPoster_list() {
			return poster_list;
		}

		public List<PfInfo> getPfInfoList() {
			return pf_info;
		}
	}
}
