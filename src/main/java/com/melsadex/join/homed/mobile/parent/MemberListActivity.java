/*
 * Lists the users on this device, leaving out the first user the server returns, for parental
 * control. Tapping a name opens MemberRuleActivity for that user, with the user's id and name.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

public class MemberListActivity extends BaseActivity{

	public  ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		initUI();
		getMemberList();
	}

	private void initUI() {
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("家长控制");
		mListView =  (ListView) findViewById(R.id.listview);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Asks for the first 20 users of this device, by device id, using the stored access token. The
	 * list is shown only when the reply holds at least one user.
	 */
	public  void getMemberList() {
		String url = Config.SERVER_ACCESS+"account/user/get_list?deviceno="
				+ DeviceUtils.getDeviceId(MobileApplication.sApp) + "&devicetype=3&pageidx=1&pagenum=20&accesstoken="+Config.access_token;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url,
				null, new StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content != null) {
							System.out.println("MemberManagerFragment,getdata: "+content);
							Gson gson = new Gson();
							UserListObject object = gson.fromJson(content,
									UserListObject.class);
							if (object.getUser_list() != null
									&& object.getUser_list().size() > 0) {
								// The first user in the reply is removed before the list is shown.
								// A reply with only one user therefore sets an empty list.
								object.getUser_list().remove(0);
								// A new adapter replaces any earlier one, so calling getMemberList
								// again reloads the whole list.
								mListView.setAdapter(new MyAdapter(MemberListActivity.this, 
										object.getUser_list()));

							}

						}
					}
				});
	}

	class MyAdapter extends ArrayAdapter<UserListObject.UserListItem> {

		public MyAdapter(Context context,List<UserListObject.UserListItem> objects) {
			super(context, 0,objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
			convertView = LayoutInflater.from(MemberListActivity.this).inflate(
					R.layout.list_set_item1, parent, false);
			TextView more = (TextView) convertView.findViewById(R.id.setitem_more);
			Icon.applyTypeface(more);
			TextView title = (TextView) convertView.findViewById(R.id.setitem_title);
			title.setText(getItem(position).getUser_name());
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MemberListActivity.this,MemberRuleActivity.class);
					// Id and name are read from the row's position when it is clicked.
					// MemberRuleActivity receives them as the userid and username extras.
					intent.putExtra("userid", getItem(position).getUser_id());
					intent.putExtra("username", getItem(position).getUser_name());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
}
