package com.melsadex.join.homed.mobile.widget.Sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Reads the accelerometer and tells which way up the phone is held. The angle is 0 when upright,
 * 90 when turned a quarter clockwise (top to the right), 180 upside down and 270 when turned a
 * quarter anticlockwise (top to the left). A reading within 30 degrees of one of these is
 * reported on every event, so the listener sees repeats. Nothing is reported while the phone
 * lies nearly flat.
 */
public class OrientationSensorListener implements SensorEventListener {
	private ChangeOrintationLisenner listener;

	public OrientationSensorListener(ChangeOrintationLisenner listener) {
		this.listener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// Too flat: gravity lies mostly along the screen's normal.
		if ((x * x + y * y) * 4 < z * z) {
			return;
		}
		int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
		angle = (angle % 360 + 360) % 360;
		if (angle >= 330 || angle <= 30) {
			listener.on_PORTRAIT();
		} else if (angle >= 60 && angle <= 120) {
			listener.on_REVERSE_LANDSCAPE();
		} else if (angle >= 150 && angle <= 210) {
			listener.on_REVERSE_PORTRAIT();
		} else if (angle >= 240 && angle <= 300) {
			listener.on_LANDSCAPE();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
