/*
 * Shows a loading screen whose image spins in place for as long as the view is shown.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class HandleQrcodeFragment extends BaseFragment {
	ImageView mImageView;
	Animation mRotate;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.handlersms, container, false);
		mImageView = (ImageView) root.findViewById(R.id.qrcode_loading);		
		startRotation();
		return root;
	}
	
	public void startRotation() {
		// Going from 360 to 0 degrees turns it counterclockwise about its own centre. It makes one
		// full turn per second at constant speed and repeats Integer.MAX_VALUE times, which is
		// effectively without end.
		mRotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotate.setDuration(1000);
		mRotate.setRepeatCount(Integer.MAX_VALUE);
		mRotate.setInterpolator(new LinearInterpolator());
		mImageView.startAnimation(mRotate);
	}

}
