/*
 * Shows the channels of type 101 as tabs, one per child category, each a pull-to-refresh list that
 * pages channels from the server. onCreateView looks up the type tree, then initChannelType binds
 * a TypePagerAdapter to the TabPageIndicator. Each page wraps a ChannelAdapter in a
 * ChannelEndlessAdapter: cacheInBackground fetches the next page through the blocking getData, and
 * appendCachedData adds it to the list. Tapping a row opens VideoView_TV for the channel, and
 * tapping its image opens EpgActivity's event list. getNext fills a row's next-event text and
 * booking button from an asynchronous request.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.ArrayAdapter;
import cn.ipanel.android.widget.EndlessAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.PullToRefreshWrap;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends BaseFragment {
	public static String TAG = ChannelListFragment.class.getSimpleName();

	public static String[] COLORS = new String[] { "#E7507B", "#F26C60",
			"#7687F1", "#FBA405", "#58B2D4", "#F28300", "#65CCED", "#65CCED",
			"#69BA53", "#b16b37", "#C74B91" };

	/**
	 * Key looked up in MobileApplication's type tree; its children become the tabs.
	 */
	int typeID = 101;
	/**
	 * Overwritten by every instantiateItem call, so it refers to the most recently built page,
	 * which may not be the visible one.
	 */
	ListView mListView;
	TypeListObject.TypeChildren mTypeTreeItem;
	List<UserListObject.UserListItem> mUserListItems = new ArrayList<UserListObject.UserListItem>();
	TabPageIndicator indicator;
	ViewPager pager;
	TypePagerAdapter pagerAdapter = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(
				R.layout.frag_channellist, container, false);

		mTypeTreeItem = MobileApplication.getTypeChildren(typeID);
		indicator = (TabPageIndicator) root.findViewById(R.id.channel__indicator);
		pager = (ViewPager) root.findViewById(R.id.channel_pager);
		
		initChannelType();
		return root;
	}

	public void initChannelType() {
		// With no type or no children, no adapter is set and the pager stays empty.
		if (mTypeTreeItem != null&&mTypeTreeItem.getChildren().size() > 0) {
			pager.setAdapter(new TypePagerAdapter());
			indicator.setViewPager(pager);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Blocking request for one page of 20 channels under a label; page indexes start at 1. Returns
	 * null when there is no response or the list is empty. Otherwise it returns the list with
	 * every channel whose is_hide is non-zero removed, which can leave it empty.
	 */
	public List<ChannelListObject.ChannelListItem> getData(int label, int index) {
		List<ChannelListObject.ChannelListItem> tempList = null;
		String url = Config.SERVER_SLAVE + "media/channel/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "" + index);
		params.put("postersize", "90x90");
		params.put("pagenum", "20");
		params.put("pfflag", "1");
		params.put("label", "" + label);
		params.put("sortby", "0");

		String content = JSONApiHelper.syncCallJSONAPI(getActivity(), url,
				params);
		if (content != null) {
			Gson gson = new GsonBuilder().create();
			ChannelListObject response = gson.fromJson(content,
					ChannelListObject.class);

			if (response.getChnl_list() != null
					&& response.getChnl_list().size() > 0) {
				tempList = response.getChnl_list();
				List<ChannelListObject.ChannelListItem> deleteList = new ArrayList<ChannelListObject.ChannelListItem>();
				// Hidden items are collected first and removed after the loop, because removing
				// during the for-each would throw ConcurrentModificationException.
				for(ChannelListObject.ChannelListItem item:tempList)
				{
					if(item.getIs_hide()!=0)
					{
						deleteList.add(item);
					}
				}
				tempList.removeAll(deleteList);
				
				return tempList;
			}
		}
		return tempList;
	}

	/**
	 * index is the next page to request. Returning false from cacheInBackground, when a page comes
	 * back null or empty, ends further loading until restartAppending is called.
	 */
	class ChannelEndlessAdapter extends EndlessAdapter {
		int label;
		int index = 1;
		List<ChannelListObject.ChannelListItem> temp = new ArrayList<ChannelListObject.ChannelListItem>();

		public ChannelEndlessAdapter(Context context, ListAdapter wrapped,
				int pendingResource) {
			super(context, wrapped, pendingResource);
		}

		public void init(int label, int index) {
			this.index = index;
			this.label = label;
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// Post-increment: after init(label, 1), the first call fetches page 1 and leaves index
			// at 2, so the next call fetches page 2.
			temp = getData(label, index++);
			if (temp != null && temp.size() > 0) {
				System.out.println("cacheInBackground:" + temp.size());
				return true;
			}
			return false;

		}

		@Override
		protected void appendCachedData() {
			System.out.println("appendCachedData:");
			// temp holds the page fetched by the most recent cacheInBackground.
			if (temp != null) {
				((ChannelAdapter) getWrappedAdapter()).addAll(temp);
				((ChannelAdapter) getWrappedAdapter()).notifyDataSetChanged();
			}

		}

		/**
		 * Rewinds to page 1 and empties the wrapped list; the refresh listener then calls
		 * restartAppending so loading starts again from page 1.
		 */
		public void resetData() {
			index = 1;
			((ChannelAdapter) getWrappedAdapter()).clear();
			((ChannelAdapter) getWrappedAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Asynchronously asks for up to 5 events of the channel between now and
	 * TimeHelper.getDayStartTime(2), and keeps only those with status "1". The first remaining
	 * event is stored as next's tag, its start-end times and name are shown in next, and the order
	 * button's label is chosen by its is_order. If no event remains, both views are left
	 * unchanged.
	 */
	public void getNext(final ChannelListObject.ChannelListItem item,
			final TextView next, final Button order) {
		Long endtime = TimeHelper.getDayStartTime(2);
		String url = Config.SERVER_SLAVE + "media/event/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("postersize", item.getDefinition().equals("1") ? "232x138"
				: "162x138");
		params.put("pageidx", "1");
		params.put("pagenum", "5");
		params.put("chnlid", item.getChnl_id());
		params.put("repeat", "1");
		// Milliseconds divided by 1000 give the start as epoch seconds.
		params.put("starttime", "" + System.currentTimeMillis() / 1000);
		params.put("endtime", "" + endtime);

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content != null) {
							Gson gson = new GsonBuilder().create();
							EventListObject response = gson.fromJson(content,
									EventListObject.class);
							if (response.getEvent_list() != null) {
								List<EventListObject.EventListItem> mEventList = response
										.getEvent_list();
								List<EventListObject.EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
								for (EventListObject.EventListItem item : mEventList) {
									// Filtering is deferred to removeAll, as in getData, so the
									// list is not changed while it is being iterated.
									if (!item.getStatus().equals("1"))
										DeleteList.add(item);
								}

								mEventList.removeAll(DeleteList);
								if (mEventList != null && mEventList.size() > 0) {
									next.setTag(mEventList.get(0));
									String starttime = TimeHelper
											.getTimeString_e(mEventList
													.get(0).getStart_time());
									String endttime = TimeHelper
											.getTimeString_e(mEventList
													.get(0).getEnd_time());
									next.setText(starttime + "-" + endttime
											+ " "
											+ mEventList.get(0).getEvent_name());
									// An is_order value above 0 counts as booked.
									if (mEventList.get(0).getIs_order() > 0) {
										order.setText("已预定");
									} else {
										order.setText("预定");
									}
								}

							}
						}
					}
				});
	}

	/**
	 * Requests page 1 with pagenum 1, the same page-size parameter that getData sets to 20.
	 */
	private void getOrderList() {
		String url = Config.SERVER_SLAVE
				+ "media/event/get_order_list?accesstoken="
				+ Config.access_token + "&pageidx=1&pagenum=1";

		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {

						if (content != null) {
							Gson gson = new GsonBuilder().create();
							OrderListObject response = gson.fromJson(content,
									OrderListObject.class);
							if (response.getOrderInfoList() != null) {
								// set an alarm for the first order that starts after the pre-order window
								for (OrderListObject.OrderInfo item : response
										.getOrderInfoList()) {
									if (item.getStart_time()
											- TimeHelper.getUTCtime() > Config.preOrderTime) {
										MobileApplication.sApp.setAlarm(item);
										return;
									}
								}
							}
						}
					}
				});
	}

	/**
	 * Binds channel rows, keeping the looked-up child views in a MyView holder stored as the row's
	 * tag.
	 */
	class ChannelAdapter extends ArrayAdapter<ChannelListObject.ChannelListItem> {

		class MyView {
			ImageView img;
			TextView chnl_name;
			TextView chnl_pficon;
			TextView chnl_pf;
		}

		public ChannelAdapter(Context context, List<ChannelListObject.ChannelListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyView myView;
			if (convertView == null) {
				View v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_channel, parent, false);
				myView = new MyView();
				myView.img = (ImageView) v.findViewById(R.id.channel_imageview);
				myView.chnl_name = (TextView) v.findViewById(R.id.channel_name);
				myView.chnl_pficon = (TextView) v
						.findViewById(R.id.channel_play_icon);
				myView.chnl_pf = (TextView) v.findViewById(R.id.channel_play);
				// The icon font is applied only when a row is first inflated; recycled rows keep
				// it.
				Icon.applyTypeface(myView.chnl_pficon);
				v.setTag(myView);
				convertView = v;
			} else {
				myView = (MyView) convertView.getTag();
			}

			final ChannelListObject.ChannelListItem currentElement = getItem(position);
			final ChannelListObject.ChannelListItem channelData = currentElement;
			// Created on each bind so it captures this position's channel: the image opens the EPG
			// list, and any other tap on the row plays the channel.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.channel_imageview) {
						Intent intent = new Intent(getActivity(),
								EpgActivity.class);
						intent.putExtra("type", EpgActivity.EPG_LIST);
						intent.putExtra("channel_id", channelData.getChnl_id());
						intent.putExtra("channel_name",
								channelData.getChnl_name());
						startActivity(intent);
					} else {
						Intent i = new Intent(getActivity(),
								VideoView_TV.class);
						i.putExtra("channelid", channelData.getChnl_id());
						i.putExtra("type", VideoView_TV.TYPE_TV);
						startActivity(i);
					}
				}
			};
			convertView.setOnClickListener(listener);
			myView.img.setOnClickListener(listener);
			// Example: with 10 items loaded, position 3 gives (10/2 + 3) % 11 = 8, so COLORS[8].
			// getCount grows as pages are appended, so a row's color can shift after more data
			// loads.
			myView.img.setBackgroundColor(Color
					.parseColor(COLORS[(getCount() / 2 + position)
							% COLORS.length]));
			myView.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (currentElement.getPoster_list() != null) {
				SharedImageFetcher.getSharedFetcher(myView.img.getContext())
						.loadImage(currentElement.getPoster_list().getPostUrl(),
								myView.img);
			}

			myView.chnl_name.setText(currentElement.getChnl_name());
			// Set before the check so a recycled row never keeps the previous channel's program
			// name.
			myView.chnl_pf.setText("无节目信息");
			if (currentElement.getPf_info() != null
					&& currentElement.getPf_info().size() > 0) {
				myView.chnl_pf.setText(currentElement.getPf_info().get(0)
						.getName());
			}
			return convertView;
		}
	}

	/**
	 * One page per child type; getPageTitle supplies the child names that the TabPageIndicator
	 * shows.
	 */
	class TypePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTypeTreeItem.getChildren().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new ListView inside its own PullToRefreshWrap, with an endless
			// adapter bound to that child's id and starting at page 1.
			final PullToRefreshWrap pulltofresh = (PullToRefreshWrap) LayoutInflater
					.from(container.getContext()).inflate(
							R.layout.pull_to_refresh, container, false);
			mListView = (ListView) LayoutInflater.from(container.getContext())
					.inflate(R.layout.homed_listview, container, false);
			pulltofresh.setContent(null, mListView);
			ChannelAdapter cAdapter = new ChannelAdapter(getActivity(),
					new ArrayList<ChannelListObject.ChannelListItem>());
			final ChannelEndlessAdapter adapter = new ChannelEndlessAdapter(
					getActivity(), cAdapter, R.layout.push_textview);
			adapter.init(mTypeTreeItem.getChildren().get(position).getId(), 1);
			mListView.setAdapter(adapter);

			pulltofresh
					.setOnRefreshListener(new PullToRefreshWrap.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// onRefreshCompleteCurrent is called right after loading restarts,
							// without waiting for the first page to arrive.
							adapter.resetData();
							adapter.restartAppending();
							pulltofresh.onRefreshCompleteCurrent();
						}
					});
			container.addView(pulltofresh);
			return pulltofresh;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTypeTreeItem.getChildren().get(position).getName();
		}
	}
}
