/*
 * Shows the signed-in account's user list in a ListView and opens account screens from it. Each
 * resume calls getData, which requests the first 20 users, parses the JSON with Gson into
 * UserListObject and hands its list to UserInfoAdapter. The first non-empty response creates the
 * adapter, and later responses swap its list. Config.is_super_user decides whether the add control
 * and each row's edit view are shown and whether tapping another user's row does anything. Tapping
 * your own row opens MyCenterActivity, and the add control opens ChangeInfoActivity.
 */
package com.melsadex.join.homed.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.account.UserInfoActivity;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MemberFragment extends BaseFragment {
	public static String TAG = MemberFragment.class.getSimpleName();
	private TextView back,add;
	private ListView mListView;
	private View addView;
	private String homeid;
	/**
	 * Each response replaces this list, and the same object is handed to the adapter, so a clicked
	 * position indexes the row that is on screen.
	 */
	List<UserListObject.UserListItem> mUserListItems = new ArrayList<UserListObject.UserListItem>();
	private UserInfoObject mUserInfo;
	private UserInfoAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_member, container, false);
		initView(root);
		return root;
	}
	
	private void initView(View v){
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(listener);
		add = (TextView) v.findViewById(R.id.title_add);
		Icon.applyTypeface(add);
		addView = v.findViewById(R.id.member_add);
		addView.setOnClickListener(listener);
		// INVISIBLE hides the add control for non-super users but keeps its space in the layout.
		if(Config.is_super_user==0){
			addView.setVisibility(View.INVISIBLE);
		}
		mListView = (ListView) v.findViewById(R.id.member_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击list item的事件处理
				if(mUserListItems.get(position).getUser_id().equals(Config.uid)){
					// The row whose user_id matches Config.uid opens MyCenterActivity; other rows
					// open UserInfoActivity only when is_super_user is 1, and otherwise the tap
					// does nothing.
					Intent i = new Intent(getActivity(), MyCenterActivity.class);
					startActivity(i);
				}else {
					if(Config.is_super_user==1){
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						intent.putExtra("nickname", mUserListItems.get(position).getNick_name());
						intent.putExtra("userid", mUserListItems.get(position).getUser_id());
						startActivity(intent);
					}
				}
			}
		});
	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.member_add:
				Intent intent =new Intent(getActivity(), ChangeInfoActivity.class);
				// The integer 5 under the "type" extra is all this screen passes to
				// ChangeInfoActivity.
				intent.putExtra("type", 5);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	@Override
	public void onResume() {
		// The list is requested again on every resume, so returning from a screen opened here
		// shows the server's current users.
		getData();
		super.onResume();
	}

	public void getData(){
		// pageidx=1 with pagenum=20 asks only for the first page, so a user list longer than 20
		// entries is cut off here.
		String url = Config.SERVER_ACCESS + "account/user/get_list?deviceno="+ DeviceUtils.getDeviceId(MobileApplication.sApp) + 
				"&devicetype=3&pageidx=1&pagenum=20&accesstoken=" + Config.access_token;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,null, 
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null response leaves the list and the adapter exactly as they were.
						if(content != null){
							System.out.println("MemberManagerFragment,getdata: " +content);
							Gson gson = new Gson();
							UserListObject object = gson.fromJson(content, UserListObject.class);
							// The numeric home id is kept as a string; for example, 42 becomes
							// "42".
							homeid = object.getHome_id()+"";
							mUserListItems = object.getUser_list();
							// An empty first list sets no adapter; an empty refresh empties the
							// one shown.
							if(mUserListItems.size()!=0 || mAdapter!=null){
								// If the first list arrives empty, no adapter is set and later
								// responses take this branch instead.
								if(mAdapter==null){
									mAdapter = new UserInfoAdapter(mUserListItems);
									mListView.setAdapter(mAdapter);
								}else {
									mAdapter.setData(mUserListItems);
								}
							}
						}
					}
		});
	}
	/**
	 * Holds a reference to the caller's list rather than a copy; setData swaps that reference and
	 * redraws the rows.
	 */
	class UserInfoAdapter extends BaseAdapter{
		List<UserListObject.UserListItem> mList = new ArrayList<UserListObject.UserListItem>();

		public UserInfoAdapter(List<UserListObject.UserListItem> _mlist){
			this.mList = _mlist;
		}
		public void setData(List<UserListObject.UserListItem> _mlist){
			this.mList = _mlist;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList.size();
		}
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as its id, so ids are not stable across refreshes.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MyView myView;
			// A new row view is inflated once and its child views are cached in a MyView tag;
			// recycled views reuse that tag.
			if(convertView==null){
				myView = new MyView();
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_user_item, parent, false);
				myView.icon = (RoundImageView)v.findViewById(R.id.user_icon);
				myView.username = (TextView)v.findViewById(R.id.user_username);
				myView.userid = (TextView) v.findViewById(R.id.user_userid);
				myView.more = (TextView) v.findViewById(R.id.member_more);
				myView.edit = (TextView)v.findViewById(R.id.edit_info);
				Icon.applyTypeface(myView.more);
				v.setTag(myView);
				convertView = v;
			}else {
				myView = (MyView) convertView.getTag();
			}
			final UserListObject.UserListItem item = mList.get(position);
			// The shared image fetcher loads the user's icon URL into the round image view.
			SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(item.geticon(), myView.icon);
			// The edit view is hidden when is_super_user is 0.
			if(Config.is_super_user==0){
				myView.edit.setVisibility(View.INVISIBLE);
			}
			myView.username.setText(item.getUser_name());
			myView.userid.setText(item.getUser_id());
			return convertView;
		}
	}
	class MyView {
		RoundImageView icon;
		TextView username;
		TextView userid;
		TextView more,edit;
	}

}
