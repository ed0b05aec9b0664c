/*
 * Shows the user's favourites in a swipeable list, reloaded from the server on every resume and
 * kept in both the adapter and favoriteList. Swiping a row reveals two buttons. Delete collapses
 * the row, drops it locally, then asks the server to cancel it; on success the list is fetched
 * again. Pin only shows a tip. A tap on a row launches a player picked by the item's type, unless
 * a row is swiped open, in which case the tap closes it. The last parsed reply is kept in response
 * so the title bar's edit button can hand it to SortListViewActivity.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.FavoriteListObject;
import com.melsadex.join.homed.entity.FavoriteListObject.FavoriteListItem;
import com.melsadex.join.homed.mobile.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeTVFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	ListView mListView;
	MyAdapter mAdapter;
	/**
	 * Holds the same items as the adapter, but as a separate list, so a deletion must remove the
	 * item from both to keep onItemClick's position lookup in line with the rows on screen.
	 */
	private List<FavoriteListItem> favoriteList;    //影视列表
	/**
	 * Stays null until the first reply arrives, and until then the edit button does nothing.
	 */
	FavoriteListObject response ;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_home_tv, container, false);
		initUI(root);
		return root;
	}

	@Override
	public void onResume() {
		// Runs on each resume, so coming back from the edit screen or a player reloads the list.
		getData();
		super.onResume();
	}

	
	private void initUI(View v){
		mListView = (ListView) v.findViewById(R.id.listview);
		mListView.setDividerHeight(1);

		((TextView) v.findViewById(R.id.title_center)).setText("今日电视");
		((TextView) v.findViewById(R.id.title_right)).setText("编辑");
		((TextView) v.findViewById(R.id.title_right)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (response!=null && response.getFavoriteList()!=null){
					Intent intent = new Intent(getActivity(), SortListViewActivity.class);
					intent.putExtra("response", response);
					startActivity(intent);
				}
			}
		});
		// The adapter starts empty, and rows appear only after getData's reply calls setItem.
		mAdapter = new MyAdapter(getActivity(), new ArrayList<FavoriteListItem>());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	private void getData(){
		// Asks for page 1 of up to 200 favourites, limited to types 1, 2 and 4, the same three
		// types onItemClick branches on.
		String url = Config.SERVER_SLAVE + "favorite/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("type", "1|2|4");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if (content!=null){
					Gson gson = new GsonBuilder().create();
					response = gson.fromJson(content, FavoriteListObject.class);
					// A reply with a missing or empty list still replaces the rows with an empty
					// list, so stale rows are cleared. A null content leaves the current rows as
					// they are.
					if (response!=null && response.getFavoriteList()!=null && response.getFavoriteList().size()>0){
						favoriteList = response.getFavoriteList();
						mAdapter.setItem(favoriteList);
					}else{
						favoriteList = new ArrayList<FavoriteListObject.FavoriteListItem>();
						mAdapter.setItem(favoriteList);
					}
				}
			}
		});
	}
	
	/**
	 * Called only after the row has already been removed locally. If ret is nonzero, the JSON
	 * can't be read or content is null, a failure toast is shown, but the row stays gone until the
	 * next getData.
	 */
	private void cancel(String id) {
		String url = Config.SERVER_SLAVE + "favorite/cancel";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", id);

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							try {
								int result = new JSONObject(content).getInt("ret");
								if (result == 0)
									getData();
								else
									Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						} else
							Toast.makeText(MobileApplication.sApp, "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	public class MyAdapter extends ArraySwipeAdapter<FavoriteListItem> {
		
		/**
		 * Goes up by one on every bind of a type-1 row, whatever its position, so a channel's
		 * colour depends on bind order. For example, the ninth such bind wraps back to COLORS[0].
		 */
		int colorCount = 0;
		
		public MyAdapter(Context context, List<FavoriteListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the whole contents and then redraws.
		 */
		public void setItem(List<FavoriteListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		/**
		 * Acts both as the row's view holder and as the click listener for its two swipe buttons.
		 * data and position are set again in each getView, so a recycled view always acts on the
		 * row it currently shows.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;
			ImageView poster;
			TextView name, score, desc, play_times,play_icon;
			Button cache, gohome;
			View divider;
			FavoriteListItem data;
			int position;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.listview_sure_delete:
					// Shrinks the row's height down to 0; MATCH_PARENT, being negative, keeps its width.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
					// The data is removed only once the collapse has finished, so the row can
					// animate before the list shifts up.
					anim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// GONE hides the collapsed row. resumeSize puts its size back so the
							// view is not stuck at zero height when it is recycled, and getView
							// makes it visible again.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
							favoriteList.remove(data);
							cancel(data.getId()); // 发送删除消息
						}
					});
					// A 50 ms collapse.
					anim.setDuration(50);
					// Closes the swipe without animation, so only the height animation plays.
					closeItem(position, false); // 关闭 item
					swipeLayout.startAnimation(anim);
					break;
				// Pinning is not supported: this case only closes the row and shows a tip.
				case R.id.listview_sure_top:
					closeItem(position, false); // 关闭 item
					showTip("暂不支持置顶");
					break;
				}
			}
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		
		public View getView(int position, View convertView, ViewGroup parent) {
			// Saved here because convertView is reassigned just below. It decides whether the
			// swipe item manager initializes the view or updates it.
			boolean viewIsNull = convertView == null;
			MyView myView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program_delete, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
				myView.poster = (ImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				
				myView.cache = (Button) convertView.findViewById(R.id.cache);
				myView.gohome = (Button) convertView.findViewById(R.id.gohome);
				myView.divider = convertView.findViewById(R.id.divider);
				myView.cache.setVisibility(View.INVISIBLE);
				myView.gohome.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.listview_sure_delete).setOnClickListener(myView);
				convertView.findViewById(R.id.listview_sure_top).setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			
			// Undoes the GONE set when a row was deleted, in case this view is recycled.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			FavoriteListItem data = getItem(position);
			myView.data = data;
			myView.position = position;
			myView.name.setText(data.getName());
			
			myView.score.setText("老爸");
			
			myView.desc.setText(data.getDesc());
			myView.play_times.setText("200次");
			
			// Type-1 rows get a cycling colour with the image centred inside; all other rows get
			// bg_item with the image cropped.
			if (data.getType() == 1){
				myView.poster.setBackgroundColor(COLORS[colorCount++%COLORS.length]);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else{
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			
			ViewGroup.LayoutParams lp = myView.poster.getLayoutParams();
			// The width is 90 dp divided by an aspect factor. At density 2.0, types 1 and 2 get
			// (int)(180/1.215) = 148 px and other types get (int)(180/0.7857) = 229 px.
			if (data.getType() == 2 || data.getType() == 1)
				lp.width = (int) (90 * myView.poster.getResources().getDisplayMetrics().density / 1.215);
			else
				lp.width = (int) (90 * myView.poster.getResources().getDisplayMetrics().density / 0.7857);
			myView.poster.setLayoutParams(lp);
			// Clears the old image first, so a recycled view won't show the previous row's poster
			// while the new one loads, or if the row has no URL.
			myView.poster.setImageDrawable(null);
			if (data.getPosterList() != null && !TextUtils.isEmpty(data.getPosterList().getPostUrl()))
				SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPosterList().getPostUrl(), myView.poster);
			
			if (viewIsNull) { // convertView == null
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position); // 更新 ConvertView
			}
			return convertView;
		}

	}





	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first entry of the open list tells whether a row is swiped open, with -1 meaning
		// none. An open row is closed instead of starting playback.
		List<Integer> openList = mAdapter.getOpenItems();
		if (openList != null && openList.size() > 0) {
			int openItem = openList.get(0);
			if (openItem != -1)
				mAdapter.closeItem(openItem, true);
			else {
				FavoriteListItem data = favoriteList.get(position);
				// 点击直播
				if (data.getType()==1){
					Intent i = new Intent(getActivity(),VideoView_TV.class);
					i.putExtra("channelid", data.getId());
					i.putExtra("type", 1);
					startActivity(i);
				}
				if (data.getType()==2){
					//单片
					if (data.getSeriesIdx() == 1){
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("type", 2);
						intent.putExtra("vodid", data.getId());
						startActivity(intent);
					}//点播剧
					else{
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("type", 98);
						intent.putExtra("series_id", data.getId());
						startActivity(intent);
					}
				}
				// Type 4 items open by series_id with type 3.
				if (data.getType()==4){
					Intent intent = new Intent(getActivity(), VideoView_Movie.class);
					intent.putExtra("series_id", data.getId());
					intent.putExtra("type", 3);
					startActivity(intent);
				}
			}
		}
	}

	//海报color
	public static int[] COLORS = {  
		-1141205,-7554740,-3309905,-11421721,-3239956,-11748941,-1072207,-2051762
	};  
}
