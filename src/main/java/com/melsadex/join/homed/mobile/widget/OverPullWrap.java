package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one of up to three pages at a time, in the order given (a null page is left out). Pulling
 * the page up past a fifth of the height brings in the next one, pulling it down the previous
 * one; taps still reach the page's buttons.
 */
public class OverPullWrap extends FrameLayout {
	private List<View> pages = new ArrayList<View>();
	private int current;
	private int touchSlop;
	private float downX;
	private float downY;
	private boolean pulling;

	public OverPullWrap(Context context) {
		this(context, null);
	}

	public OverPullWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View first, View second, View third) {
		removeAllViews();
		pages.clear();
		for (View page : new View[] { first, second, third }) {
			if (page != null) {
				pages.add(page);
				addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		show(0);
	}

	private void show(int index) {
		current = index;
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setTranslationY(0);
			pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = Math.abs(ev.getY() - downY);
			pulling = dy > touchSlop && dy > Math.abs(ev.getX() - downX);
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pages.isEmpty()) {
			return false;
		}
		float dy = (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			pages.get(current).setTranslationY(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int next = current;
			if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(dy) > getHeight() / 5) {
				next = dy < 0 ? current + 1 : current - 1;
			}
			show(Math.max(0, Math.min(pages.size() - 1, next)));
			break;
		}
		return true;
	}
}
