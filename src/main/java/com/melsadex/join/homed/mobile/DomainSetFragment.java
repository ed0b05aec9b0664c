/*
 * Provides a settings screen that changes the server domain once a password is entered. A correct
 * password reveals the domain field. Submitting a domain builds the slave, access and WebSocket
 * addresses from it and saves them to the "set" preferences. It then reloads Config so the new
 * addresses apply at once.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;

public class DomainSetFragment extends BaseFragment {
	/**
	 * These keys match the ones Config.initSetPreferences reads from the same "set" file.
	 */
	public static final String SHARE_SERVER_SLAVE = "server_slave";
	public static final String SHARE_SERVER_ACCESS = "server_access";
	public static final String SHARE_WS_URL = "ws_url";
	/**
	 * The entered password passes when its trimmed text ends with this value.
	 */
	private static final String PWD = "YOUR_PASSWORD";
	private EditText edit_pwd, edit_domain;
	private TextView check_domain;
	/**
	 * Holds the trimmed domain between the click handler and checkDomain, which reads it.
	 */
	private String tempDomain = null;
	private View hold_domain;
	private SharedPreferences sharePreferences;
	private SharedPreferences.Editor editor;

	View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_pwd:
				String pwd = edit_pwd.getText().toString().trim();
				if (pwd.endsWith(PWD)) {
					// Reveals the domain input only after the password check passes; it stays
					// hidden otherwise.
					hold_domain.setVisibility(View.VISIBLE);
				} else {
					showTip("密码错误");
				}
				break;
			case R.id.check_domain:
				tempDomain = edit_domain.getText().toString().trim();
				checkDomain();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_domain_set, container,false);
		sharePreferences = getActivity().getSharedPreferences("set", Context.MODE_PRIVATE);
		// One editor is reused for every save made by this fragment.
		editor = sharePreferences.edit();
		initView(v);
		return v;
	}

	private void initView(View v) {
		TextView back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		((TextView) v.findViewById(R.id.title_text)).setText("设置域名");
		Icon.applyTypeface((TextView) v.findViewById(R.id.icon_pwd));
		Icon.applyTypeface((TextView) v.findViewById(R.id.icon_domain));
		edit_pwd = (EditText) v.findViewById(R.id.input_pwd);
		edit_domain = (EditText) v.findViewById(R.id.input_domain);
		hold_domain = v.findViewById(R.id.hold_domain);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		((TextView) v.findViewById(R.id.check_pwd)).setOnClickListener(mListener);
		check_domain = (TextView) v.findViewById(R.id.check_domain);
		check_domain.setOnClickListener(mListener);

	}

	private void checkDomain() {
		if (TextUtils.isEmpty(tempDomain)) {
			showTip("域名修改失败:域名不能为空");
		} else {
			String domainSlave = "http://slave."+tempDomain+"/";
			String domainAccess = "http://access."+tempDomain+"/";
			String wsURL = "ws://access."+tempDomain+":12698/chat";
			// Only the slave address is compared with the current Config value, so entering the
			// domain already in use is rejected and nothing is saved.
			if (domainSlave.endsWith(Config.SERVER_SLAVE)) {
				showTip("域名修改失败:新域名不能跟以前的相同");
			} else {
				editor.putString(SHARE_SERVER_SLAVE, domainSlave);
				editor.putString(SHARE_SERVER_ACCESS,domainAccess);
				editor.putString(SHARE_WS_URL,wsURL);
				// commit writes synchronously, so the reload that follows reads the new values.
				editor.commit();
				Config.initSetPreferences(getActivity());
				showTip("域名修改成功");
			}
		}
	}
}
