/*
 * Searches for a keyword within the category node currently selected from a type tree held on the
 * application, and shows the results in a list under a header that slides away while the list
 * scrolls. onCreateView builds this UI only when that tree root exists. initUI wires the back
 * button, the filter toggle, the scroll observer and the breadcrumb bar, then updateView measures
 * the header after layout, and on its first run it adds a blank list header and starts the first
 * search through showInitData. Picking a label moves mTypeTreeItem down the tree, and tapping the
 * last breadcrumb moves it up; either way updateData re-queries, rebuilds the breadcrumb and
 * refreshes the labels. Each response replaces the ResultAdapter contents, and each row opens a
 * player, reader or download screen chosen by item type.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.HorizontalListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.SearchListObject;
import com.melsadex.join.homed.entity.SearchListObject.SearchProgItem;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import com.melsadex.join.homed.mobile.media.VideoFragment;
import com.melsadex.join.homed.mobile.media.VideoFragment.OnSnappedChangeListener;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.ListViewScrollObserver;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.ShareToFamilyDialog;
import com.melsadex.join.homed.offline.DownloadTaskManager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class SearchResultFragment extends BaseFragment {

	public static String TAG = SearchResultFragment.class.getSimpleName();
	/**
	 * Breadcrumb entries rebuilt by updateTitle: index 0 is a synthetic entry holding the keyword,
	 * and the last index is the current node.
	 */
	List<TypeListObject.TypeChildren> titleList = new ArrayList<TypeListObject.TypeChildren>();
	/**
	 * Current category node. Its id is sent as the search label and its children become the filter
	 * labels; parent links are set when descending through a label.
	 */
	TypeListObject.TypeChildren mTypeTreeItem;  
	ResultAdapter resultAdapter;
	HFreeListView mListView;
	HorizontalListView titleListView;
	/**
	 * Blank list header sized to the header's measured height so the first rows start below the
	 * overlaid header; it is null until the first updateView run, which is what triggers the
	 * initial load.
	 */
	private View dummyHeader;
	private View titleView;
	private View nodataView;
	private TextView filter;
	private GridView labelView;
	/**
	 * headerTop is the header's current top margin, kept within [-headerHeight, 0]: 0 means fully
	 * shown and -headerHeight means fully hidden.
	 */
	private int headerHeight;
	private int headerTop;
	private FrameLayout.LayoutParams realHeaderLayoutParams;
	private OnSnappedChangeListener onSnappedChangeListener;
	private Animation animation;
	/**
	 * True while the header offset equals the scroll position reported by the observer; changes
	 * are passed to onSnappedChangeListener when one is set.
	 */
	private boolean snapped = true;
	private boolean scrollingUp;
	/**
	 * Milliseconds for a slide across the full header height; shorter slides get a proportional
	 * share.
	 */
	private static final long ANIMATION_DURATION = 400;
	/**
	 * Up to ten child names, padded with empty strings to exactly ten, so each position matches
	 * the child index.
	 */
	List<String> labels;
	/**
	 * Id set on the synthetic keyword breadcrumb entry.
	 */
	public static final int ID_KeyType = -1;
	String keyword;
	ArrayAdapter<String> labelAdapter = null;
	
	/**
	 * The keyword travels in the "key" argument, which onCreateView reads back.
	 */
	public static SearchResultFragment createFragment(String keyword) {
		SearchResultFragment fragment = new SearchResultFragment();
		Bundle b=new Bundle();
		b.putString("key", keyword);			
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no tree root the base view is returned, so keyword and titleView stay unset and
		// onResume skips updateView.
		mTypeTreeItem = MobileApplication.sApp.root;
		View root;
		if (mTypeTreeItem == null) {
			root = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			keyword=getArguments().getString("key", null);
			root = inflater.inflate(R.layout.fragment_search_result, container, false);
			initUI(root);
		}
		return root;
	}

	@Override
	public void onPause() {
		
		super.onPause();
	}

	@Override
	public void onResume() {
		
		if (titleView != null)
			updateView();
		System.out.println("SearchResultFragment:onResume");
		if(resultAdapter!=null){
			// Rebinding rows re-runs the play-count fetch for the row whose series id matches
			// SearchActivity.selectedID, which a row click sets before leaving this screen.
			resultAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private void initUI(View root) {
		
		TextView back=(TextView)root.findViewById(R.id.title2_back);
		Icon.applyTypeface(back);
		titleListView = (HorizontalListView)root.findViewById(R.id.title2_list);
		nodataView = root.findViewById(R.id.view_nodata);
		filter = (TextView)root.findViewById(R.id.title2_right);		
		filter.setVisibility(View.VISIBLE);
		titleView = root.findViewById(R.id.search_title);
		// This single params object is mutated and reapplied to move the header; the cast requires
		// the header's parent to be a FrameLayout.
		realHeaderLayoutParams=(FrameLayout.LayoutParams)titleView.getLayoutParams();

		labelView = (GridView)root.findViewById(R.id.label_gridview);
		labelView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		mListView = (HFreeListView)root.findViewById(R.id.search_listView);
		labelView.setVisibility(View.GONE);

		updateView();
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				getActivity().onBackPressed();
			}
		});
		
		filter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {				
				// The grid is shown only when it is hidden and the no-data view is not showing;
				// otherwise the tap hides it. Either way, updateView then re-measures the header
				// and resizes the blank list header to match.
				if(labelView.getVisibility()!=View.VISIBLE&&nodataView.getVisibility()!=View.VISIBLE){
					labelView.setVisibility(View.VISIBLE);
					if(!(mTypeTreeItem.getChildren()==null||mTypeTreeItem.getChildren().size()<0)){
						showLabel();
					}else{
						labelView.setVisibility(View.GONE);
					}
				}
				else {
					labelView.setVisibility(View.GONE);					
				}
				updateView();
			}
		});
		// The observer reports scroll deltas. onNewScroll moves the header by each delta, and snap
		// records whether the header offset equals the list's scroll position.
		final ListViewScrollObserver observer = new ListViewScrollObserver(mListView);
	     observer.setOnScrollUpAndDownListener(new ListViewScrollObserver.OnListViewScrollListener() {
			@Override
			public void onScrollUpDownChanged(int delta, int scrollPosition, boolean exact) {
				SearchResultFragment.this.onNewScroll(delta);
				snap(headerTop == scrollPosition);
			}

			@Override
			public void onScrollIdle() {
				// When scrolling stops with the header partly visible, it slides to hidden if the
				// last move was upward (negative delta), otherwise to shown. Example: with
				// headerHeight 120 and headerTop -50 after an upward move, it animates from -50 to
				// -120.
				if (!SearchResultFragment.this.snapped) {
					// A snap is needed.
					if (headerTop > 0 || headerTop <= -headerHeight) {
						// Already fully shown or hidden
					} else if (scrollingUp) {
						hideHeader();
					} else {
						showHeader();
					}
				}
			}
		});
	     titleListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {								
				// The last breadcrumb is the current node, so tapping it moves up one level when a
				// parent exists. With only the keyword entry present, index 0 is also the last
				// one, but its parent is null, so only the switch below runs.
				if(arg2==titleList.size()-1&&titleList.get(arg2).getParentTypeChildren()!=null){
					mTypeTreeItem=titleList.get(arg2).getParentTypeChildren();
					updateData();
				}
				if(arg2==0){
					// The host activity must be a SearchActivity for this cast.
					SearchActivity a = (SearchActivity)getActivity();	
					a.switchFragment(SearchActivity.Fragment_Inputting, null);
				}
			}
	    	 
	     });

	}

	private void showLabel() {		
		// When the node has no children, initLabels leaves labels empty, so the grid is hidden by
		// the else branch.
		initLabels();
		if(labels!=null&&labels.size()>0){
			if(labelView.getVisibility()==View.GONE){
				labelView.setVisibility(View.VISIBLE);
			}
			// The adapter and click listener are created once, and later calls refill the same
			// adapter. The listener reads mTypeTreeItem and labels at click time, so it always
			// acts on the current node.
			if(labelAdapter==null){
				
				labelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.label_item_text, labels);
				labelView.setAdapter(labelAdapter);
				labelView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Padding entries are empty and are ignored. A non-empty label maps to the
						// child at the same index because labels copies the children in order.
						if (!TextUtils.isEmpty(labels.get(position))) {
							TypeChildren child = mTypeTreeItem.getChildren().get(
									position);
							// The parent link lets updateTitle and the breadcrumb tap walk back up
							// the tree.
							child.setParentTypeChildren(mTypeTreeItem);
							mTypeTreeItem = child;
							updateData();
						}

					}
				});				

			}else{
				labelAdapter.clear();
				labelAdapter.addAll(labels);
				labelAdapter.notifyDataSetChanged();
			}
		}else if(labelView.getVisibility()==View.VISIBLE){
			labelView.setVisibility(View.GONE);
		}
	}

	public void initLabels() {
		labels = new ArrayList<String>();
		labels.clear();
		List<TypeListObject.TypeChildren> childList = mTypeTreeItem.getChildren();
		
		if (childList != null && childList.size() > 0) {
			
			for(TypeListObject.TypeChildren children: childList){
				labels.add(children.getName());
				if (labels.size()>=10){break;}
			}
			// Example: 3 children give 3 names followed by 7 empty strings.
			if(labels.size()<10){
				for(int i=labels.size();i<10;i++){
					labels.add("");
				}
			}
		}else{
			return;
		}
	}	
	
		void updateView(){
				
		// Posting defers the measurement until after layout, so getMeasuredHeight reports the
		// header's real height.
		titleView.post(new Runnable() {

			@Override
			public void run() {				
				headerHeight=titleView.getMeasuredHeight();
				if(dummyHeader==null){					
					dummyHeader = new View(getActivity());
					AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,headerHeight);
					dummyHeader.setLayoutParams(params);
					// The header view is added before showInitData sets the list adapter.
					mListView.addHeaderView(dummyHeader);
					showInitData();
				}else{
					AbsListView.LayoutParams params = (AbsListView.LayoutParams)dummyHeader.getLayoutParams();
					params.height=headerHeight;
					dummyHeader.setLayoutParams(params);
				}
				
			}
		});	
	}
	

	private void showNodata(){
		// The visibility guard makes repeated calls no-ops; the filter is hidden while there are
		// no results.
		if(mListView.getVisibility()!=View.GONE){
			nodataView.setVisibility(View.VISIBLE);
			filter.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
		}
	}
	private void showListView(){
		if(mListView.getVisibility()!=View.VISIBLE){
			nodataView.setVisibility(View.GONE);
			filter.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Walks parent links from the current node up to, but not including, the parentless root, then
	 * appends the keyword entry and reverses. Example: for root→A→B it collects B, A, then
	 * keyword, and reversing gives keyword, A, B.
	 */
	private void updateTitle(){
		titleList.clear();
		TypeListObject.TypeChildren temp=mTypeTreeItem;
		while(temp.getParentTypeChildren()!=null){
			titleList.add(temp);
			temp=temp.getParentTypeChildren();
		}
		TypeListObject.TypeChildren keyType=new TypeListObject.TypeChildren();
		keyType.setName(keyword);
		keyType.setId(ID_KeyType);
		titleList.add(keyType);
		Collections.reverse(titleList);
		titleListView.setAdapter(new HorizontalListViewAdapter(titleList));
	}
	
	private class HorizontalListViewAdapter extends BaseAdapter{

		private List<TypeListObject.TypeChildren> typeList = new ArrayList<TypeListObject.TypeChildren>();
		public HorizontalListViewAdapter(List<TypeListObject.TypeChildren> list){
			typeList = list;
		}
		@Override
		public int getCount() {
			
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.label_title, parent, false);
			}

			TypeChildren data = typeList.get(position);
			TextView label = (TextView) convertView.findViewById(R.id.textview);
			// Each breadcrumb name is shown with " x " appended.
			label.setText(data.getName()+" x ");			

			return convertView;
		}
	}

	private void updateData() {
		// getData completes asynchronously, while the breadcrumb and labels update immediately
		// from the new node.
		getData(keyword);
		updateTitle();
		showLabel();
	}
	private void showInitData(){
		updateTitle();
		// An empty adapter is installed before the request so the response callback always finds
		// resultAdapter set.
		mListView.setAdapter(resultAdapter = new ResultAdapter(getActivity(), new ArrayList<SearchProgItem>()));
		getData(keyword);
		
	}
	/**
	 * Clamps the delta so headerTop stays in range. Example: headerTop -100, headerHeight 120,
	 * delta -40 gives -140, which is below -120, so delta becomes -20 and headerTop ends at -120.
	 * A zero delta returns early and leaves scrollingUp unchanged.
	 */
	private void onNewScroll(int delta) {
		cancelAnimation();
		// Keep the header offset within [-headerHeight, 0]
		if (delta > 0) {
			if (headerTop + delta > 0) delta = -headerTop;
		} else if (delta < 0) {
			if (headerTop + delta < -headerHeight) delta = -(headerHeight + headerTop);
		} else {
			return;
		}
		scrollingUp = delta < 0;

		headerTop += delta;
		// The layout is reapplied only when the margin actually changes.
		if (realHeaderLayoutParams.topMargin != headerTop) {
			realHeaderLayoutParams.topMargin = headerTop;
			Log.v(TAG, "topMargin=" + headerTop);
			titleView.setLayoutParams(realHeaderLayoutParams);			
		}
	}

	private void snap(boolean newValue) {
		// The listener and the log fire only on a change of state.
		if (snapped != newValue) {
			snapped = newValue;
			if (onSnappedChangeListener != null) {
				onSnappedChangeListener.onSnappedChange(snapped);
			}
			Log.v(TAG, "snapped=" + snapped);
		}
	}

	private void showHeader() {
		animateHeader(headerTop, 0);
	}

	private void hideHeader() {
		animateHeader(headerTop, -headerHeight);
	}

	private void animateHeader(final float startTop, final float endTop) {
		Log.v(TAG, "animateHeader");
		cancelAnimation();
		// Duration scales with distance. Example: sliding -50 to -120 with headerHeight 120 takes
		// 70/120 × 400 ≈ 233 ms.
		final float deltaTop = endTop - startTop;
		animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Every frame writes headerTop, so a later scroll continues from the animated
				// position.
				headerTop = (int) (startTop + deltaTop * interpolatedTime);
				realHeaderLayoutParams.topMargin=headerTop;
				titleView.setLayoutParams(realHeaderLayoutParams);
			}
		};
		long duration = (long) (Math.abs(deltaTop / headerHeight) * ANIMATION_DURATION);
		animation.setDuration(Math.abs(duration));
		titleView.startAnimation(animation);
	}

	private void cancelAnimation() {
		// onNewScroll calls this first, so a finger scroll stops any slide in progress.
		if (animation != null) {
			titleView.clearAnimation();
			animation = null;
		}
	}

	protected void getData(String key) {

		// Requests the first page of up to 200 matches for the keyword, using the current node's
		// id as the label.
		String url = Config.SERVER_SLAVE + "search/search_by_keyword";
		RequestParams params = new RequestParams();
		params.put("label", mTypeTreeItem.getId()+"");
		params.put("accesstoken", Config.access_token);
		params.put("keyword",key);
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("matchingtype", "2");
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("appsize","142x172");
		params.put("chnlsize", "90x90|142x172");
		params.put("musicsize","138x138");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if(content!=null){
							Gson gson = new GsonBuilder().create();
							SearchListObject response = gson.fromJson(content, SearchListObject.class);

							List<SearchProgItem> searchList=new ArrayList<SearchProgItem>();
							if(response!=null&&response.getList()!=null&&response.getList().size()>0){
								for(SearchProgItem item:response.getList()){
									// Items of type 3 are dropped from the results.
									if(item.getType()!=3)
										searchList.add(item);
								}
							}
							// A null parse result, or a list that is empty after filtering, shows
							// the no-data view with an empty adapter. Null content leaves the
							// screen unchanged.
							if(searchList.size()<=0){
								showNodata();
								resultAdapter.setItem(new ArrayList<SearchProgItem>());
							}else{
								showListView();
								resultAdapter.setItem(searchList);
							}
						}
					}
				});


	}
	class ResultAdapter extends ArrayAdapter<SearchProgItem> {
		public ResultAdapter(Context context, List<SearchProgItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the whole contents rather than appending to them.
		 */
		public void setItem(List<SearchProgItem> objects){
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			// Row views are recycled and their child views cached in a MyView tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_program2, parent, false);
				myView = new MyView();
				myView.poster = (RatioImageView) convertView.findViewById(R.id.poster);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.score = (TextView) convertView.findViewById(R.id.score);
				myView.desc = (TextView) convertView.findViewById(R.id.desc);
				myView.play_times = (TextView) convertView.findViewById(R.id.play_times);
				myView.play_icon = (TextView) convertView.findViewById(R.id.play_icon);
				Icon.applyTypeface(myView.play_icon);
				myView.cache = (Button) convertView.findViewById(R.id.cache);
				myView.gohome = (Button) convertView.findViewById(R.id.gohome);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			final SearchProgItem data = getItem(position);
			
			// Splits the name on the literal keyword, quoted so regex characters match as
			// themselves, and renders piece one black, the keyword red, then piece two black.
			// Example: name "abcXdef" with keyword "X" gives "abc", red "X", "def". Any pieces
			// after the second are not shown.
			String[] subString=new String[0];
			if(keyword!=null){
				subString=data.getName().split(Pattern.quote(keyword));
			}
			String text1="";
			if(subString.length>=1) text1= subString[0];
			String text2= keyword;
			String text3="";
			if(subString.length>1) text3= subString[1];		
			String textStr1 = "<font  color='#000000'>"+text1+"</font>";	
			String textStr2 = "<font  color='#FF0000'>"+text2+"</font>";
			String textStr3 = "<font  color='#000000'>"+text3+"</font>";			
			myView.name.setText(Html.fromHtml(textStr1+textStr2+textStr3));			
			myView.score.setText(data.getScore() / 10 + "");
			myView.desc.setText(data.getDesc());
			// The tag binds this view to the item, so the async callback below writes only when
			// the recycled row still shows the same item.
			myView.play_times.setTag(data);
			// Only the row matching the last clicked series id, and only for types 2, 4, 98 or 99,
			// fetches a fresh play count; the result is also stored on the item. Every other row
			// shows the count it already holds.
			if(!TextUtils.isEmpty(SearchActivity.selectedID)&&SearchActivity.selectedID.equals(data.getSeries_id())){
				if(data.getType()==2||data.getType()==4||
						data.getType()==98||data.getType()==99){
					String connectUrl = Config.SERVER_SLAVE+ "media/series/get_info";
					RequestParams params=new RequestParams();
					params.put("accesstoken", Config.access_token);
					params.put("seriesid", data.getSeries_id());
					params.put("pageidx", "1");
					params.put("pagenum", "1");
					params.put("deviceid", Config.deviceid+"");	
					final MyView view = myView;
					JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate, connectUrl,params,new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if(content!=null){
								System.out.println("getdata: "+content);
								Gson gson = new GsonBuilder().create();
								SeriesInfoListObject movieSeriesData = gson.fromJson(content, SeriesInfoListObject.class);
								if (view.play_times.getTag() == data)
									view.play_times.setText(movieSeriesData.getTimes()+"次");
								//存数
								data.setTimes(movieSeriesData.getTimes());								 
							}
						}
					});
				}
			}else{

				myView.play_times.setText(data.getTimes() + "次");

			}
			// Clears any previous poster so a recycled row does not show the old image while the
			// new one loads.
			myView.poster.setImageDrawable(null);
			LayoutParams lp = myView.poster.getLayoutParams();
			// Width is 90dp/1.125 = 80dp for most types, and 90dp/0.7857 ≈ 114.5dp for types 4 and
			// 99. At density 2 that is 160 px and 229 px.
			if (data.getType() != 4 && data.getType() != 99) {
				lp.width = (int)(90*myView.poster.getResources().getDisplayMetrics().density / 1.125);
			} else {
				lp.width = (int)(90*myView.poster.getResources().getDisplayMetrics().density / 0.7857);
			}
			myView.poster.setLayoutParams(lp);
			if (data.getType() == 1) {
				// Type 1 rows get a background colour that cycles through the palette by row
				// position.
				myView.poster.setBackgroundColor(VideoFragment.COLORS[position % VideoFragment.COLORS.length]);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} else {
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			if (data.getType() == 9) {
				// Type 9 rows load the second poster URL; all other types load the first.
				if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getSecondPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPoster_list().getSecondPostUrl(), myView.poster);
				}
			} else {
				if (data.getPoster_list() != null && !TextUtils.isEmpty(data.getPoster_list().getPostUrl())) {
					SharedImageFetcher.getSharedFetcher(myView.poster.getContext()).loadImage(data.getPoster_list().getPostUrl(), myView.poster);
				}
			}
			myView.cache.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Download requires a login. Types 4 and 99 choose download_type 2 when
					// series_idx has at least 8 characters, and 3 otherwise.
					if (Config.islogin == 0) {
						showLoginDialog();
					} else {
						if (data.getType() == 2 || data.getType() == 98) {
							Intent intent = new Intent(getActivity(), DownloadActivity.class);
							intent.putExtra("series_id",data.getSeries_id());
							intent.putExtra("download_type", 1);
							startActivity(intent);
						} else if (data.getType() == 4 || data.getType() == 99) {
							Intent intent = new Intent(getActivity(), DownloadActivity.class);
							intent.putExtra("series_id",data.getSeries_id());
							if (data.getSeries_idx().length()>=8) {
								intent.putExtra("download_type", 2);
							}else{
								intent.putExtra("download_type", 3);
							}
							startActivity(intent);
						}else {
							showTip(data.getName() + " 暂不支持下载");
						}
					}
				}
			});
			myView.gohome.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Config.islogin == 0) {
						showLoginDialog();
					} else {
						ShareToFamilyDialog dialog=ShareToFamilyDialog.createFragment(data.getId(), data.getName());
						dialog.show(getFragmentManager(),"ShareToFamilyDialog");
					}
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the selection so this row refreshes its play count when the screen
					// resumes.
					SearchActivity.selectedID=data.getSeries_id();
					if (data.getType() == 2 || data.getType() == 98) {
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("type", 98);
						intent.putExtra("series_id", data.getSeries_id());
						// vodid is added only when the item id differs from its series id.
						if (!data.getSeries_id().equals(data.getId())) {
							intent.putExtra("vodid", data.getId());
						}
						startActivity(intent);
					} else if (4 == data.getType() || 99 == data.getType()) {
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("series_id", data.getSeries_id());
						intent.putExtra("type", 3);
						if (!data.getId().equals(data.getSeries_id())) {
							intent.putExtra("vodid", data.getId());
						}
						startActivity(intent);
					} else if (data.getType() == 8) {
						Intent intent = new Intent(getActivity(), ReadNewsActivity.class);
						intent.putExtra("news_id", data.getId());
						startActivity(intent);
					} else if (data.getType() == 1) {
						Intent intent = new Intent(getActivity(), EpgActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("channel_id", data.getId());
						intent.putExtra("channel_name", data.getName());
						intent.putExtra("channel_defination", data.getDefinition());
						startActivity(intent);
					} else if (data.getType() == 5) {
						if (Config.islogin == 0) {
							showTip("登录之后才能播放，请先登录！");
						} else {
							MusicPlayObject object = new MusicPlayObject();
							List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
							// The playlist holds every type 5 item in adapter order; the clicked
							// item's id tells the player where to start.
							for (int i = 0; i < getCount(); i++) {
								SearchProgItem programitem = getItem(i);
								if (programitem.getType() == 5) {
									MusicPlayItem item = new MusicPlayItem(programitem);
									musicLists.add(item);
								}
							}
							object.setList(musicLists);
							Intent intent = new Intent(getActivity(), MusicPlayerActivity.class);
							intent.putExtra("musicid", data.getId());
							intent.putExtra("musicobject", object);
							startActivity(intent);
						}
					} else if (data.getType() == 9) {
						Intent intent = new Intent(getActivity(), MonitorPlayActivity.class);
						intent.putExtra("channelid", data.getId());
						startActivity(intent);
					} else if (data.getType() == 7) {
						showTip("专辑正在开发中，请在后续版本中体验");
					}

				}
			});
			return convertView;
		}

		class MyView {
			RatioImageView poster;
			TextView name;
			TextView score;
			TextView desc;
			TextView play_times;
			TextView play_icon;

			Button cache;
			Button gohome;
		}
	}
	/**
	 * Fetches the video info without cache, takes the first demand URL, appends user, video,
	 * play-token and device parameters, and queues the download as type 2. The id must parse as a
	 * long; otherwise Long.parseLong throws inside the callback.
	 */
	public void getMovieDetail(final String id){
		if(!TextUtils.isEmpty(id)){
			String url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken="
					+ Config.access_token + "&videoid=" + id+"&deviceid="+Config.deviceid;
			JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
					new JSONApiHelper.StringResponseListener() {

						@Override
						public void onResponse(String content) {
							if(content!=null){
								Gson gson=new Gson();
								VideoDetail mVideo=gson.fromJson(content, VideoDetail.class);
								String url=mVideo.getDemand_url().get(0);	
								Uri.Builder builder=Uri.parse(url).buildUpon();
								builder.appendQueryParameter("userid", Config.uid);
								builder.appendQueryParameter("videoid", id);
								builder.appendQueryParameter("playtoken", mVideo.getPlay_token());
								builder.appendQueryParameter("deviceid", Config.deviceid+"");
								builder.appendQueryParameter("auth", "no");
								url = builder.build().toString();
								DownloadTaskManager.getInstance().download(Long.parseLong(id), 2,url, mVideo);
							}
						}
					});
		}
	}
}
