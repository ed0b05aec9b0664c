/*
 * Builds a home recommendation screen as one merged list: a looping top-program pager, a paged
 * strip of watch history, a hot-news list under label 108, and one row-grid section for each child
 * of a program-type tree shared on the application object. Data arrives through a chain of
 * asynchronous requests: the type tree comes first, then the top list, and only then does showData
 * build the sections once per view and fire the news, history and recommendation requests that
 * fill them. The section labels gathered while building are sent pipe-joined in one recommendation
 * request, and each reply list is handed back by position to the matching section adapter. When
 * the type tree or top list request returns nothing, a refresh text is shown, and tapping it
 * restarts the chain. Every pager and adapter tags its item views with their data and, on a tap,
 * opens a player or list activity chosen by the item's type.
 */
package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.HistoryListObject.HistoryListItem;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.ProgramListObject.ProgramListItem;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RecommendData.RecommendInfo;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.widget.BucketMapAdapter;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.LoopPagerAdapter;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * topList outlives view re-creation, so a returning view skips the top-list request; mAdapter and
 * the two label builders are reset for each new view.
 */
public class HomeRecommendFragment extends BaseFragment {

	HFreeListView mListView;
	/**
	 * Null until showData builds the sections; once set, later showData calls only refetch data
	 * into the existing sections.
	 */
	MergeAdapter mAdapter;
	/**
	 * Set only while showData builds the sections, and later filled or hidden by getHistory
	 * replies.
	 */
	ViewPager historyPager;
	/**
	 * Created empty by showData and filled by getNews replies.
	 */
	NewsAdapter hotAdapter;
	/**
	 * Null until a getTopData reply arrives; onResume uses this to choose between fetching the top
	 * list and showing data.
	 */
	List<ProgramListObject.ProgramListItem> topList = null;
	/**
	 * One "|id" entry per section adapter, e.g. "|101|103"; getRecommendData strips the first pipe
	 * before sending.
	 */
	StringBuilder labelStringBuilder = new StringBuilder();
	/**
	 * Parallel to the labels: one "|10" per section, so each section asks for ten recommendations.
	 */
	StringBuilder numStringBuilder = new StringBuilder();
	/**
	 * Section adapters in the same order as the label entries, which is the index order used to
	 * hand out recommendation lists.
	 */
	List<MyAdapter> adapterList;
	TextView refreshView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		System.out.println("onCreateView");
		View root = inflater.inflate(R.layout.fragment_home_recommend,
				container, false);
		// A new view gets its sections built anew by showData.
		mAdapter = null;
		// Both builders are cleared together with mAdapter, because the rebuild appends every
		// label again and old entries would otherwise repeat in the request.
		labelStringBuilder.setLength(0);
		numStringBuilder.setLength(0);
		initUI(root);
		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes wherever the load chain stands: with no type tree it fetches one, which then
		// continues to the top list; with a tree but no top list it fetches that; with both it
		// shows and refreshes the sections.
		if (MobileApplication.sApp.root == null) {
			getTypeData();

		} else {
			if (topList == null) {
				getTopData();

			} else {
				showData();
			}
		}

	}

	private void initUI(View v) {
		mListView = (HFreeListView) v.findViewById(R.id.listView);
		((TextView) v.findViewById(R.id.title_center)).setText("精彩推荐");
		refreshView=(TextView)v.findViewById(R.id.reflash);
		refreshView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chain starts again where it stopped: the type tree, else the top list.
				if (MobileApplication.sApp.root == null)
					getTypeData();
				else
					getTopData();
				
			}
		});
	}

	private void showData() {
		// A successful load after a failure swaps the refresh text back for the list.
		if (refreshView.getVisibility() == View.VISIBLE) {
			refreshView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
		// The section layout is built once for each view. Later calls only reload data. The builders
		// are appended only inside this block, so repeated resumes do not duplicate labels.
		if (mAdapter == null) {
			mAdapter = new MergeAdapter();
			View pView = LayoutInflater.from(MobileApplication.sApp).inflate(
					R.layout.home_viewpager, mListView, false);

			ViewPager pager = (ViewPager) pView.findViewById(R.id.pager);
			// The top pager gets the list held at build time.
			pager.setAdapter(new PAdapter(topList));
			CirclePageIndicator indicator = (CirclePageIndicator) pView
					.findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			mAdapter.addView(pView);
			// Label 0 makes this header open the history screen instead of a program list.
			addHeader("继续观看", mAdapter, 0);
			View hView = LayoutInflater.from(MobileApplication.sApp).inflate(
					R.layout.home_viewpager, mListView, false);
			historyPager = (ViewPager) hView.findViewById(R.id.pager);
			CirclePageIndicator hindicator = (CirclePageIndicator) hView
					.findViewById(R.id.indicator);
			// The history strip shows no page dots.
			hindicator.setVisibility(View.GONE);
			mAdapter.addView(hView);
			// The hot-news section takes label 108, which is why the loop below skips the child
			// with that id.
			addHeader("今日热门", mAdapter, 108);
			mAdapter.addAdapter(hotAdapter = new NewsAdapter(getActivity(),
					new ArrayList<ProgramListItem>()));
			// Children of the shared root, without the child removed in getTypeData.
			int size = MobileApplication.sApp.root.getChildren().size();
			adapterList = new ArrayList<MyAdapter>();
			for (int i = 0; i < size; i++) {
				TypeChildren temp = MobileApplication.sApp.root.getChildren()
						.get(i);
				if (temp.getId() != 108) {
					addHeader(temp.getName(), mAdapter, temp.getId());
					MyAdapter tempAdapter = new MyAdapter(getActivity(),
							new ArrayList<List<RecommendInfo>>());
					mAdapter.addAdapter(tempAdapter);
					adapterList.add(tempAdapter);
					// Each accepted child adds exactly one label entry and one adapter, keeping
					// labels and adapterList index-aligned.
					labelStringBuilder.append("|" + temp.getId());
					numStringBuilder.append("|10");
				}
			}
			// The list gets the merged adapter only after every section has been added.
			mListView.setAdapter(mAdapter);

		}
		// Each call refetches all three sources; their replies may arrive in any order and each
		// fills its own section.
		getNews();
		getHistory();
		getRecommendData();
	}

	/**
	 * Requests the type tree with label 0, takes the first top-level type as the root, drops its
	 * first child whose id equals Config.TYPE_APPLICATION, stores the root on the application
	 * object, and then continues the chain.
	 */
	private void getTypeData() {
		final String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(getActivity(),
				CallbackType.ForceUpdate, url, params,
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
								TypeChildren root = typeTree.getType_list()
										.get(0);

								// The matching child is collected and removed after the loop,
								// since removing it inside the for-each would break the iterator.
								List<TypeChildren> temp = new ArrayList<TypeChildren>();
								for (TypeChildren children : root
										.getChildren()) {
									if (children.getId() == Config.TYPE_APPLICATION) {
										temp.add(children);
										break;
									}
								}
								root.getChildren().removeAll(temp);
								MobileApplication.sApp.root = root;
								// Same branch as onResume: a top list already in memory goes
								// straight to showData.
								if(topList==null){
									getTopData();
								}else{
								showData();
								}

							}

						}else{
							// Only a null reply shows the refresh text; an empty type list leaves
							// the screen as it is.
							refreshView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * Fetches the first five programs under label 102 for the looping top pager, then builds or
	 * refreshes the sections through showData.
	 */
	private void getTopData() {
		String url = Config.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "5");
		params.put("label", "102");
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "640x338");
		params.put("chnlsize", "142x172");
		params.put("appsize", "142x172");
		params.put("musicsize", "196x168");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// A reply after the fragment has left its activity builds nothing.
						if (getActivity() == null) {
							return;
						}
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(
									content, ProgramListObject.class);
							topList = response.getList();
							showData();

						}else{
							refreshView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Fetches three programs under label 108 into the hot-news section; a reply without a list
	 * leaves the section unchanged.
	 */
	private void getNews() {
		String url = Config.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "3");
		params.put("label", "108");
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90");
		params.put("appsize", "142x172");
		params.put("musicsize", "196x168");

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							ProgramListObject response = gson.fromJson(
									content, ProgramListObject.class);
							if (response != null && response.getList() != null) {
								hotAdapter.setItem(response.getList());
							}

						}

					}
				});
	}

	/**
	 * Sends every section label in one request, e.g. label "101|103" with num "10|10", and splits
	 * the reply by index: list i passes through prepareLists into adapterList entry i.
	 */
	private void getRecommendData() {
		// substring(1) drops the leading pipe that each appended entry starts with.
		String labelString = labelStringBuilder.toString().substring(1);
		String numString = numStringBuilder.toString().substring(1);
		String url = Config.SERVER_SLAVE + "recommend/get_top_recommend";
		RequestParams params = new RequestParams();
		params.put("label", labelString);
		params.put("num", numString);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "142x172");
		params.put("chnlsize", "90x90|142x172");
		params.put("appsize", "142x172");
		params.put("musicsize", "142x172");
		params.put("accesstoken", Config.access_token);
		
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.ForceUpdate, 
				url, params,  new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							RecommendData response = gson.fromJson(
									content, RecommendData.class);
							if (response != null && response.getRecommendList() != null) {
								int size=adapterList.size();
								// Indexes follow adapterList, so the reply's lists are matched by
								// position, not by label.
								for(int i=0;i<size;i++){
									adapterList.get(i).setItems(prepareLists(response.getListByIndex(i)));
								}

							}

						}

					}
				});
	}

	/**
	 * Decides from the row's first item whether item may join the row. Ordinary rows take items
	 * until they hold three. Look-back rows accept only items on the same side of definition zero;
	 * a row led by definition 0 grows to three, a row led by a positive definition stops at two.
	 * E.g. a look-back row led by definition 2 accepts definition 1 but refuses definition 0, and
	 * after two items refuses everything.
	 */
	private boolean canAdd(List<RecommendInfo> line, RecommendInfo item,
			boolean isLookBack) {
		RecommendInfo li = line.get(0);
		int definition = li.getDefinition();
		if (isLookBack) {
			// Look-back rows never mix items with and without definition
			if (!((definition == 0 && item.getDefinition() > 0)
					|| (definition > 0 && item.getDefinition() == 0))) {
				if (line.size() == 1) {
					return true;
				} else if (line.size() == 2 && definition == 0) {
					return true;
				}
			}

		} else {
			if (line.size() <= 2) {
				return true;
			}
		}
		return false;
	}

	// Groups the items into display rows, drops incomplete rows and keeps at most two
	private List<List<RecommendInfo>> prepareLists(List<RecommendInfo> newItems){
		List<List<RecommendInfo>> origin = new ArrayList<List<RecommendInfo>>();
		if(newItems==null || newItems.size()==0){
			return origin;
		}
		// The first item's type alone decides the mode for the whole list; type 4 selects
		// look-back grouping.
		boolean isLookBack = false;
		if (newItems.get(0).getType() ==4 ) {
			isLookBack = true;
		} else {
			isLookBack = false;
		}
		// Greedy first fit: each item joins the first row canAdd accepts, else starts a new row.
		// Seven ordinary items give rows of 3, 3 and 1. Look-back definitions 1, 0, 1, 0, 0 give
		// rows [1, 1] and [0, 0, 0].
		for (RecommendInfo item : newItems) {
			boolean added = false;
			for (List<RecommendInfo> line : origin) {
				if (canAdd(line, item, isLookBack)) {
					line.add(item);
					added = true;
					break;
				}
			}
			if (!added) {
				List<RecommendInfo> line = new ArrayList<RecommendInfo>();
				line.add(item);
				origin.add(line);
			}
		}
		// Only full rows survive: three items for ordinary rows and zero-definition look-back
		// rows, two for positive-definition look-back rows. Both look-back rows above are kept;
		// the ordinary single-item row is dropped.
		List<List<RecommendInfo>> deleteList = new ArrayList<List<RecommendInfo>>();
		for (List<RecommendInfo> line : origin) {
			if (line.size() == 1) {
				deleteList.add(line);
			} else if (line.size() == 2) {
				if (!isLookBack) {
					deleteList.add(line);
				} else {
					if (line.get(0).getDefinition() == 0) {
						deleteList.add(line);
					}
				}
			}
		}
		origin.removeAll(deleteList);
		if(origin.size()>2){
			origin=origin.subList(0,2);
		}
		return origin;

	}
	/**
	 * Fetches twelve history entries but keeps at most six for the history pager; an empty or
	 * missing list hides the pager.
	 */
	private void getHistory() {
		String url = Config.SERVER_SLAVE + "history/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "12");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				CallbackType.ForceUpdate, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content != null) {
							Gson gson = new GsonBuilder().create();
							HistoryListObject response = gson.fromJson(
									content, HistoryListObject.class);
							List<HistoryListItem> mList = response == null ? null
									: response.getHistoryList();
							if (mList != null) {
								if (mList.size() > 6) {
									mList = mList.subList(0, 6);
								}
							}
							if (mList != null && mList.size() > 0) {
								// A pager hidden by an earlier empty reply is shown again once
								// history exists.
								if (historyPager.getVisibility() == View.GONE) {

									historyPager.setVisibility(View.VISIBLE);
								}
								historyPager.setAdapter(new HistoryAdapter(
										mList));
							} else {
								historyPager.setVisibility(View.GONE);
							}

						}

					}
				});
	}

	/**
	 * Inflates a section header, sets its title, wires its tap by label and appends it to the
	 * merged adapter; the label is final because the click listener captures it.
	 */
	private View addHeader(String name, MergeAdapter adapter, final int label) {
		View hView = LayoutInflater.from(getActivity()).inflate(
				R.layout.home_header, mListView, false);
		TextView textView = (TextView) hView.findViewById(R.id.name);
		textView.setText(name);
		hView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Label 0 opens the history screen, 101 the channel-type list, and any other label
				// the program list for that label.
				if (label == 0) {
					Intent intent = new Intent(getActivity(), MyHomeActivity.class);
					intent.putExtra("type", MyHomeActivity.TYPE_HISTORY);
					startActivity(intent);
				}else 
				if (label == 101) {
					Intent intent = new Intent(getActivity(), ChannelTypeActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", label);
					startActivity(intent);
				} else {

					Intent intent = new Intent(getActivity(), ProgramActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", label);
					startActivity(intent);
				}

			}
		});
		adapter.addView(hView);
		return hView;
	}

	/**
	 * Pages over the trimmed history list; each page view carries its item as a tag for onClick.
	 */
	class HistoryAdapter extends PagerAdapter implements OnClickListener {
		private List<HistoryListObject.HistoryListItem> historyList = new ArrayList<HistoryListItem>();

		public HistoryAdapter(
				List<HistoryListObject.HistoryListItem> historyList) {
			super();
			this.historyList = historyList;
		}

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes a third of the pager width, so three history items show at once; six
			// items fill two screens.
			return (1 / (float) 3);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.grid_item_recommend, container, false);
			RatioImageView imageView = (RatioImageView) view
					.findViewById(R.id.img);
			imageView.setImageDrawable(null);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView title = (TextView) view.findViewById(R.id.title);
			HistoryListItem currentElement = historyList.get(position);
			if (!TextUtils.isEmpty(currentElement.getPosterList()
					.getPostUrl())) {
				SharedImageFetcher
						.getSharedFetcher(imageView.getContext())
						.loadImage(currentElement.getPosterList().getPostUrl(),
								imageView);
			}
			name.setText(currentElement.getName());
			// The watched-to position comes from the entry's offtime, converted by TimeHelper.
			title.setText("观看至 "
					+ TimeHelper.getHourFromSecond(currentElement.getOfftime()));
			view.setTag(currentElement);
			view.setOnClickListener(this);
			// The view is added to the container before it is returned as the page key.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The tag set in instantiateItem carries the item, so no position lookup is needed.
			final HistoryListItem item = (HistoryListItem) v.getTag();
			if (item.getType() == 2) {
				Intent intent = new Intent(getActivity(), VideoView_Movie.class);
				intent.putExtra("type", item.getType());
				intent.putExtra("vodid", item.getId());
				intent.putExtra("offtime", item.getOfftime());
				startActivity(intent);
			} if (item.getType() == 4) {
				// Type 4 needs the event's series id, so an event info request runs first and the
				// player opens from its reply.
				String url = Config.SERVER_SLAVE
						+ "media/event/get_info?accesstoken="
						+ Config.access_token + "&eventid=" + item.getId()
						+ "&deviceid=" + Config.deviceid;
				JSONApiHelper.callJSONAPI(MobileApplication.sApp,
						CallbackType.ForceUpdate, url, null,
						new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String content) {
								if (content != null) {
									Gson gson = new Gson();
									EventDetail detail = gson.fromJson(
											content, EventDetail.class);
									Intent intent = new Intent(getActivity(),
											VideoView_Movie.class);
									intent.putExtra("vodid", item.getId());
									intent.putExtra("offtime", item.getOfftime());
									intent.putExtra("series_id",
											detail.getSeries_id());
									intent.putExtra("type", 3);
									startActivity(intent);

								}

							}

						});
			}
			// Music needs a login; the playlist holds every music entry in the shown history, and
			// the tapped one is passed as musicid.
			if (item.getType() == 5) {
				if (Config.islogin != 0) {
					MusicPlayObject object = new MusicPlayObject();
					List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
					for (int i = 0; i < getCount(); i++) {
						HistoryListItem historyitem = historyList.get(i);
						if (historyitem.getType() == 5) {
							MusicPlayItem info = new MusicPlayItem(historyitem);
							musicLists.add(info);
						}
					}
					object.setList(musicLists);
					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);
					intent.putExtra("musicid", item.getId());
					intent.putExtra("musicobject", object);
					intent.putExtra("offtime", item.getOfftime());
					startActivity(intent);

				} else {
					showTip("登录之后才能播放，请先登录！");
				}
			}
		}
	}

	/**
	 * Plain list adapter for the hot-news section, replaced wholesale by setItem.
	 */
	class NewsAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> {
		public NewsAdapter(Context context,
				List<ProgramListObject.ProgramListItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the whole content and redraws, so each getNews reply overwrites the previous
		 * one.
		 */
		public void setItem(List<ProgramListObject.ProgramListItem> objects) {
			clear();
			addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProgramListItem currentElement = getItem(position);
			MyView myView;

			// New rows store their child views in a MyView tag; recycled rows read them back
			// instead of searching again.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_news1, parent, false);
				myView = new MyView();
				myView.poster = (ImageView) convertView.findViewById(R.id.img);
				myView.poster.setBackgroundResource(R.drawable.bg_item);
				myView.poster.setScaleType(ScaleType.CENTER_CROP);
				myView.name = (TextView) convertView.findViewById(R.id.name);
				myView.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			if(currentElement.getPoster_list().getPostUrl()!=null){
				SharedImageFetcher
				.getSharedFetcher(myView.poster.getContext())
				.loadImage(currentElement.getPoster_list().getPostUrl(),
						myView.poster);
			}
			
			myView.name.setText(currentElement.getName());
			myView.title.setText(currentElement.getDesc());

			// Set on every bind because a recycled row must open the item it now shows, not its
			// earlier one.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 8 opens the news reader by id; every other type opens the player by
					// series id.
					if (currentElement.getType() == 8) {
						Intent intent=new Intent(getActivity(),ReadNewsActivity.class);
						intent.putExtra("news_id", currentElement.getId());
						startActivity(intent);
					}else{
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("series_id", currentElement.getSeries_id());
						intent.putExtra("type", 3);
						startActivity(intent);
					}
					

				}
			});

			return convertView;
		}

		class MyView {
			ImageView poster;
			TextView name, title, comment_count, play_icon;
		}
	}

	/**
	 * Looping pager for the top list: it reports a huge page count and maps each position onto the
	 * real list.
	 */
	class PAdapter extends LoopPagerAdapter implements OnClickListener {

		private List<ProgramListObject.ProgramListItem> mProgramList = new ArrayList<ProgramListItem>();

		public PAdapter(List<ProgramListItem> list) {
			mProgramList = list;
		}

		public void setItem(List<ProgramListItem> list) {
			this.mProgramList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A near-endless count lets the pager scroll on in both directions; instantiateItem
			// wraps positions with a modulo.
			return Integer.MAX_VALUE;
		}

		@Override
		public int getRealCount() {
			// The real item count, as opposed to the count the pager sees.
			return mProgramList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(
					R.layout.list_item_viewpager, container, false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			TextView textView = (TextView) view.findViewById(R.id.name);
			if (mProgramList != null && mProgramList.size() > 0) {

				// Positions wrap onto the real list: with five items, position 12 shows item 2.
				ProgramListItem currentElement = mProgramList.get(position
						% mProgramList.size());
				if (!TextUtils.isEmpty(currentElement.getPoster_list()
						.getPostUrl())) {
					SharedImageFetcher
							.getSharedFetcher(img.getContext())
							.loadImage(
									currentElement.getPoster_list().getPostUrl(),
									img);
				}
				textView.setText(currentElement.getName());
				view.setTag(currentElement);
				view.setOnClickListener(this);
				container.addView(view, 0);
			} else {
				// The placeholder page gets no tag or listener, so it cannot be tapped through to
				// onClick.
				textView.setText("正在加载");
				container.addView(view, 0);
			}
			return view;
		}

		@Override
		public void onClick(View v) {
			ProgramListItem item = (ProgramListItem) v.getTag();
			Intent intent = new Intent(getActivity(), VideoView_Movie.class);
			intent.putExtra("type", 98);
			intent.putExtra("series_id", item.getSeries_id());
			// vodid is added only when the item id differs from its series id.
			if (!item.getSeries_id().equals(item.getId())) {
				intent.putExtra("vodid", item.getId());
			}
			startActivity(intent);
		}
	}

	/**
	 * Background colors cycled through for type-1 tiles in MyAdapter.
	 */
	public static int[] COLORS = new int[] { -4874777, -8864769, -33132, -6828204, -26728, -1131921 };

	/**
	 * Section adapter whose items are rows of one to three recommendations built by prepareLists;
	 * each element view is styled by item type.
	 */
	class MyAdapter extends BucketMapAdapter<RecommendInfo> implements View.OnClickListener {

		/**
		 * Grows on every type-1 bind and picks the next color, so a tile's color depends on bind
		 * order: the seventh bind reuses the first of the six colors.
		 */
		int colorCount = 0;

		public MyAdapter(Activity ctx, List<List<RecommendInfo>> objects) {
			super(ctx);
			setItems(objects);

		}

		@Override
		protected int getRowSize(List<RecommendInfo> line) {
			return line.size();
		}

		@Override
		protected View getBucketElement(View convertView,
				int bucketSize, RecommendInfo currentElement,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_recommend, parent, false);
			} 
			
			RatioImageView imageView=(RatioImageView) convertView.findViewById(R.id.img);
			// Cleared first so a reused view shows no old poster while the new one loads.
			imageView.setImageDrawable(null);
			// The type picks the image ratio and background: type 1 gets a cycling color at
			// 0.7857, type 4 gets 0.56 for definition 1 and 0.7857 otherwise, and all other types
			// get 1.215.
			switch (currentElement.getType()) {
			case 1:
				imageView.setBackgroundColor(COLORS[(colorCount++) %
						COLORS.length]);
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setRatio(0.7857F);
				break;
			case 4:
				if(currentElement.getDefinition()==1){
					imageView.setRatio(0.56F);
				}else{
					imageView.setRatio(0.7857F);
				}
				imageView.setBackgroundResource(R.drawable.bg_item);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				break;
			default:
				imageView.setRatio(1.215F);
				imageView.setBackgroundResource(R.drawable.bg_item);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				break;
			}
			// Type 9 tiles load the second poster URL; all other types load the main poster.
			if (currentElement.getType() == 9) {
				if (currentElement.getPoster_list() != null
						&& !TextUtils.isEmpty(currentElement.getPoster_list()
								.getSecondPostUrl())) {
					SharedImageFetcher
							.getSharedFetcher(imageView.getContext())
							.loadImage(
									currentElement.getPoster_list()
											.getSecondPostUrl(), imageView);
				}
			} else {
				
				if (currentElement.getPoster_list().getPostUrl() != null) {
					SharedImageFetcher
							.getSharedFetcher(imageView.getContext())
							.loadImage(
									currentElement.getPoster_list().getPostUrl(),
									imageView);
				}
			}
			TextView name=(TextView) convertView.findViewById(R.id.name);
			TextView title=(TextView) convertView.findViewById(R.id.title);
			TextView icon=(TextView) convertView.findViewById(R.id.icon);
			// Hidden on every bind and shown only for type 2, since a reused view keeps whatever
			// state it had.
			icon.setVisibility(View.GONE);
			Icon.applyTypeface(icon);
			name.setText(currentElement.getName());
			if (currentElement.getType() == 4) {
				title.setText("更新到"+currentElement.getShowEvent_idx());
	
			} 
			if (currentElement.getType() == 2) {
				icon.setVisibility(View.VISIBLE);
				
				title.setText(currentElement.getTimes() + "次");
			}
			if (currentElement.getType() == 1) {
				// Type 1 shows the name of the first entry in its pf info list, or a fixed text
				// when that list is empty.
				if (currentElement.getPfInfoList().size() > 0) {
					title.setText(currentElement.getPfInfoList().get(0).getName());
				} else {
					title.setText("无节目信息");
				}
	
			}
			// The tag hands the item to onClick.
			convertView.setTag(currentElement);
			convertView.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			RecommendInfo data = (RecommendInfo) v.getTag();
			if (data.getType() == 4) {
				Intent intent = new Intent(getActivity(), VideoView_Movie.class);
				intent.putExtra("series_id", data.getSeries_id());
				intent.putExtra("type", 3);
				startActivity(intent);
			} else

			if (data.getType() == 1) {
				Intent i = new Intent(getActivity(), VideoView_TV.class);
				i.putExtra("channelid", data.getId());
				i.putExtra("type", 1);
				startActivity(i);
			} else if (data.getType() == 2) {
				Intent intent = new Intent(getActivity(), VideoView_Movie.class);
				intent.putExtra("type", 98);
				intent.putExtra("series_id", data.getSeries_id());
				if (!data.getSeries_id().equals(data.getId())) {
					intent.putExtra("vodid", data.getId());
				}
				startActivity(intent);

			} else if (data.getType() == 5) {
				if (Config.islogin != 0) {
					MusicPlayObject object = new MusicPlayObject();
					List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
					// The playlist gathers music items from every row of this section only.
					for (int i = 0; i < getCount(); i++) {
						List<RecommendInfo> infos = getItem(i);

						for (RecommendInfo info : infos) {
							if (info.getType() == 5) {
								MusicPlayItem item = new MusicPlayItem(info);
								musicLists.add(item);
							}
						}
					}
					object.setList(musicLists);
					Intent intent = new Intent(getActivity(),
							MusicPlayerActivity.class);
					intent.putExtra("musicid", data.getId());
					intent.putExtra("musicobject", object);
					startActivity(intent);

				} else {
					showTip("登录之后才能播放，请先登录！");
				}
			} else if (data.getType() == 9) {
				Intent intent=new Intent(getActivity(),MonitorPlayActivity.class);
				intent.putExtra("channelid", data.getId());
				startActivity(intent);
			}

		}
	}
}
