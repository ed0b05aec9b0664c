/*
 * Sets up the back arrow and looks up the type named by the intent in MobileApplication's type
 * tree for the title. It then puts a fresh ChannelListFragment in the fragment_channeltype
 * container.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * The live-channel list, opened for the type id in "label" (101): ChannelListFragment under a
 * title bar that carries the type's name.
 */
public class ChannelTypeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeltype);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Without a label extra the lookup uses 101; an unknown id gives null, and the layout's
		// own title stays.
		TypeListObject.TypeChildren type = MobileApplication.getTypeChildren(getIntent().getIntExtra("label", 101));
		if (type != null) {
			((TextView) findViewById(R.id.title_text)).setText(type.getName());
		}
		// replace, not add, so a fragment the system restored into the container is swapped out
		// instead of stacked under a new one.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, new ChannelListFragment()).commit();
	}
}
