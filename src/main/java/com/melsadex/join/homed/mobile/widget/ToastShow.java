package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast for its owner: a new text replaces the one on screen instead of queueing behind it.
 */
public class ToastShow {
	private final Context context;
	private Toast toast;

	public ToastShow(Context context) {
		this.context = context.getApplicationContext();
	}

	public void toastShow(String text) {
		if (toast == null)
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		else
			toast.setText(text);
		toast.show();
	}
}
