/*
 * Shows one channel screen, chosen by the intent's "type" extra: an EPG fragment built from the
 * channel id and name, or an event list fragment built from the channel id and a definition value.
 * All intent extras are read before initView runs, because the title bar needs the channel name.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;

public class EpgActivity extends BasePageIndicatorActivity{
	public final static int EPG_LIST = 0;
	public final static int EVENT_LIST = 1;
	private int type = EPG_LIST;
	private String channel_id;
	private String channel_name;
	private int def = 0;

	private TextView back;
	private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channeltype);
		// Any type other than the two constants runs neither branch below, so no fragment is
		// placed in the container.
		type = getIntent().getIntExtra("type",EPG_LIST);
		channel_id = getIntent().getStringExtra("channel_id");
		channel_name = getIntent().getStringExtra("channel_name");
		// Used only by the event list fragment, and defaults to 0 when the extra is missing.
		def = getIntent().getIntExtra("channel_defination",0);
		initView();
		if(type == EPG_LIST){
			// replace removes any fragment already in the container, such as one restored after
			// the activity is recreated, so only one list is shown.
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EpgFragment.createFragment(channel_id, channel_name)).commit();		
		}else if(type == EVENT_LIST){
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_channeltype, EventListFragment.createFragment(channel_id, def)).commit();
		}

	}

	
	public void initView(){
		back = (TextView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		// A missing or empty name keeps the title text set in the layout.
		if(!TextUtils.isEmpty(channel_name)){
			title.setText(channel_name);
		}
		
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back icon behaves the same as the system back button.
				onBackPressed();
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
}
