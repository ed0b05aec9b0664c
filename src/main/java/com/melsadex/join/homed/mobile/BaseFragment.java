package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melsadex.join.homed.mobile.widget.MessageDialog;

/** Base of the app's fragments, with the tip, log-in and no-network dialogs they show. */
public class BaseFragment extends Fragment {

	/** An empty view, for a fragment that has nothing to show yet. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public void showTip(String msg) {
		show(MessageDialog.getInstance(105, msg), "tipDialog");
	}

	public void showLoginDialog() {
		show(MessageDialog.getInstance(104), "loginDialog");
	}

	/** May be called off the main thread: the dialog is shown from the main thread. */
	public void showNoInternetDialog() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					showTip(getString(R.string.error_no_internet));
				}
			}
		});
	}

	private void show(MessageDialog dialog, String tag) {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			dialog.show(fm, tag);
		}
	}
}
