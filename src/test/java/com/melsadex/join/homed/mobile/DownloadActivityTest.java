/*
 * Drives DownloadActivity against the stub server. open builds the screen for a series and
 * download type, then polls until the grid has cells; cell reads one cell's label; task finds a
 * queued download by id in the DownloadTaskManager singleton. Each test logs in first, then checks
 * cell counts, labels, order, and the quality a picked episode is cached at.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.widget.WheelView;
import com.melsadex.join.homed.offline.DownloadTaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class DownloadActivityTest extends StubServerTest {

	private static GridView open(String seriesId, int downloadType) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadActivity.class)
				.putExtra("series_id", seriesId).putExtra(DownloadActivity.DOWNLOAD_TYPE, downloadType);
		DownloadActivity a = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
		final GridView grid = (GridView) a.findViewById(R.id.download_grid);
		// Polls until the adapter exists and holds at least one cell; an empty grid keeps this
		// waiting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
		return grid;
	}

	private static String cell(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid)).getText().toString();
	}

	/**
	 * Scans every task and returns null when none has this id, which the wait below treats as not
	 * yet queued.
	 */
	private static DownloadTaskManager.DownloadTask task(long id) {
		for (DownloadTaskManager.DownloadTask t : DownloadTaskManager.getInstance().getAllTasks()) {
			if (t.id == id) {
				return t;
			}
		}
		return null;
	}

	/** Choose 标清, pick the second episode of a series; it is cached at that quality. */
	@Test
	public void pickEpisodeAndQualityToCache() throws Exception {
		logIn("admin");
		// commit stores the flag synchronously, so it is in place before the screen is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("set", Context.MODE_PRIVATE).edit()
				.putBoolean("nonwifidown", true).commit();
		GridView grid = open("2001", DownloadActivity.DOWNLOAD_MOVIE);
		assertEquals(6, grid.getAdapter().getCount());

		grid.getRootView().findViewById(R.id.toolbar_right).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_view)).setSelection(2);
		dialog.findViewById(R.id.dialog_ok).performClick();

		// Position 1 is the second episode. Its task id, 2102, is what the wait looks up until the
		// task reaches status 2.
		grid.performItemClick(null, 1, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return task(2102) != null && task(2102).status == 2;
			}
		});
		assertTrue(task(2102).url.contains("rate=sd"));
		// After caching, the cell's text colour is opaque white, 0xFFFFFFFF.
		assertEquals(0xFFFFFFFF, ((TextView) grid.getAdapter().getView(1, null, grid)).getCurrentTextColor());
	}

	/** A film is one cell, labelled as the whole film. */
	@Test
	public void filmIsOneLabelledCell() throws Exception {
		logIn("admin");
		GridView grid = open("1001", DownloadActivity.DOWNLOAD_MOVIE);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("全片", cell(grid, 0));
	}

	/** A look-back series lists each recorded episode once, the dated ones newest first. */
	@Test
	public void lookBackEpisodesAreDatedNewestFirstAndUnique() throws Exception {
		logIn("admin");
		GridView grid = open("4002", DownloadActivity.DOWNLOAD_NEWS);
		assertTrue(grid.getAdapter().getCount() > 1);
		for (int i = 1; i < grid.getAdapter().getCount(); i++) {
			// A result above 0 for each neighbouring pair means labels strictly descend as
			// strings, so two equal labels also fail. One cell would pass this loop without any
			// comparison, which is why the count must exceed one.
			assertTrue(cell(grid, i - 1).compareTo(cell(grid, i)) > 0);
		}
	}
}
