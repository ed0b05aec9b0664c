package com.melsadex.join.homed.mobile.account;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.DomainSetFragment;
import com.melsadex.join.homed.mobile.FeedBackFragment;
import com.melsadex.join.homed.mobile.HelpUseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the account and settings pages picked by the int extra "type": 1 PhoneBindFragment, 7
 * FeedBackFragment, 8 HelpUseFragment, 10 DomainSetFragment and 11 ThemeSetFragment fill the screen;
 * 0 nickname (a member's when the Bundle extra "data" has member true and a userid), 2 password, 3
 * business password and 5 a new family member are forms of up to three fields; 6 shows the service
 * agreement and 9 the app's name and version. A form sent with ret 0 closes the screen, and the
 * screen that opened it reloads from the server when it resumes.
 */
public class ChangeInfoActivity extends BaseActivity {
	private static final String[] TITLES = { "修改昵称", "", "修改密码", "设置业务密码", "", "添加家庭成员", "服务协议及隐私条款" };
	/** Hints of the three fields per type; a null hint leaves its field hidden. */
	private static final String[][] HINTS = { { "新昵称", null, null }, null, { "原密码", "新密码", "确认新密码" },
			{ "业务密码", "确认业务密码", null }, null, { "用户名", "密码", "确认密码" } };

	private int type;
	private Bundle data;
	private EditText[] inputs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra("type", 0);
		data = getIntent().getBundleExtra("data");
		Fragment fragment = null;
		switch (type) {
		case 1:
			fragment = PhoneBindFragment.createFragment(data.getBoolean("bind"), data.getString("number"));
			break;
		case 7:
			fragment = new FeedBackFragment();
			break;
		case 8:
			fragment = new HelpUseFragment();
			break;
		case 10:
			fragment = new DomainSetFragment();
			break;
		case 11:
			fragment = new ThemeSetFragment();
			break;
		}
		if (fragment != null) {
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			}
			return;
		}
		setContentView(R.layout.activity_change_info);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		TextView title = (TextView) findViewById(R.id.title_text);
		TextView text = (TextView) findViewById(R.id.change_text);
		if (type == 9) {
			String name = getString(R.string.app_name);
			title.setText("关于" + name);
			try {
				text.setText(name + "\n版本：v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return;
		}
		title.setText(TITLES[type]);
		if (type == 6) {
			text.setText(R.string.service_agreement);
			return;
		}
		inputs = new EditText[] { (EditText) findViewById(R.id.input1), (EditText) findViewById(R.id.input2),
				(EditText) findViewById(R.id.input3) };
		for (int i = 0; i < inputs.length; i++) {
			if (HINTS[type][i] != null) {
				inputs[i].setHint(HINTS[type][i]);
				inputs[i].setVisibility(View.VISIBLE);
			}
		}
		View ok = findViewById(R.id.change_ok);
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private String input(int i) {
		return inputs[i].getText().toString().trim();
	}

	/** Each shown field must be filled, and a repeated password must match the one before it. */
	void submit() {
		for (int i = 0; i < inputs.length; i++) {
			if (HINTS[type][i] != null && TextUtils.isEmpty(input(i))) {
				tip(HINTS[type][i] + "不能为空！");
				return;
			}
		}
		int repeat = type == 3 ? 1 : 2;
		if (type != 0 && !input(repeat).equals(input(repeat - 1))) {
			tip("两次输入的密码不一致！");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		String path;
		switch (type) {
		case 0:
			path = "account/user/adjust_info";
			params.put("nickname", input(0));
			if (data != null && data.getBoolean("member")) {
				params.put("userid", data.getString("userid"));
			}
			break;
		case 2:
			path = "account/user/modify_pwd";
			params.put("oldpwd", OperationUtils.getMD5(input(0)));
			params.put("newpwd", OperationUtils.getMD5(input(1)));
			break;
		case 3:
			path = "account/user/set_business_pwd";
			params.put("pwd", input(0));
			break;
		default:
			path = "account/user/add_member";
			params.put("username", input(0));
			params.put("pwd", OperationUtils.getMD5(input(1)));
			break;
		}
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, Config.SERVER_ACCESS + path, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content == null) {
							tip("无法连接服务器, 请检查网络！");
							return;
						}
						try {
							if (new JSONObject(content).getInt("ret") == 0) {
								finish();
							} else {
								tip(type == 5 ? "添加失败！" : "修改失败！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void tip(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
