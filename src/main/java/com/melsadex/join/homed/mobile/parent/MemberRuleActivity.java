/*
 * One listener serves three views: the back arrow closes the page, and either rule row opens its
 * editor with the member's userid passed on unchanged.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;

/**
 * A member's parental rules (extras "userid" and "username"): the locked channels
 * (AddChannelActivity) and the allowed viewing periods (PeriodListActivity).
 */
public class MemberRuleActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_rule);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("username"));
		findViewById(R.id.rule_channel).setOnClickListener(this);
		findViewById(R.id.rule_period).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			onBackPressed();
			return;
		}
		// Since only rule_channel and rule_period reach this line, every click that is not
		// rule_channel opens PeriodListActivity.
		Intent intent = new Intent(this, v.getId() == R.id.rule_channel ? AddChannelActivity.class : PeriodListActivity.class);
		// The userid comes straight from this activity's own intent, as UserInfoActivity put it
		// there.
		intent.putExtra("userid", getIntent().getStringExtra("userid"));
		startActivity(intent);
	}
}
