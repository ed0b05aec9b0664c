/*
 * Sets the title from the nickname extra at once, then on each onResume fetches
 * account/user/get_info for the userid. When ret is 0 it rewrites the title and detail text, so
 * edits made in ChangeInfoActivity show on return. One click listener serves the back arrow, the
 * nickname row and the rule row.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.parent.MemberRuleActivity;

/**
 * The super user's page of another member of the home (extras "nickname" and "userid"): the
 * member's details, reloaded on every resume, their nickname to change, and their parental control.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * username starts as the nickname extra and becomes the account's user_name once the server
	 * answers; it is what MemberRuleActivity shows as its title.
	 */
	private String userid, username;
	private TextView title, info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		userid = getIntent().getStringExtra("userid");
		username = getIntent().getStringExtra("nickname");
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_text);
		title.setText(username);
		info = (TextView) findViewById(R.id.user_info);
		findViewById(R.id.user_nickname).setOnClickListener(this);
		findViewById(R.id.user_rule).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken=" + Config.access_token + "&userid=" + userid;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String content) {
				// With no answer the page keeps what it already shows.
				if (content == null) {
					return;
				}
				UserInfoObject user = new Gson().fromJson(content, UserInfoObject.class);
				if (user.getRet() == 0) {
					username = user.getUser_name();
					title.setText(user.getNick_name());
					// Gender 1 reads as male and any other value as female.
					info.setText("用户名：" + username + "\n昵称：" + user.getNick_name() + "\n性别：" + (user.getGender() == 1 ? "男" : "女")
							+ "\n生日：" + user.getBirthday());
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_nickname: {
			Intent intent = new Intent(this, ChangeInfoActivity.class);
			// Type 0 with member true and the userid in the data bundle makes ChangeInfoActivity
			// send the nickname for this member rather than for the logged-in user.
			intent.putExtra("type", 0);
			Bundle bundle = new Bundle();
			bundle.putBoolean("member", true);
			bundle.putString("userid", userid);
			intent.putExtra("data", bundle);
			startActivity(intent);
			break;
		}
		case R.id.user_rule: {
			Intent intent = new Intent(this, MemberRuleActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("username", username);
			startActivity(intent);
			break;
		}
		// Only three views have this listener, so the default case is the back arrow.
		default:
			onBackPressed();
			break;
		}
	}
}
