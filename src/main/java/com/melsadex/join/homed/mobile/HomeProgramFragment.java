/*
 * Builds the home tab: a category grid of four cells per row, a ranking header, a list of up to
 * five top recommended programs, and a title button that opens either a QR scanner or the remote
 * control. onResume drives the loading. It either fetches the category tree or reuses the one
 * cached on the application. initTypeList then trims the tree, and showData builds the merged
 * adapter once and fetches the recommendations again on every call. On each resume the title
 * starts in scan mode, and getDeviceList switches it to remote mode when the logged-in user owns
 * at least two matching devices.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.message.Device;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.mobile.message.WebSocketManager.RespDevList;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.ShareToFamilyDialog;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeProgramFragment extends BaseFragment
{
	// Icon glyph and color per type id in TYPES; the last entry is the fallback
	public static String[] ICONS = {"买","乱","乲","乳","乴","乵","乶","乷","乸","乹","伞"};
	
	/**
	 * Ids are matched by position against ICONS and COLORS, so the three arrays must keep the same
	 * length. The 0 entry is what the all-categories item added in initTypeList resolves to, and
	 * any unlisted id falls back to index 10 (id 820).
	 */
	public static List<Integer> TYPES = Arrays.asList(101, 102, 103, 104, 105, 106, 306, 0, 108, 807, 820);
	
	public static String[] COLORS = { 
		"#E7507B","#F26C60","#7687F1","#FBA405","#58B2D4","#F28300","#69BA53","#69BA53","#65CCED","#19B587","#FF7C9E"
		};
	
	/**
	 * Items shown in the grid: at most seven children of the cached tree plus the all-categories
	 * entry. On the first build this same list object is handed to TypeListAdapter.
	 */
	List<TypeChildren> childList = new ArrayList<TypeChildren>();

	/**
	 * Stays null until the first showData call; showData uses that to choose between building the
	 * merged list and only updating the grid.
	 */
	MergeAdapter mAdapter = null;
	HFreeListView mListView;
	EditText searchEdit;
	
	TypeListAdapter tAdapter = null;
	ProgramAdapter pAdapter = null;
	TextView refreshView;
	private View remote;
	private TextView title_icon;
	private TextView title_text;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_home_program, container, false);
		initUI(v);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Fetches the category tree only when the application has none cached, so returning to this
	 * tab normally reuses it. The title is reset to scan mode before the device query, so a remote
	 * label from an earlier visit is replaced unless the new reply again finds two devices.
	 */
	@Override
	public void onResume() {
		System.out.println("onResume");
		if(MobileApplication.sApp.root==null){
			getTypeData();
		}else{
			initTypeList();
		}
		
		title_icon.setText(R.string.icon_code);
		title_text.setText("扫一扫");
		if(Config.islogin != 0)
			getDeviceList();
		super.onResume();
	}
	private void initUI(View v) {
		mListView = (HFreeListView) v.findViewById(R.id.listView);
		refreshView = (TextView) v.findViewById(R.id.reflash);
		TextView search_icon = (TextView) v.findViewById(R.id.search_icon);
		Icon.applyTypeface(search_icon);
		// Retries the category fetch; this view is made visible only after getTypeData receives a
		// null reply.
		refreshView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				getTypeData();
			}});
		searchEdit = (EditText) v.findViewById(R.id.toolbar_editText);
		// Returning true consumes every touch, so the icon's own touch handling never runs; only
		// the finger lift opens SearchActivity.
		search_icon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		// Consuming all touches keeps the edit box from taking focus or raising the keyboard; it
		// only acts as a button that opens SearchActivity.
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					intent = new Intent(getActivity(), SearchActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				return true;
			}
		});
		title_icon = (TextView) v.findViewById(R.id.text_remote);
		title_text = (TextView) v.findViewById(R.id.title_text);
		remote = v.findViewById(R.id.view_remote);
		Icon.applyTypeface((TextView)v.findViewById(R.id.text_remote));
		// The shared buttonListener reads title_text to decide which screen this button opens.
		remote.setOnClickListener(buttonListener);
	}
	
	/**
	 * Requests the home's device list with isonline=2 and collects devices of type 1, 2 or 3 owned
	 * by the current uid. The two checks exclude each other, so each device is added once. With
	 * two or more matches, e.g. one type 1 and one type 3, the title switches to the remote icon
	 * and label, which buttonListener then checks.
	 */
	public void getDeviceList() {
		String url = Config.SERVER_ACCESS + "account/device/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("homeid", Config.homeId);
		params.put("isonline", "2");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Log.d("HomeProgramFragment", "deviceList:\n"+content);
							Gson gson = new Gson();
							RespDevList resp = gson.fromJson(content, WebSocketManager.RespDevList.class);
							List<Device> mOnlineDevices = resp.list;
							List<Device> devices = new ArrayList<Device>();
							if(mOnlineDevices != null){
								for(Device dev : mOnlineDevices){
									if(dev.device_type == 3&&dev.user_id == Config.uid_int){
										devices.add(dev);
									}
									if((dev.device_type == 1||dev.device_type == 2)&&dev.user_id == Config.uid_int){
										devices.add(dev);
									}
								}
							}
							else{
								// A reply without a list leaves the title in scan mode, as set by
								// onResume.
								return;
							}
							if(devices.size()>=2)
							{
								title_icon.setText(R.string.icon_remote);
								title_text.setText("遥控器");
							}
						}
					}
				});
	}
	
	/**
	 * Copies the cached tree's children, keeps the first seven and appends an id-0 all-categories
	 * item, so the grid holds at most eight cells, which is two rows of four. The refresh view is
	 * hidden first because a successful load may follow an earlier failed one.
	 */
	private void initTypeList(){
		
		if(refreshView.getVisibility()==View.VISIBLE){
			refreshView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		childList.clear();
		for (TypeChildren item : MobileApplication.sApp.root.getChildren()) {
			childList.add(item);
		}
		TypeChildren all = new TypeChildren();
		all.setId(0);
		all.setName("全部分类");
		if(childList.size()>7){
			childList = childList.subList(0, 7);
		}
		childList.add(all);
		showData();
	}
	
	/**
	 * Requests eight top recommendations under label 103, with a poster size for each content
	 * kind. Only the first five items of the first list are shown: eight returned items become
	 * five rows, and three stay three. An empty or missing list raises a failure toast, and a null
	 * reply changes nothing.
	 */
	private void getData() {
		String url = Config.SERVER_SLAVE + "recommend/get_top_recommend";
		RequestParams params = new RequestParams();
		params.put("label", "103");
		params.put("num", "8");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(content,
									RecommendData.class);
							if (response.getRecommendList() != null
									&& response.getRecommendList().size() > 0) {
								List<RecommendInfo> infos = response
										.getListByIndex(0);
								if(infos.size()>=5){
									pAdapter.setItem(infos.subList(0, 5));
								}else{
									pAdapter.setItem(infos);
								}
							} else {
								Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	/**
	 * On the first call, builds the merged adapter in display order: the category grid, then the
	 * ranking header, then the program list with rank badges enabled. Later calls only hand the
	 * rebuilt childList to the grid. In both cases the recommendations are requested again.
	 */
	private void showData() {
		if(mAdapter == null){
			mAdapter = new MergeAdapter();
			mAdapter.addAdapter(tAdapter = new TypeListAdapter(getActivity(),childList));
			addHeader("排行榜",mAdapter);
			mAdapter.addAdapter(pAdapter = new ProgramAdapter(getActivity(),new ArrayList<RecommendInfo>()));
			pAdapter.setCornerShow(true);
			mListView.setAdapter(mAdapter);
		}else {
			tAdapter.setLists(childList);
		}
		getData();
	}
	
	/**
	 * Inflates the header with the list as parent only for its layout params. The whole header
	 * opens RankListActivity. It is appended to the merged adapter, so its position depends on
	 * when this is called.
	 */
	private View addHeader(String name, MergeAdapter adapter) {
		View hView = LayoutInflater.from(getActivity()).inflate(R.layout.home_header, mListView, false);
		((TextView)hView.findViewById(R.id.name)).setText(name);
		hView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent rank = new Intent(getActivity(),RankListActivity.class);
				 startActivity(rank);
			}
		});
		adapter.addView(hView);
		return hView;
	}

	/**
	 * Fetches the program type tree and uses its first top-level entry as the root. Children whose
	 * id equals Config.TYPE_APPLICATION are gathered first and removed afterwards, because
	 * removing them while iterating the same list would throw ConcurrentModificationException. The
	 * pruned root is cached on the application, so later resumes skip this call.
	 */
	private void getTypeData() {
		String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject typeTree = gson.fromJson(content,
									TypeListObject.class);
							if (typeTree != null
									&& typeTree.getType_list() != null
									&& typeTree.getType_list().size() > 0) {
								TypeChildren root = typeTree.getType_list().get(0);
								List<TypeChildren> temp = new ArrayList<TypeChildren>();
								for(TypeChildren children : root.getChildren()){
									if(children.getId()==Config.TYPE_APPLICATION){
										temp.add(children);
									}
								}
								root.getChildren().removeAll(temp);
								MobileApplication.sApp.root = root;
								initTypeList();
							}
						} else {
							// Only a null reply shows the refresh view; a reply with an empty type
							// list leaves the screen as it was.
							refreshView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}
	
	/**
	 * Rows of the ranking list. setItem replaces all contents in one step, and setCornerShow turns
	 * the rank badges on or off for every row.
	 */
	class ProgramAdapter extends cn.ipanel.android.widget.ArrayAdapter<RecommendInfo> {
		private boolean showCorner = false;
		public ProgramAdapter(Context context, List<RecommendInfo> objects) {
			super(context, 0, objects);
		}
		
		public void setItem(List<RecommendInfo> objects){
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		public void setCornerShow(Boolean b){
			showCorner = b;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the view holder stored in the tag, so the child views are looked
			// up only when a row is first inflated.
			final MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program, parent, false);
				myView = new MyView();
				myView.poster = (ImageView) convertView.findViewById(R.id.poster);
				myView.corner_icon = (TextView) convertView.findViewById(R.id.corner_icon);
				myView.corner_digital = (TextView) convertView.findViewById(R.id.corner_digital);
				Icon.applyTypeface(myView.corner_icon);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				myView.cache = (Button) convertView.findViewById(R.id.cache);
				myView.gohome = (Button) convertView.findViewById(R.id.gohome);
				myView.divider =convertView.findViewById(R.id.divider);
				
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			if(!showCorner){
				myView.corner_digital.setVisibility(View.INVISIBLE);
				myView.corner_icon.setVisibility(View.INVISIBLE);
			}else{
				switch (position) {
				case 0:
				case 1:
				case 2:
					// recycled rows may have had the corner hidden
					myView.corner_digital.setVisibility(View.VISIBLE);
					myView.corner_icon.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				switch (position) {
				case 0:
					myView.corner_digital.setText("1");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color1));
					break;
				case 1:
					myView.corner_digital.setText("2");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color2));
					break;
				case 2:
					myView.corner_digital.setText("3");
					myView.corner_icon.setTextColor(getContext().getResources().getColor(R.color.home_corner_text_color3));
					break;
				default:
					// Rows from position 3 on hide the badge, which a recycled top-three row would
					// otherwise still show.
					myView.corner_digital.setVisibility(View.INVISIBLE);
					myView.corner_icon.setVisibility(View.INVISIBLE);
					break;
				}
			}
			
			final RecommendInfo data = getItem(position);
			myView.name.setText(data.getName());
			// The score arrives in tenths, and the 1d factor forces floating division: 85 gives
			// 8.5, while plain integer division would give 8.
			myView.score.setText(1d*data.getScore()/10 + "");
			myView.desc.setText(data.getDesc());
			myView.play_times.setText(data.getShowTimes());
			
			// Clearing the drawable first stops a recycled row from showing the previous item's
			// poster while the new one loads, or when this item has no poster URL.
			myView.poster.setImageDrawable(null);
			myView.poster.setBackgroundResource(R.drawable.bg_item);
			
			// The width is 90 dp divided by a ratio chosen by definition. At density 2.0,
			// definition 1 gives (int)(180/0.56)=321 px, and any other definition gives
			// (int)(180/0.7857)=229 px.
			LayoutParams lp = myView.poster.getLayoutParams();
			if(data.getDefinition()==1){
				lp.width = (int) (90*myView.poster.getResources().getDisplayMetrics().density/0.56);
			}else{
				lp.width = (int) (90*myView.poster.getResources().getDisplayMetrics().density/0.7857);
			}
			myView.poster.setLayoutParams(lp);
			if(data.getPoster_list()!=null&&!TextUtils.isEmpty(data.getPoster_list().getPostUrl()))
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPoster_list().getPostUrl(), myView.poster);
			myView.divider.setVisibility(View.VISIBLE);
			

			// Listeners are set again on every bind so they capture this position's data rather
			// than the item the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), VideoView_Movie.class);
					intent.putExtra("series_id", data.getSeries_id());
					intent.putExtra("type", 3);
					getContext().startActivity(intent);
				}
			});
			// Logged-out users get the login dialog first. Downloads are offered only for item
			// types 4 and 99; download_type is 2 when series_idx has eight or more characters,
			// otherwise 3.
			myView.cache.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Config.islogin == 0){
						showLoginDialog();
					}else if(data.getType() == 4 || data.getType() == 99)
					{
						Intent intent ;
						intent = new Intent(getActivity(), DownloadActivity.class);
						intent.putExtra("series_id", data.getSeries_id());
						if(data.getSeries_idx().length() >= 8)
							intent.putExtra("download_type", 2);
						else
							intent.putExtra("download_type", 3);
						startActivity(intent);
					}
					else
						showTip(data.getName() + " 暂不支持下载");
				}
			});
			myView.gohome.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(Config.islogin==0){
						showLoginDialog();
					}else{ 
						// Opens the share dialog keyed by the item's id and name, which requires a
						// login.
						ShareToFamilyDialog dialog = ShareToFamilyDialog.createFragment(data.getId(), data.getName());
				        dialog.show(getFragmentManager(), "share");
					}
				}
			});
			
			return convertView;
		}

		class MyView {
			ImageView poster;
			TextView corner_icon;
			TextView corner_digital;
			TextView name;
			TextView score;
			TextView desc;
			TextView play_times;
			TextView play_icon;
			Button cache;
			Button gohome;
			View divider;
		}

	}
	
	/**
	 * Lays the category items out in rows of four cells through BucketListAdapter; setLists swaps
	 * the items and redraws.
	 */
	class TypeListAdapter extends BucketListAdapter<TypeChildren> {

		public TypeListAdapter(Activity ctx, List<TypeChildren> items) {
			super(ctx);
			setBucketSize(4);
			setItems(items);
		}

		public void setLists(List<TypeChildren> items) {
			setItems(items);
			notifyDataSetChanged();
		}

		@Override
		protected View getBucketElement(View convertView, int position, final TypeChildren currentElement, final ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_typelist, parent, false);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			
			// indexOf returns -1 for an id not in TYPES, which then falls back to the last entry,
			// so every id gets some icon and color.
			int idx = TYPES.indexOf(currentElement.getId());
			
			if(idx==-1 || idx>= TYPES.size()){
				idx = TYPES.size()-1;
			}
			icon.setText(ICONS[idx]);
			Icon.applyTypeface(icon);
			icon.setTextColor(Color.parseColor(COLORS[idx]));
			
			textView.setText(currentElement.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Id 0 is the all-categories cell and opens the full sorter. Id 101 goes to
					// the channel screen and any other id to the program list, both with the id
					// passed as label.
					if (currentElement.getId() == 0) {
						Intent intent = new Intent(getActivity(),TypeSortActivity.class);
						startActivity(intent);
					}else if(currentElement.getId() == 101){
						Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("label", currentElement.getId());
						startActivity(intent);
					}else {
						Intent intent = new Intent(getActivity(),ProgramActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("label", currentElement.getId());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Chooses by the current title text, which onResume and getDeviceList set. The remote label
	 * opens ProgramActivity with type 1 when logged in, and shows a login tip otherwise. Any other
	 * text opens the QR scanner.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.view_remote:
				if(title_text.getText().equals("遥控器"))
				{
					if(Config.islogin==0){
						showTip("您还没有登录，请先登录！");
					}else{
						Intent control = new Intent(getActivity(),ProgramActivity.class);
						control.putExtra("type", 1);
						startActivity(control);
					}
				}
				else
				{
					intent= new Intent(getActivity(), QRZbarActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};
}
