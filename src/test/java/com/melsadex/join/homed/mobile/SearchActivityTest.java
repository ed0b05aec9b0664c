package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.click;
import static com.melsadex.join.homed.mobile.MainActivityTest.find;
import static com.melsadex.join.homed.mobile.MainActivityTest.main;
import static com.melsadex.join.homed.mobile.MainActivityTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

public class SearchActivityTest extends StubServerTest {

	private SearchActivity a;
	private MainActivity m;

	/** The search remembers its screen in statics: each test starts at the input, as a fresh app would. */
	@Before
	public void openSearch() throws Exception {
		SearchActivity.currentFragment = SearchActivity.Fragment_Inputting;
		SearchActivity.key = null;
		m = main();
		a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		step();
	}

	private View search(String keyword) throws Exception {
		((EditText) a.findViewById(R.id.search_input)).setText(keyword);
		a.findViewById(R.id.search_button).performClick();
		step();
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder).getView();
	}

	private static void waitForRows(final View v, final int rows) throws Exception {
		final ListView list = (ListView) v.findViewById(R.id.search_listView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
			}
		});
	}

	/** Results with the keyword in red open their player; none shows the no-data view, without the filter. */
	@Test
	public void searchByKeyword() throws Exception {
		search("");
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof SearchInputFragment);
		View v = search("山");
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof SearchResultFragment);
		Spanned name = (Spanned) ((TextView) find(v, "山城往事")).getText();
		assertEquals(Color.RED, name.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
		click(v, "山城往事");
		Intent i = started(VideoView_Movie.class);
		assertEquals(98, i.getIntExtra("type", 0));
		assertEquals("1002", SearchActivity.selectedID);

		((AdapterView<?>) v.findViewById(R.id.title2_list)).performItemClick(null, 0, 0);
		step();
		v = search("没有这个节目");
		final View nodata = v.findViewById(R.id.view_nodata);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return nodata.getVisibility() == View.VISIBLE;
			}
		});
		View filter = v.findViewById(R.id.title2_right);
		assertEquals(View.INVISIBLE, filter.getVisibility());
		filter.performClick();
		assertEquals(View.GONE, v.findViewById(R.id.label_gridview).getVisibility());
	}

	/** The filter narrows to a child category; the breadcrumb goes up a level, and its first entry back to the input. */
	@Test
	public void narrowByCategory() throws Exception {
		View v = search("山");
		waitForRows(v, 2);
		v.findViewById(R.id.title2_right).performClick();
		AdapterView<?> labels = (AdapterView<?>) v.findViewById(R.id.label_gridview);
		assertEquals(View.VISIBLE, labels.getVisibility());
		assertEquals(10, labels.getAdapter().getCount());
		assertEquals("电影", labels.getAdapter().getItem(1));
		labels.performItemClick(null, 9, 9);
		labels.performItemClick(null, 1, 1);
		waitForRows(v, 1);
		AdapterView<?> crumbs = (AdapterView<?>) v.findViewById(R.id.title2_list);
		assertEquals(2, crumbs.getAdapter().getCount());
		crumbs.performItemClick(null, 1, 1);
		waitForRows(v, 2);
		crumbs.performItemClick(null, 0, 0);
		step();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_holder) instanceof SearchInputFragment);
	}

	/** A category without a children list opens no filter grid of its parent's names. */
	@Test
	public void noFilterGridWithoutChildren() throws Exception {
		View v = search("山");
		waitForRows(v, 2);
		Field children = TypeChildren.class.getDeclaredField("children");
		children.setAccessible(true);
		children.set(MobileApplication.getTypeChildren(104), null);
		v.findViewById(R.id.title2_right).performClick();
		AdapterView<?> labels = (AdapterView<?>) v.findViewById(R.id.label_gridview);
		labels.performItemClick(null, 1, 1);
		waitForRows(v, 1);
		assertEquals(View.GONE, labels.getVisibility());
		v.findViewById(R.id.title2_right).performClick();
		assertEquals(View.GONE, labels.getVisibility());
	}

	/** The input, with what is typed, stays as it is when the search is built anew. */
	@Test
	public void inputKeptWhenRebuilt() throws Exception {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class).setup();
		((EditText) c.get().findViewById(R.id.search_input)).setText("山城");
		Bundle saved = new Bundle();
		c.saveInstanceState(saved).pause().stop().destroy();
		a = Robolectric.buildActivity(SearchActivity.class).setup(saved).get();
		step();
		assertEquals("山城", ((EditText) a.findViewById(R.id.search_input)).getText().toString());
	}

	/** Results reopened before the type tree is loaded show an empty screen, without a crash. */
	@Test
	public void resultsWithoutTypeTree() throws Exception {
		// the home page builds its sections from the tree once its top list comes: that comes first
		final HomeRecommendFragment home = (HomeRecommendFragment) m.fragments.get(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.mAdapter != null;
			}
		});
		MobileApplication.sApp.root = null;
		SearchActivity.currentFragment = SearchActivity.Fragment_Result;
		SearchActivity.key = "山";
		Robolectric.buildActivity(SearchActivity.class).setup();
		step();
	}
}
