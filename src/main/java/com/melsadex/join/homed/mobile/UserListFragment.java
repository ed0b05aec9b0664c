/*
 * Lists the user accounts bound to one device and lets the user pick one to log in as.
 * createFragment puts the device number into the arguments, which onCreateView reads before it
 * builds the list and calls getData. Each reply refills mList and the adapter. A tap opens
 * LoginActivity with the chosen user name and finishes the host activity. After every reply mList
 * and the adapter's list are the same object, so a tapped position indexes the row that is shown.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.UserListObject.UserListItem;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends BaseFragment {
	private ImageButton back;
	private ListView list;
	private userAdapter mAdapter;
	private List<UserListItem> mList;
	private String deviceno;
	
	/**
	 * The fragment must be made through this method, because onCreateView reads "deviceno" from
	 * the arguments.
	 */
	public static UserListFragment createFragment(String deviceno){
		UserListFragment f = new UserListFragment();
		Bundle b = new Bundle();
		b.putString("deviceno", deviceno);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		deviceno = getArguments().getString("deviceno");
		View v = inflater.inflate(R.layout.frag_code_user_list, container, false);
		initView(v);
		getData();
		return v;
	}
	
	void initView(View v){
		back = (ImageButton)v.findViewById(R.id.codeuser_back);
		list = (ListView)v.findViewById(R.id.codeuser_list);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				UserListItem item = mList.get(arg2);
				Intent i = new Intent(getActivity(),LoginActivity.class);
				i.putExtra("username", item.getUser_name());
				startActivity(i);
				getActivity().finish();
			}
		});
	}
	
	public void getData(){
		// Asks for the first page with at most 20 users for this device, with devicetype fixed at
		// 1, and bypasses the cache.
		String url = Config.SERVER_ACCESS+"account/user/get_list?deviceno="+deviceno+"&devicetype=1"+
		"&pageidx=1&pagenum=20";
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				cn.ipanel.android.net.cache.JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// A null reply leaves the current list and adapter as they are.
						if(content != null){
							System.out.println("UserListFragment,getdata: "+content);
							Gson gson = new Gson();
							UserListObject obj = gson.fromJson(content, UserListObject.class);
							// A non-empty list replaces mList; an empty one clears the current
							// list, or creates an empty list on a first reply, so the adapter
							// never gets null.
							if(obj.getUser_list() != null && obj.getUser_list().size()>0){
								mList = obj.getUser_list();
							}else if(mList != null){
								mList.clear();
							}else{
								mList = new ArrayList<UserListItem>();
							}
							// The adapter is created on the first reply; later replies hand it the
							// new list and refresh the rows.
							if(mAdapter == null){
								mAdapter = new userAdapter(mList);
								list.setAdapter(mAdapter);
							}else{
								mAdapter.setItems(mList);
							}
						}
					}
				});
	}
	
	class userAdapter extends BaseAdapter{
		private List<UserListItem> mUserList;
		
		public userAdapter(List<UserListItem> mList){
			mUserList = mList;
		}
		
		/**
		 * The adapter keeps the list passed in rather than a copy of it, so clearing mList empties
		 * the adapter too.
		 */
		public void setItems(List<UserListItem> items){
			mUserList = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mUserList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mUserList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The id is the row position, since items carry no numeric id used here.
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			MyView v;
			// A new row gets its views looked up once and kept in a MyView tag; a recycled row
			// reuses them.
			if(arg1 == null){
				v = new MyView();
				arg1 = LayoutInflater.from(getActivity()).inflate(R.layout.frag_code_user_item, arg2,false);
				v.icon = (ImageView)arg1.findViewById(R.id.codeuser_icon);
				v.username = (TextView)arg1.findViewById(R.id.codeuser_username);
				v.userid = (TextView)arg1.findViewById(R.id.codeuser_userid);
				arg1.setTag(v);
			}else {
				v = (MyView)arg1.getTag();
			}
			UserListItem item = mUserList.get(arg0);
			SharedImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(getActivity());
            fetcher.loadImage(item.geticon(), v.icon);
			v.username.setText(item.getUser_name());
			v.userid.setText(item.getUser_id());
			
			return arg1;
		}
		
	}
	
	/**
	 * Holds one row's views so that getView skips repeated lookups.
	 */
	class MyView{
		ImageView icon;
		TextView username;
		TextView userid;
	}

}
