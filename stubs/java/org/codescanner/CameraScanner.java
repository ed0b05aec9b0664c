// A plain stand-in for the phone's camera and its QR-code decoder, not the real thing: it opens
// no camera and decodes no image. The text of the code in front of the camera is what the run
// puts under the key "code" of this stand-in's own SharedPreferences "camera_stand_in"; start()
// hands it over, posted on the main thread. With no text set, no code is in front of the camera
// and nothing is delivered.
package org.codescanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class CameraScanner {
	public interface Callback {
		void onDecoded(String text);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable pending;

	public CameraScanner(Context context) {
		this.context = context;
	}

	/** Looks for a code and hands its text to the callback once, on the main thread. */
	public void start(final Callback callback) {
		stop();
		final String text = context.getSharedPreferences("camera_stand_in", Context.MODE_PRIVATE).getString("code", null);
		if (text == null) {
			return;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				callback.onDecoded(text);
			}
		};
		handler.post(pending);
	}

	/** Stops looking; a code not yet handed over is dropped. */
	public void stop() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
	}
}
