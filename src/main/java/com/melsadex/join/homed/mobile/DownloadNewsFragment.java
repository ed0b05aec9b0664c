package com.melsadex.join.homed.mobile;

/**
 * Picks the programmes of a news-like look-back series to cache: as DownloadMovieFragment, one row
 * a programme, labelled with its full date.
 */
public class DownloadNewsFragment extends DownloadMovieFragment {

	public static DownloadNewsFragment createFragment(String seriesId) {
		return init(new DownloadNewsFragment(), DownloadActivity.DOWNLOAD_NEWS, seriesId);
	}
}
