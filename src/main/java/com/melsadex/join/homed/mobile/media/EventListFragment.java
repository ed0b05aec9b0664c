/*
 * Shows a channel's replay listings as eight swipeable day pages, running from today back to seven
 * days ago. When the pager creates a page, a background thread fetches that day's events. The
 * events are filtered and handed to a grid adapter on the UI thread. Tapping an item with status
 * "-1" opens the player in replay mode. The channel id and definition come from the arguments set
 * by createFragment. Definition 1 selects wider posters and a bucket size of 2, and any other
 * value selects a bucket size of 3.
 */
package com.melsadex.join.homed.mobile.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.BucketListAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 回看
 *
 */
public class EventListFragment extends BaseFragment {
public static String TAG = EventListFragment.class.getSimpleName();
	
	public TabPageIndicator indicator;
	public ViewPager pager;
	String channel_id;
	/**
	 * Day offsets from today, indexed by pager position: page 0 is today (0) and page 7 is seven
	 * days back (-7). Both initUI and getData look up this array by the same index.
	 */
	int[] dates= new int[]{0,-1,-2,-3,-4,-5,-6,-7};
	String [] dateString;
	int definition;
	
	/**
	 * initUI reads the "id" and "definition" arguments, so the fragment must be built here or
	 * given the same keys.
	 */
	public static EventListFragment createFragment(String id, int def) {
		EventListFragment frag = new EventListFragment();
		Bundle b = new Bundle();
		b.putString("id", id);
		b.putInt("definition", def);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.frag_channellist, container,
				false);
		initUI(root);
		return root;
	}

	private void initUI(View root) {
		channel_id = getArguments().getString("id");
		definition = getArguments().getInt("definition");

		// One tab label per offset: offsets 0, -1 and -2 get a relative-day prefix before the
		// date, and the other offsets show only the date from TimeHelper.
		dateString = new String[dates.length];
        for(int i=0;i<dates.length;i++){
        	if (dates[i]==-1) {
        		dateString[i] = "昨天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			} else if(dates[i]==0){
				dateString[i] = "今天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			}else if(dates[i]==-2){
				dateString[i] = "前天"+TimeHelper.getDateWithoutYearString_f(dates[i]);
			}else{
				dateString[i] = TimeHelper.getDateWithoutYearString_f(dates[i]);
			}
        }

		indicator = (TabPageIndicator) root.findViewById(R.id.channel__indicator);
		pager = (ViewPager) root.findViewById(R.id.channel_pager);
		// The page count equals the number of offsets, and the tab titles come from getPageTitle.
		pager.setAdapter(new TypePagerAdapter(dateString));
		indicator.setViewPager(pager);
	}

	/**
	 * Each page is a freshly inflated list with no caching: destroyItem removes the view, so
	 * returning to a page inflates it again and refetches its data.
	 */
	class TypePagerAdapter extends PagerAdapter {
		
		String[] dateString;
		
		public TypePagerAdapter(String [] _dateString) {
			dateString = _dateString;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return dateString.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return dateString[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(
					R.layout.homed_listview, container, false);
			final ListView listView = (ListView) v.findViewById(R.id.list);
			listView.setDividerHeight(0);
			// getData blocks on a network call, so it runs off the main thread. Each instantiation
			// starts its own thread.
			Thread thread = new Thread() {
				@Override
				public void run() {
					showData(position , listView);
				}
			};
			thread.start();
			// The page is added empty and fills in once showData posts the adapter.
			container.addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself.
			return view == object;
		}
	}
	
	/**
	 * Runs on the worker thread. When getData returns null (no content, no event list, or any
	 * exception), the page simply stays empty. setAdapter is posted to the list view so that it
	 * runs on the UI thread.
	 */
	public void showData(int index,final ListView listView){
		List<EventListItem> tempList = getData(index);
		if (tempList != null) {
			// Definition 1 gives bucket size 2, and every other definition gives 3.
			final ProgramAdapter mProgramAdapter = new ProgramAdapter(getActivity(), definition==1?2:3,tempList);
			listView.post(new Runnable() {
				
				@Override
				public void run() {
					listView.setAdapter(mProgramAdapter);					
				}
			});
			
		}
		
	}

	/**
	 * Requests page 1 with up to 200 events for the channel between the start of the chosen day
	 * and the start of the next day. Example: index 1 gives dates[1] = -1, so starttime is the
	 * start of yesterday and endtime is getDayStartTime(0), the start of today.
	 */
	public List<EventListItem> getData(int index) {
		String url = Config.SERVER_SLAVE + "media/event/get_list";
		Long starttime = TimeHelper.getDayStartTime(dates[index]);
		Long endtime = TimeHelper.getDayStartTime(dates[index] + 1);
		System.out.println("11111,starttime=" + starttime + ",endtime="+ endtime);
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		// The poster size follows the same definition rule as the adapter's bucket size.
		params.put("postersize", definition==1?"232x138":"162x138");//232x138  162x138
		params.put("pageidx", "1");
		params.put("pagenum", "200");
		params.put("chnlid", channel_id);
		params.put("repeat", "1");
		params.put("starttime", starttime+"");
		params.put("endtime", endtime+"");
		try {
			// This is a synchronous call; it must not run on the main thread.
			String content = JSONApiHelper.syncCallJSONAPI(MobileApplication.sApp, url, params);
			if (content!=null) {
				Gson gson = new GsonBuilder().create();
				EventListObject response = gson.fromJson(content, EventListObject.class);
				if (response.getEvent_list()!=null) {
					List<EventListItem> event_list = response.getEvent_list();
					// Rejected items are collected here and removed after the loop, because
					// removing from event_list inside the for-each loop would throw
					// ConcurrentModificationException.
					List<EventListItem> DeleteList = new ArrayList<EventListItem>();
					for (EventListItem item : event_list) {
						// Status "0" and "1" are always dropped. Other items are kept only if they
						// start inside the day: from starttime up to, not including, endtime.
						if (item.getStatus().equals("1")||item.getStatus().equals("0")) {
							DeleteList.add(item);
						}else{
							if (item.getStart_time()>=starttime&&item.getStart_time()<endtime) {
							}else{
								DeleteList.add(item);
						    }
						}
					}
					event_list.removeAll(DeleteList);
					return event_list;
				}
			}
			
		} catch (Exception e) {

			// Any failure, including a parse error or a null status in the loop above, ends with a
			// null result.
			e.printStackTrace();
		}

		return null;
	}
	
	/*
	 * 节目单
	 */
	
	class ProgramAdapter extends BucketListAdapter<EventListItem> {

		/**
		 * size is the bucket size chosen in showData from the definition.
		 */
		public ProgramAdapter(Activity ctx, int size, List<EventListItem> objects) {
			super(ctx, size);
			setItems(objects);
		}

		@Override
		protected View getBucketElement(View convertView, int position,
				final EventListItem currentElement, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.grid_item_vod, parent, false);
			}
			
			RatioImageView imageView = (RatioImageView) convertView.findViewById(R.id.img);
			// The image ratio follows the same definition switch as the requested poster size.
			if (definition==1) {
				imageView.setRatio(0.56f);
			}else{
				imageView.setRatio(0.7857f);
			}
			// Clearing the image first stops a recycled view from showing the previous item's
			// poster while the new one loads.
			imageView.setImageDrawable(null);
			if (currentElement.getPoster_list()!=null) {
				SharedImageFetcher.getSharedFetcher(
						imageView.getContext()).loadImage(
						currentElement.getPoster_list().getPostUrl(),
						imageView);
			}
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(currentElement.getEvent_name());
			
			TextView count = (TextView) convertView.findViewById(R.id.play_icon);
			
			count.setPadding(0, 0, 0, 0);
			
			String start = TimeHelper.getTimeString_e(currentElement.getStart_time());
			String end = TimeHelper.getTimeString_e(currentElement.getEnd_time());
			// The play_icon text view shows the event's start-end time range, for example
			// "start-end" built from two TimeHelper strings.
			count.setText(start + "-" + end);
			name.setTextColor(getResources().getColor(R.color.black));
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only status "-1" items launch playback; a tap on any other item does
					// nothing. The event id is passed as "vodid".
					if (currentElement.getStatus().equals("-1")) {
						Intent intent = new Intent(getActivity(), VideoView_Movie.class);
						intent.putExtra("vodid", currentElement.getEvent_id());
						intent.putExtra("series_id", currentElement.getSeries_id());
						intent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
						startActivity(intent);
					}

				}
			});
			
			return convertView;
		}

	}
	
}
