/*
 * Tests program browsing in ProgramActivity and its VideoFragment, and holds helpers the other
 * media tests share. loadTypes fills MobileApplication.sApp.root with the type tree from the
 * server. started takes the next started activity recorded on the application, and shown returns
 * the fragment now in fragment_program. waitForCount keeps scrolling the list near its end until
 * the adapter holds the wanted number of items, which drives paged loading.
 */
package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.widget.HorizontalListView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.StubServerTest;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

public class VideoFragmentTest extends StubServerTest {

	/** The type tree, loaded as the splash screen loads it (without 应用). */
	static void loadTypes() {
		// Fetched synchronously, so root is set before any activity is built.
		String json = JSONApiHelper.syncCallJSONAPI(RuntimeEnvironment.getApplication(), Config.SERVER_SLAVE + "homed/programtype/get_list?label=0", null);
		TypeListObject.TypeChildren root = new Gson().fromJson(json, TypeListObject.class).getType_list().get(0);
		// Walked from the end so a removal does not shift children still to be checked; every
		// child with the application type id is removed, not just the first.
		for (int i = root.getChildren().size() - 1; i >= 0; i--) {
			if (root.getChildren().get(i).getId() == Config.TYPE_APPLICATION) {
				root.getChildren().remove(i);
			}
		}
		MobileApplication.sApp.root = root;
	}

	/** The activity that the screen started last. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static VideoFragment shown(FragmentActivity a) {
		step();
		return (VideoFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_program);
	}

	static void waitForCount(final VideoFragment f, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// While items are missing, selecting the second-to-last row scrolls near the end
				// so more are loaded; with 24 wanted, each poll nudges again until 24 are there.
				if (f.pAdapter != null && f.pAdapter.getCount() < count) {
					f.mListView.setSelection(f.mListView.getCount() - 2);
				}
				// Equality rather than at least, so a count past the target keeps the wait going.
				return f.pAdapter != null && f.pAdapter.getCount() == count;
			}
		});
	}

	/** Page by page through 全部, into 电影 by its label, open a film and come back to its play count, back by the breadcrumb. */
	@Test
	public void browseCategory() throws Exception {
		loadTypes();
		// type 0 and label 100 open 全部, which reaches 24 items after paging.
		ProgramActivity a = Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("type", 0).putExtra("label", 100)).setup().get();
		VideoFragment all = shown(a);
		waitForCount(all, 24);
		// 7 labels (频道 and 回看 left out) in rows of 4 and 3
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.labelView);
		assertEquals(2, rows.getChildCount());
		// The first label in the first row is 电影.
		TextView films = (TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
		assertEquals("电影", films.getText().toString());
		films.performClick();
		VideoFragment film = shown(a);
		waitForCount(film, 4);
		// Clicking a fresh view of item 0 opens the movie player with type 98 and the item's
		// series id.
		film.pAdapter.getView(0, null, film.mListView).performClick();
		Intent open = started();
		assertEquals("com.melsadex.join.homed.mobile.VideoView_Movie", open.getComponent().getClassName());
		assertEquals(98, open.getIntExtra("type", 0));
		assertEquals(film.pAdapter.getItem(0).getSeries_id(), open.getStringExtra("series_id"));
		// back from the player, the row asks for its play count again
		final String times = film.pAdapter.getItem(0).getTimes() + "次";
		final TextView count = (TextView) film.pAdapter.getView(0, null, film.mListView).findViewById(R.id.play_times);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().equals(times);
			}
		});

		HorizontalListView crumbs = (HorizontalListView) a.findViewById(R.id.title2_list);
		assertEquals(2, crumbs.getAdapter().getCount());
		assertEquals("电影", crumbs.getAdapter().getItem(1));
		// Clicking breadcrumb position 1 must show the fragment whose type id is 100.
		crumbs.performItemClick(null, 1, 1);
		assertEquals(100, shown(a).mTypeTreeItem.getId());
	}

	/** A row drawn in the view that a news row leaves shows its score and play count. */
	@Test
	public void rowAfterNews() throws Exception {
		loadTypes();
		VideoFragment all = shown(Robolectric.buildActivity(ProgramActivity.class, new Intent().putExtra("type", 0).putExtra("label", 100)).setup().get());
		waitForCount(all, 24);
		// The loop keeps the last index of each kind; both must occur among the 24 or an index
		// stays -1.
		int news = -1, other = -1;
		for (int i = 0; i < 24; i++) {
			if (all.pAdapter.getItem(i).getType() == 8) {
				news = i;
			} else {
				other = i;
			}
		}
		// The type-8 row's view is passed as convertView, so the other row is drawn in a reused
		// view and must show score and play_times again.
		View row = all.pAdapter.getView(other, all.pAdapter.getView(news, null, all.mListView), all.mListView);
		assertEquals(View.VISIBLE, row.findViewById(R.id.score).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.play_times).getVisibility());
	}
}
