/*
 * Opens TypeSortActivity after MainActivityTest.main() and checks its grid of nine categories. A
 * click starts the category's screen with its id as "label". A long press, then a drop on cell 2,
 * moves category 101 there, so cell 0 then holds 104.
 */
package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.mobile.MainActivityTest.main;
import static com.melsadex.join.homed.mobile.MainActivityTest.started;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TypeSortActivityTest extends StubServerTest {

	private static void touch(GridView g, int action, View cell) {
		long t = SystemClock.uptimeMillis();
		// onTouchEvent is called on the grid directly, at 5 px inside the cell's top-left corner.
		g.onTouchEvent(MotionEvent.obtain(t, t, action, cell.getLeft() + 5, cell.getTop() + 5, 0));
	}

	/** Every category opens its screen; a long press drags one to another place for this visit. */
	@Test
	public void openAnyCategory() throws Exception {
		main();
		TypeSortActivity a = Robolectric.buildActivity(TypeSortActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.drag_grid_view);
		assertEquals(9, grid.getAdapter().getCount());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(101, started(ChannelTypeActivity.class).getIntExtra("label", 0));

		// The long-click listener is called directly to start the drag without waiting out a press
		// timeout.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		touch(grid, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(2));
		assertEquals(101, ((TypeChildren) grid.getAdapter().getItem(2)).getId());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(104, started(ProgramActivity.class).getIntExtra("label", 0));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		// Category 101, now at position 2, still opens ChannelTypeActivity.
		started(ChannelTypeActivity.class);
	}
}
