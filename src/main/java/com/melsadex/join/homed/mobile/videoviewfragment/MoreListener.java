package com.melsadex.join.homed.mobile.videoviewfragment;

/**
 * Callbacks from the player's controls and side fragments to the player activity.
 */
public interface MoreListener {
	void onShareClick();

	void onRecommendClick();

	void onFavoriteClick();

	void onDetailClick();

	void onChannelSwitch(boolean isNext);

	void onNextClick();

	void onOfflineClick();

	/** Back to portrait. */
	void onScreenChanged();

	/** A null seriesid means the same series. */
	void onSeriesItemClick(String eventid, String seriesid);
}
