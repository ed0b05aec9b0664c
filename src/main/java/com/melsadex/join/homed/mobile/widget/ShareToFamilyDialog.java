/*
 * Loads the home's member list when the view is built and keeps the members other than the current
 * user in the same order as the list's rows. On send, it joins the user ids of the ticked rows and
 * posts them with the programme id and name taken from the fragment arguments. Both network
 * replies come back through JSONApiHelper callbacks, which check isAdded before touching views.
 * Each outcome is reported through showTip.
 */
package com.melsadex.join.homed.mobile.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a programme to members of the home: lists the other members of the home to tick, and
 * "发送" posts the ticked user ids to account/home/share. The result shows as a tip.
 */
public class ShareToFamilyDialog extends DialogFragment {
	private ListView list;
	/**
	 * Parallel to the list rows: row i is members.get(i), and send relies on this to turn ticked
	 * positions into user ids.
	 */
	private List<UserListItem> members = new ArrayList<UserListItem>();

	/**
	 * The two arguments are read back in send as the programme id and name posted to the share
	 * call.
	 */
	public static ShareToFamilyDialog createFragment(String programid, String name) {
		ShareToFamilyDialog f = new ShareToFamilyDialog();
		Bundle b = new Bundle();
		b.putString("programid", programid);
		b.putString("name", name);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View root = inflater.inflate(R.layout.dialog_share_family, container, false);
		list = (ListView) root.findViewById(R.id.share_list);
		root.findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		getData();
		return root;
	}

	/** The same first page of up to 20 members that MemberFragment shows, less this user. */
	void getData() {
		String url = Config.SERVER_ACCESS + "account/user/get_list?deviceno=" + DeviceUtils.getDeviceId(getActivity())
				+ "&devicetype=3&pageidx=1&pagenum=20&accesstoken=" + Config.access_token;
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// The reply can arrive after the dialog is gone, when getActivity may be
						// null, so the list is left untouched then.
						if (content == null || !isAdded()) {
							return;
						}
						UserListObject obj = new Gson().fromJson(content, UserListObject.class);
						List<String> names = new ArrayList<String>();
						// Cleared first so that a second load replaces the rows instead of
						// appending to them.
						members.clear();
						if (obj.getUser_list() != null) {
							for (UserListItem item : obj.getUser_list()) {
								// Skips the current user, so the sender never appears among the
								// rows.
								if (!Config.uid.equals(item.getUser_id())) {
									members.add(item);
									names.add(item.getUser_name());
								}
							}
						}
						list.setAdapter(new android.widget.ArrayAdapter<String>(getActivity(),
								android.R.layout.simple_list_item_multiple_choice, names));
					}
				});
	}

	void send() {
		StringBuilder ids = new StringBuilder();
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < members.size(); i++) {
			if (checked != null && checked.get(i)) {
				// Joins the ids with a bar: ticking rows 0 and 2, whose ids are 11 and 15, gives
				// "11|15".
				ids.append(ids.length() == 0 ? "" : "|").append(members.get(i).getUser_id());
			}
		}
		// With nothing ticked, no request is sent.
		if (ids.length() == 0) {
			showTip("请选择家人");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("userids", ids.toString());
		params.put("programid", getArguments().getString("programid"));
		params.put("name", getArguments().getString("name"));
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
				Config.SERVER_ACCESS + "account/home/share", params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// Stays -1 when the reply is null or has no integer ret, because the JSON
						// parse then throws, so both cases count as a failure.
						int ret = -1;
						try {
							ret = new JSONObject(content).getInt("ret");
						} catch (Exception e) {
							// no reply or not JSON: the share failed
						}
						if (!isAdded()) {
							return;
						}
						if (ret == 0) {
							showTip("分享成功！");
							// Closes only on success; after a failure the dialog stays open so the
							// user can try again.
							dismiss();
						} else {
							showTip("分享失败！");
						}
					}
				});
	}

	private void showTip(String msg) {
		MessageDialog.getInstance(105, msg).show(getFragmentManager(), "tipDialog");
	}
}
