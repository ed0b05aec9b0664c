/*
 * Shows the signed-in user's favorites in a swipeable list and lets them open, download, share to
 * family or remove entries. onResume either shows the login tip or calls getData. A non-empty
 * response replaces favoriteList and goes through initData, which refills MyAdapter and resets
 * selectedMap to all false. favoriteList, selectedMap, selectedCount and currentMode are shared
 * between the fragment's listeners and the adapter's getView, which reads currentMode to draw each
 * row either as a swipeable item or as a selectable row with a check icon. Removals go through
 * cancel, one row at a time from a swiped row's delete button or in bulk from popView's delete
 * button in edit mode.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.ShareToFamilyDialog;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's item-click listener, so row taps arrive in onItemClick except in edit
 * mode, where getView gives each row its own click listener that takes the tap instead.
 */
public class FavoriteListFragment extends BaseFragment implements OnItemClickListener{
	
	/**
	 * Background colours for type-1 posters, picked by row position modulo the array length, so
	 * row 9 uses the second entry (9 % 8 = 1).
	 */
	public static int[] COLORS = { -1141205, -7554740, -3309905, -11421721, -3239956, -11748941, -1072207, -2051762 }; 
	ListView mListView;
	/**
	 * Items from the last non-empty server response. Its indexes are treated as adapter positions
	 * by onItemClick, so every removal has to happen here and in the adapter together.
	 */
	private List<FavoriteListItem> favoriteList = new ArrayList<FavoriteListItem>();
	MyAdapter mAdapter;
	private View hideView;
	private View nodataView; 
	
