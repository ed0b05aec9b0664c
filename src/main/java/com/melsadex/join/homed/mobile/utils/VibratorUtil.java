/*
 * Wraps the system Vibrator for a one-shot 50 ms buzz, a patterned vibration and cancellation,
 * each doing nothing when the service is missing.
 */
package com.melsadex.join.homed.mobile.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
	Context context;
	Vibrator vibrator;
	final long DEFAULT = 50;
	
	public VibratorUtil(Context c){
		this.context = c;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void start() {
		if(vibrator!=null) {
			vibrator.vibrate(DEFAULT);
		}
	}

	/**
	 * repeat is the index in pattern to loop from, or -1 to play it once.
	 */
	public void repeat(long[] pattern, int repeat) {
		if(vibrator!=null) {
			vibrator.vibrate(pattern,repeat);
		}
	}

	public void release() {
		if(vibrator!=null) {
			vibrator.cancel();
		}
	}
}
