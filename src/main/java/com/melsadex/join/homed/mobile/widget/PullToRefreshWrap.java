/*
 * Lets a list be pulled down from its top to ask for a refresh. setContent has to run first, since
 * it creates the status line that every height change writes to. onInterceptTouchEvent takes over
 * a gesture only when it moves down past the touch slop while the list is at its top. onTouchEvent
 * then sizes the status line to follow the finger. The refreshing flag stops further pulls until
 * onRefreshCompleteCurrent clears it.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Wraps a list so that pulling it down from its top asks for a refresh. A status line between the
 * optional header and the list grows with the pull; letting go past its full height calls the
 * listener and keeps the line up until onRefreshCompleteCurrent.
 */
public class PullToRefreshWrap extends LinearLayout {
	private ListView content;
	private TextView status;
	private OnRefreshListener listener;
	private int threshold;
	private int touchSlop;
	private float downY;
	private boolean pulling;
	private boolean refreshing;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshWrap(Context context) {
		this(context, null);
	}

	public PullToRefreshWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 50 dp in pixels, so at density 2 the line must reach 100 px before a release refreshes.
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View header, ListView content) {
		removeAllViews();
		if (header != null) {
			addView(header);
		}
		status = new TextView(getContext());
		status.setGravity(Gravity.CENTER);
		// Zero height keeps the status line hidden until a pull sizes it.
		addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		this.content = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends the refresh that is running and hides the status line.
	 */
	public void onRefreshCompleteCurrent() {
		refreshing = false;
		setStatusHeight(0);
	}

	private void setStatusHeight(int height) {
		status.getLayoutParams().height = height;
		status.setText(refreshing ? "正在刷新..." : height >= threshold ? "松开刷新" : "下拉刷新");
		status.requestLayout();
	}

	private boolean atTop() {
		// An empty list counts as at the top; otherwise the first item must be the first child and
		// must not be scrolled above the padding.
		return content.getChildCount() == 0 || (content.getFirstVisiblePosition() == 0
				&& content.getChildAt(0).getTop() >= content.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a refresh runs, every gesture is left to the list.
		if (content == null || refreshing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop && atTop()) {
			pulling = true;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		// Half the finger's travel, so a 240 px drag gives a 120 px line; moving back above the
		// start point gives 0.
		int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setStatusHeight(pull);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A cancelled gesture never refreshes, however far it was pulled.
			if (pull >= threshold && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				// Holds the line at exactly the threshold height, showing the refreshing text
				// until the refresh ends.
				setStatusHeight(threshold);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setStatusHeight(0);
			}
			break;
		}
		return true;
	}
}
