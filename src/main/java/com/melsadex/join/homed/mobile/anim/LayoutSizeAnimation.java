package com.melsadex.join.homed.mobile.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class LayoutSizeAnimation extends Animation {
	View mView;
	int mStartWidth;
	int mStartHeight;
	int deltaWidth = 0;
	int deltaHeight = 0;

	/**
	 * Gradually changes a views size by changing its layouts width and height.
	 */
	public LayoutSizeAnimation(View view, int targetWidth, int targetHeight) {
		mView = view;
		// Start sizes are read here, so the view should already be laid out. Before layout both
		// read 0.
		mStartWidth = view.getWidth();
		mStartHeight = view.getHeight();
		
		// A negative target leaves that delta at 0, so the dimension stays at its start size. For
		// example, start width 200 with target -1 keeps the width at 200.
		if (targetWidth >= 0)
			deltaWidth = targetWidth - mStartWidth;
		if (targetHeight >= 0)
			deltaHeight = targetHeight - mStartHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
	
		// Figure out what size this animation step should be using
		// the current interpolated time index
		final ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.width = (int) (mStartWidth + deltaWidth * interpolatedTime);
		lp.height = (int) (mStartHeight + deltaHeight * interpolatedTime);
		mView.setLayoutParams(lp);
	}
	/**
	 * Puts back the size captured in the constructor, whatever step the animation reached.
	 */
	public void resumeSize()
	{
		final ViewGroup.LayoutParams lp = mView.getLayoutParams();
		lp.width = mStartWidth;
		lp.height = mStartHeight;
		mView.setLayoutParams(lp);
	}
}
