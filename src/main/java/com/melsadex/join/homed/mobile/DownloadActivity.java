/*
 * Hosts the download screen for one series, choosing a movie-style or news fragment by the
 * download type passed in the intent. The toolbar's right button opens a bottom wheel picker for
 * download quality. The chosen index is stored in the "set" preferences under download_rate.
 */
package com.melsadex.join.homed.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.WheelView;

import java.util.Arrays;

public class DownloadActivity extends BaseActivity{
	/**
	 * Comes from the intent extra in onCreate and falls back to DOWNLOAD_MOVIE when the extra is
	 * absent.
	 */
	private int downloadType = DOWNLOAD_MOVIE;
	public static final String DOWNLOAD_TYPE = "download_type";
	public static final int DOWNLOAD_MOVIE = 1;
	public static final int DOWNLOAD_VARIETY = 2;
	public static final int DOWNLOAD_TELEPLAY = 3;
	public static final int DOWNLOAD_NEWS = 4;
	
	/**
	 * Holds an index into the quality labels shown by the toolbar picker; 0 is the first label.
	 */
	public static final String PREFERENCE_DOWNLOAD_RATE = "download_rate";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	@Override
 	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		downloadType = getIntent().getIntExtra(DOWNLOAD_TYPE, DOWNLOAD_MOVIE);
		// The same "set" file that Config and the domain settings use.
		preferences = getSharedPreferences("set", Context.MODE_PRIVATE);
		editor = preferences.edit();
		setContentView(R.layout.activity_download);
		initUI();
	}
	
	private void initFragment(){
		// Movie, variety and teleplay types all share the movie fragment, which receives the type
		// itself; only news gets its own fragment.
		if(downloadType != DOWNLOAD_NEWS){
			// replace puts the fragment in the holder without adding to the back stack, so back
			// leaves the activity.
			getSupportFragmentManager().beginTransaction().replace(R.id.holder_fragment, 
					DownloadMovieFragment.createFragment(downloadType,getIntent().getStringExtra("series_id"))).commit();
		}else{
			getSupportFragmentManager().beginTransaction().replace(R.id.holder_fragment, 
					DownloadNewsFragment.createFragment(getIntent().getStringExtra("series_id"))).commit();
		}
	}
	
	private void initUI(){
		TextView back = (TextView) findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		back.setOnClickListener(mListener);
		((TextView) findViewById(R.id.toolbar_right)).setOnClickListener(mListener);
		initFragment();
	}
	
	/**
	 * Works for any integer preference: key names it, items are the labels and selection is the
	 * starting index.
	 */
	public void showDialog(final String key, final String[] items , int selection) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// show comes before setContentView because an AlertDialog builds its own content when
		// first shown, which would overwrite a layout set earlier.
		dialog.show();
		final Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		final TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
		
		wheelView.setItems(Arrays.asList(items));
		wheelView.setSelection(selection);
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Saves the wheel's index, not its label, so the label order in the caller must
				// stay stable for stored values to keep their meaning.
				editor.putInt(key, wheelView.getSelectedIndex());
				editor.commit();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel closes without saving, leaving the stored index unchanged.
				dialog.cancel();
			}
		});
	}
	
	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left:
				onBackPressed();
				break;
			case R.id.toolbar_right:
				// A missing preference opens the picker on index 0, the first label.
				int currentRate = preferences.getInt(PREFERENCE_DOWNLOAD_RATE, 0);
				showDialog(PREFERENCE_DOWNLOAD_RATE, new String[] { "超清", "高清", "标清", "流畅" },currentRate);
				break;
			default:
				break;
			}
		}
	};
}