	private View popView;
	private TextView textview_select;
	private TextView textview_delete;
	TextView edit;
	/**
	 * Selection flags keyed by item id. initData and EnterNoSelected put false for every current
	 * item and EnterAllSelected puts true, so each listed item has an entry.
	 */
	private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
	/**
	 * Number of selected items, kept in step by hand on each toggle. It feeds the delete label and
	 * tells the bulk delete which cancel call is the last.
	 */
	private int selectedCount = 0;
	private int currentMode = 1;//1是列表模式，2是删除模式
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_favoritelist, container, false);
		initUI(view);
		// The adapter starts empty; rows appear only once a response reaches initData.
		mListView.setAdapter(mAdapter = new MyAdapter(getActivity(), new ArrayList<FavoriteListItem>()));
		mListView.setOnItemClickListener(this);
		return view;
	}  
 
	@Override
	public void onResume() {
		super.onResume();
		// Logged-out users get the login tip and the empty view, and no request is sent.
		if(Config.islogin == 0) {
			hideView.setVisibility(View.VISIBLE);
			showNodata();
		} else {
			hideView.setVisibility(View.GONE);
			getData();
		}
	}

	private void initUI(View view) {
		mListView = (ListView) view.findViewById(R.id.listview);
		hideView = view.findViewById(R.id.tip_login);
		nodataView = view.findViewById(R.id.view_nodata);
		popView = view.findViewById(R.id.popView);
		TextView imgBack=(TextView)view.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(imgBack);
		
		textview_select = (TextView)view.findViewById(R.id.allSelect);
		textview_select.setSelected(false);
		textview_delete = (TextView)view.findViewById(R.id.delete);
		
		TextView title = (TextView) view.findViewById(R.id.toolbar_center);
		title.setText("我的收藏");
		
		TextView textview_login = (TextView) view.findViewById(R.id.textview_login);
		textview_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
				
			}
		});
		
		edit = (TextView) view.findViewById(R.id.toolbar_right);
		
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Leaving edit mode first restores the toolbar label and hides popView before the
				// activity handles back.
				if(currentMode == 2)
				{
					showCancelEditMode();
				}
				getActivity().onBackPressed();
			}
		});
		
		textview_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!textview_select.isSelected())//如果没有选中就是要点击全选
				{
					EnterAllSelected();
				}
				else//如果已经选中了
				{
					EnterNoSelected();
				}
			}
		});
		textview_delete.setOnClickListener(popListener);
		edit.setOnClickListener(editListener);
	}
	
	/**
	 * Guarded on the list not yet being gone, so repeated calls change nothing. Making edit
	 * unclickable keeps edit mode from starting when there is nothing to select.
	 */
	private void showNodata(){
		if(mListView.getVisibility() != View.GONE)
		{
			nodataView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			edit.setClickable(false);
		}
	}
	
	/**
	 * Counterpart of showNodata that also hides the login tip, guarded on the list not yet being
	 * visible.
	 */
	private void showListView()
	{
		if(mListView.getVisibility() != View.VISIBLE)
		{
			hideView.setVisibility(View.GONE);
			nodataView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			edit.setClickable(true);
		}
	}
	/**
	 * Closes an open swipe row, clears every selection, shows popView and redraws, so that getView
	 * switches rows to their checkbox form.
	 */
	private void showEditMode()
	{
		currentMode = 2;
		edit.setText("取消");
		//收起已经打开的item
		List<Integer> openList = mAdapter.getOpenItems();
		// Only the first open-item slot is examined, and the code treats -1 there as no open row.
		if(openList!=null && openList.size() > 0)
		{
			if(openList.get(0) != -1)//打开了
			{
				mAdapter.closeItem(openList.get(0), true);
			}
		}
		EnterNoSelected();
		popView.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Selections stay in selectedMap but are not drawn, because getView reads them only in edit
	 * mode.
	 */
	private void showCancelEditMode()
	{
		currentMode = 1;
		edit.setText("编辑");
		popView.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Marks every item selected and sets the count to the list size, so 5 items show 删除(5).
	 */
	public void EnterAllSelected()
	{
		textview_select.setText("取消全选");
		textview_select.setSelected(true);
		for(FavoriteListItem item : favoriteList){
			selectedMap.put(item.getId(), true);
		}
		selectedCount = favoriteList.size();
		textview_delete.setText("删除("+selectedCount+")");
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears all flags and drops the number from the delete label.
	 */
	public void EnterNoSelected()
	{
		textview_select.setText("全选");
		textview_select.setSelected(false);
		selectedCount = 0;
		for(FavoriteListItem item : favoriteList){
			selectedMap.put(item.getId(), false);
		}
		textview_delete.setText("删除");
		mAdapter.notifyDataSetChanged();
	}
	   
	/**
	 * Asks for page 1 with up to 200 entries and the type filter 1|2|4|5, with ForceUpdate passed
	 * to the helper.
	 */
	private void getData() {
		String connectUrl = Config.SERVER_SLAVE + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("type", "1|2|4|5");
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, connectUrl, params, new StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A null reply changes nothing on screen. A missing or empty list switches
						// to the empty view, and only a non-empty list replaces favoriteList.
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							FavoriteListObject response = gson.fromJson(content, FavoriteListObject.class);
							if (response != null && response.getFavoriteList() != null && response.getFavoriteList().size() > 0) {
								favoriteList = response.getFavoriteList();
								initData();
							} else {
								showNodata();
							}
						}
					}
				});

	}

	/**
	 * Rebuilds selection state for the new list: a fresh map with every id set to false and a zero
	 * count, while the adapter is refilled from favoriteList.
	 */
	void initData(){
		selectedMap = new HashMap<String, Boolean>();
		showListView();
		mAdapter.setItem(favoriteList);
		selectedCount = 0;
		for(FavoriteListItem item : favoriteList){
			selectedMap.put(item.getId(), false);
		}
	}
	
	/**
	 * Removes one favorite on the server. A ret of 0 with refresh set fetches the whole list
	 * again. A nonzero ret or an unparsable reply shows a toast, and a null reply does nothing.
	 */
	private void cancel(String id, final boolean refresh){
		String connectUrl = Config.SERVER_SLAVE + "favorite/cancel";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, connectUrl, params, 
			new StringResponseListener(){

				@Override
				public void onResponse(String content) {
					if(content != null){
						try {
							int result = new JSONObject(content).getInt("ret");
							if(result == 0 && refresh){
								getData();
							}
							if(result != 0){
								Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							}
						} 
						catch (JSONException e) {
							Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}
			});
	}
	
	View.OnClickListener editListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(currentMode == 1)
				showEditMode();
			else
				showCancelEditMode();
		}
	};
	
	/**
	 * Sends one cancel per selected item in favoriteList order. Only the call whose running count
	 * reaches selectedCount gets refresh, so with 3 selected only the third reply triggers
	 * getData. Edit mode is left at once, without waiting for any reply.
	 */
	View.OnClickListener popListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int currentCancelCount = 0;
			for(FavoriteListItem item : favoriteList)
			{
				if(selectedMap.get(item.getId()))
				{
					currentCancelCount++;
					cancel(item.getId(),currentCancelCount == selectedCount);
				}
			}
			showCancelEditMode();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		System.out.println("onItemClick:currentModel="+currentMode);
		if(currentMode == 2)
		{
			// position indexes favoriteList directly, which relies on the list matching the
			// adapter's order.
			FavoriteListItem item = favoriteList.get(position);
			boolean value = selectedMap.get(item.getId());
			// Flipping the flag and moving the count by one keeps the count equal to the number of
			// selected items; with 2 selected, tapping an unselected row shows 删除(3).
			if(value)
			{
				selectedCount--;
			}else{
				selectedCount++;
			}
			selectedMap.put(item.getId(), !value);
			mAdapter.notifyDataSetChanged();
			textview_delete.setText("删除("+selectedCount+")");
		}
		else
		{
			//收起已经展开的item
			List<Integer> openList = mAdapter.getOpenItems();
			if(openList!=null && openList.size() > 0)
			{
				int openItem = openList.get(0);
				if(openItem != -1)//打开了
				{
					mAdapter.closeItem(openItem, true);
				}
				else{
					final FavoriteListItem data = favoriteList.get(position);
					
					// Type 1 opens the channel player keyed by channelid.
					if(data.getType() == 1){
						Intent intent = new Intent(getActivity(), VideoView_TV.class);
						intent.putExtra("channelid", data.getId());
						intent.putExtra("type", 1);
						startActivity(intent);
					}else if (data.getType() == 2 || data.getType() == 98) {
						if (data.getSeriesIdx() == 1){
							Intent intent_s = new Intent(getActivity(),VideoView_Movie.class);
							intent_s.putExtra("type", 2);
							intent_s.putExtra("vodid", data.getId());
							startActivity(intent_s);
						} else {
							Intent intent_s = new Intent(getActivity(),VideoView_Movie.class);
							intent_s.putExtra("type", 98);
							intent_s.putExtra("series_id", data.getId());
							startActivity(intent_s);
						}
					}else if(data.getType() == 4 || data.getType() == 99 ){
						if(data.getUrl() !=null && data.getUrl().size()!=0){
							// The query is built into the URL here, so null is passed as the
							// request params.
							String connectUrl = Config.SERVER_SLAVE + "media/event/get_info?accesstoken="+Config.access_token+"&eventid="+data.getId()+"&deviceid="+Config.deviceid;
						
							JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, connectUrl, null, new JSONApiHelper.StringResponseListener() {

										@Override
										public void onResponse(String content) {
											if (content != null) {
												Gson gson = new Gson();
												EventDetail eventDetail = gson.fromJson(content, EventDetail.class);
												Intent intentEvent = new Intent(getActivity(),VideoView_Movie.class);
												intentEvent.putExtra("vodid", data.getId());
												intentEvent.putExtra("series_id", eventDetail.getSeries_id());
												intentEvent.putExtra("type", 3);
												startActivity(intentEvent);
											}
										}
									});
						}else{
							Intent intent = new Intent(getActivity(),VideoView_Movie.class);
							intent.putExtra("series_id", data.getId());
							intent.putExtra("type",3);
							startActivity(intent);
						}
					}else if (data.getType() == 5) {						
						if(Config.islogin == 0)
						{
							showTip("登陆之后才能播放，请先登录！");
							return;
						}
						else{
							MusicPlayObject object = new MusicPlayObject();
							List<MusicPlayObject.MusicPlayItem> musicLists = new ArrayList<MusicPlayObject.MusicPlayItem>();
							for (int i = 0; i < favoriteList.size(); i++) {
								FavoriteListObject.FavoriteListItem favoriteListItem = favoriteList.get(i);
								if (favoriteListItem.getType() == 5) {
									MusicPlayObject.MusicPlayItem item = new MusicPlayObject.MusicPlayItem(favoriteListItem);
									musicLists.add(item);
								}
							}
							object.setList(musicLists);
							
							Intent intent = new Intent(getActivity(),MusicPlayerActivity.class);
							intent.putExtra("musicid", data.getId());
							intent.putExtra("musicobject", object);
							startActivity(intent);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Declared as an inner class so that getView can read and change the fragment's currentMode,
	 * selectedMap and selectedCount and start requests and activities. Open swipe state lives in
	 * the library's mItemManger.
	 */
	public class MyAdapter extends ArraySwipeAdapter<FavoriteListItem>  {

		public MyAdapter(Context context, List<FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}
		
		/**
		 * Replaces all rows with the given items and redraws once.
		 */
		public void setItem(List<FavoriteListItem> list)
		{
			clear();
			addAll(list);
			notifyDataSetChanged();
		}
		 
		/**
		 * Holds one row's views. data and position are rewritten on each getView, so the delete
		 * handler acts on whichever item the recycled row shows when it is clicked.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;
			TextView checkBox;
			ImageView poster;
			TextView name;
			TextView desc;
			Button gohome;
			Button cache;
			FavoriteListItem data;
			int position;
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// The row is closed without animation, then shrunk with LayoutSizeAnimation.
					// Only when the animation ends is the item removed from the adapter and
					// favoriteList and cancelled on the server, with a refetch after success.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}

								@Override
								public void onAnimationRepeat(Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The row is hidden before its size is restored. getView sets
									// it visible again when the view is reused.
									swipeLayout.setVisibility(View.GONE);
									anim.resumeSize();
									mAdapter.remove(data);
									// Removing from favoriteList as well keeps its indexes
									// matching adapter positions, which onItemClick relies on.
									favoriteList.remove(data);
									cancel(data.getId(),true);
								}
							});
					anim.setDuration(50);
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				default:
					break;
				}
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recorded before convertView is replaced, to choose at the end between initialising
			// and updating the swipe manager's view.
			final boolean convertViewIsNull = convertView == null;
			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_favorite, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
				myView.checkBox = (TextView) convertView.findViewById(R.id.checkbox);
				Icon.applyTypeface(myView.checkBox);
				myView.poster = (ImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.cache = (Button) convertView.findViewById(R.id.cache);
				myView.gohome = (Button) convertView.findViewById(R.id.gohome);
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.setTag(myView);
			}else {
				myView = (MyView)convertView.getTag();
			}
			// Reset on every bind, because a selected row in edit mode gets a highlight colour
			// that a recycled view would otherwise keep.
			convertView.setBackgroundColor(getResources().getColor(R.color.white));
			final FavoriteListItem data = getItem(position);
			myView.data = data;
			myView.position = position;
			// Undoes the GONE that the delete animation leaves on a recycled row.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			// Edit mode disables swiping, shows the check icon and gives the row its own click
			// listener to toggle selection.
			if(currentMode == 2)
			{
				myView.checkBox.setVisibility(View.VISIBLE);
				myView.swipeLayout.setSwipeEnabled(false);
				// value is captured at bind time. Each toggle calls notifyDataSetChanged, which
				// binds the row again with the new value before the next tap.
				final boolean value = selectedMap.get(data.getId());
				if(value)
				{
					myView.checkBox.setText(getResources().getString(R.string.icon_selected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.selected));
					convertView.setBackgroundColor(getResources().getColor(R.color.lightpick));
				}
				else{
					myView.checkBox.setText(getResources().getString(R.string.icon_unselected));
					myView.checkBox.setTextColor(getResources().getColor(R.color.unselected));
				}
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						
						if(value)
						{
							selectedCount--;
						}else{
							selectedCount++;
						}
						selectedMap.put(data.getId(), !value);
						mAdapter.notifyDataSetChanged();
						textview_delete.setText("删除("+selectedCount+")");
					}
				});
			}
			else
			{
				myView.checkBox.setVisibility(View.GONE);
				myView.swipeLayout.setSwipeEnabled(true);				
				// The row takes no tap of its own out of edit mode: the list's item click opens it.
				convertView.setOnClickListener(null);
				convertView.setClickable(false);
			}
			
			myView.name.setText(data.getName());
			if(!TextUtils.isEmpty(data.getDesc()))
			{
				myView.desc.setText(data.getDesc());
			}
			else
				myView.desc.setText("");
			LayoutParams lp = myView.poster.getLayoutParams();
	        // Type-1 posters get a colour from COLORS behind a centred image. Other types use a
	        // drawable background and a cropped image.
	        if (data.getType() == 1) {
	        	myView.poster.setBackgroundColor(COLORS[position % COLORS.length]);
	        	myView.poster.setScaleType(ScaleType.CENTER_INSIDE);
	        } else {
	        	myView.poster.setBackgroundResource(R.drawable.bg_item);
	        	myView.poster.setScaleType(ScaleType.CENTER_CROP);
	        }
	        // The width is 90 times the screen density divided by a ratio for the type. At density
	        // 2, types 1 and 2 give (int)(180/1.215) = 148 px, and the rest give (int)(180/0.7857)
	        // = 229 px.
	        if (data.getType() == 2 || data.getType() == 1) {
	        	lp.width = (int) (90*myView.poster.getResources().getDisplayMetrics().density / 1.215);
	        } else 
	        	lp.width = (int) (90*myView.poster.getResources().getDisplayMetrics().density / 0.7857);
			myView.poster.setLayoutParams(lp);
			
			// Clearing the image first stops a recycled row from showing the previous item's
			// poster when this item has no URL or while the fetch is pending.
			myView.poster.setImageDrawable(null);
	        if(data.getPosterList() != null && !TextUtils.isEmpty(data.getPosterList().getPostUrl())){
	        	SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPosterList().getPostUrl(), myView.poster);
	        }
	        
	        
	        // Ignored in edit mode, and asks logged-out users to log in. Types 2 and 98 go
	        // straight to DownloadActivity with download_type 1, types 4 and 99 fetch the series
	        // first, and every other type shows a not-supported tip.
	        myView.cache.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(currentMode == 2)
					{
						return;
					}
					if(Config.islogin == 0)
					{
						showLoginDialog();
						return;
					}
					else
					{
						if(data.getType() == 2 || data.getType() == 98)
						{
							Intent intent = new Intent(getActivity(), DownloadActivity.class);
							intent.putExtra("series_id", data.getId());
							intent.putExtra("download_type", 1);
							startActivity(intent);
						}else if(data.getType() != 4 && data.getType() != 99 ){
							showTip(data.getName()+" 暂不支持下载");
						}else{
							String connectUrl = Config.SERVER_SLAVE + "media/series/get_info";
							RequestParams params = new RequestParams();
							params.put("accesstoken", Config.access_token);
							params.put("seriesid", data.getId());
							params.put("pageidx", "1");
							// Only the first episode's series index is read, so two entries are
							// enough.
							params.put("pagenum", "2");
							params.put("deviceid", Config.deviceid + "");
							
							JSONApiHelper.callJSONAPI(getActivity(), CallbackType.ForceUpdate, connectUrl, params, new StringResponseListener() {

										@Override
										public void onResponse(String content) {
											if (content != null) {
												Gson gson = new GsonBuilder().create();
												final SeriesInfoListObject movieSeriesData = gson.fromJson(content, SeriesInfoListObject.class);
												// Nothing happens when the series comes back without
												// videos.
												if(movieSeriesData!=null && movieSeriesData.getVideo_list().size()>0)
												{
													Intent intent = new Intent(getActivity(), DownloadActivity.class);
													intent.putExtra("series_id", data.getId());
													// a long series index marks date-numbered episodes
													if (movieSeriesData.getVideo_list().get(0).getSeries_idx().length() >= 8)
														intent.putExtra("download_type", 2);
													else
														intent.putExtra("download_type", 3);
													startActivity(intent);
												}
											}
										}
									});
						}
					}
		        }
	        });
	        // Has the same edit-mode and login guards as the download button, then opens the share
	        // dialog for this item's id and name.
	        myView.gohome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(currentMode == 2)
					{
						return;
					}
					if(Config.islogin == 0)
					{
						showLoginDialog();
						return;
					}
					else
					{
						final ShareToFamilyDialog shareToFamilyDialog = ShareToFamilyDialog.createFragment(data.getId(), data.getName());
						shareToFamilyDialog.show(getFragmentManager(), "ShareToFamilyDialog");
					}
				}
			});
	        // The swipe manager gets the view for this position through initialize for a new view
	        // and updateConvertView for a recycled one.
	        if (convertViewIsNull) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
			return convertView;
		}
	}
}
