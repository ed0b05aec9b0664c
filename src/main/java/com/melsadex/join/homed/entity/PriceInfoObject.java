/*
 * Maps the price-info reply into PriceTargetItem entries, each a target id with an int target
 * type.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Reply of "feemanager/ordermanager/get_price_info": what a programme can be bought as.
 */
public class PriceInfoObject {

	/**
	 * Null when the reply has no target_list key.
	 */
	@Expose
	private List<PriceTargetItem> target_list;

	public List<PriceTargetItem> getTarget_list() {
		return target_list;
	}

	public static class PriceTargetItem {
		@Expose
		private String target_id;
		@Expose
		private int target_type;

		public String getTarget_id() {
			return target_id;
		}

		public int getTarget_type() {
			return target_type;
		}
	}
}
