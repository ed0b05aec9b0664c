/*
 * Hosts one fragment chosen by the launching intent's "type" extra. For program video with a
 * nonzero "label", it shows a VideoFragment built from that label's type children. For remote
 * control, it shows a RemoteControlFragment. Label 0, or any other type, leaves the container
 * empty. A back press clears the shared static selectedID.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemoteControlFragment;
import com.melsadex.join.mobile.application.MobileApplication;

public class ProgramActivity extends BaseActivity{
	
	public static String TAG = ProgramActivity.class.getSimpleName();
	public static final int PROGRAM_VIDEO = 0;
	public static final int REMOTE_CONTROL = 1;
	/**
	 * Static, so it is shared across instances; onBackPressed resets it to "".
	 */
	public static String selectedID = "";
	private int type=PROGRAM_VIDEO;
	private int label = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);
		type = getIntent().getIntExtra("type", PROGRAM_VIDEO);
		label = getIntent().getIntExtra("label", 0);
		switch (type) {
		case PROGRAM_VIDEO:
			// Label 0 (also the default when the extra is absent) adds no fragment.
			switch (label) {
			case 0:
				break;
			default:
				VideoFragment fragment = VideoFragment.createFragment(MobileApplication.getTypeChildren(label));
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, fragment).commit();
				break;
			}
			
			break;
			
		case REMOTE_CONTROL:
			RemoteControlFragment control = new RemoteControlFragment(this);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_program, control).commit();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Reset after the back navigation so the next launch starts with no selection.
		selectedID = "";
	}
}
