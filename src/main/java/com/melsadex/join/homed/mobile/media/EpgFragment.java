/*
 * Shows one channel's program guide across five days as swipeable tabs: two days before today,
 * today, and two days after. From it the user can watch, replay or order a program. When the pager
 * creates a tab's page, that page requests its day's events and fills its own list through
 * ProgramAdapter. Rows are styled by each event's status, and a Handler loop moves the playing
 * row's marker using the shared currentItem, angle and density fields. Clicking a later event
 * orders it, cancels its order, or replaces a same-minute order after a dialog. Each successful
 * change calls getOrderList, which also runs on every resume and gives the next far-enough order
 * to the application's alarm.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.EventListObject.EventListItem;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VideoView_Movie;
import com.melsadex.join.homed.mobile.VideoView_TV;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the "channel_id" argument before onCreateView, because init reads it. createFragment is
 * the method that sets it.
 */
public class EpgFragment extends BaseFragment{
	public static String TAG = EpgFragment.class.getSimpleName();
	/**
	 * TIME_SHOW and TIME_HIDE are the what codes handled by the marker Handler that getView
	 * builds: a tick versus a stop.
	 */
	public static final int TIME_SHOW = 1;
    public static final int TIME_HIDE = 2;
	/**
	 * These are day offsets from today, one per tab. Index 2 holds offset 0, which is why init
	 * selects tab 2 and why getData and the Handler treat position 2 as today.
	 */
	int[] dates = {-2, -1, 0, 1, 2};
	/**
	 * HTML tab titles, built in init in the same order as dates and parsed again in getPageTitle.
	 */
	String[] dateString;
	private String channel_id;
	TabPageIndicator indicator;
	ProgramAdapter mProgramAdapter;
	TypeListObject.TypeChildren mTypeTreeItem; 
	ViewPager pager;
    /**
     * Holds only the Handler made by the most recent getView call. Messages and removals sent
     * through it never reach older handlers.
     */
    private Handler mHandler;
	TypePagerAdapter mAdapter;
	/**
	 * The event marked playing, with status "0". getData sets it from a loaded day, update moves
	 * it to the next row, and onDestroy clears it. The marker loop stops whenever it is null or no
	 * longer "0".
	 */
	private EventListObject.EventListItem currentItem;
	/**
	 * The marker view of the row that last rendered as playing. The Handler reads it to move the
	 * marker.
	 */
	private TextView angle;
	/**
	 * Screen density, used to turn the marker's 55-unit travel into pixels. For example, at
	 * density 2 the full travel is 110 px.
	 */
	private float density;
	/**
	 * Packs the id and name into the arguments bundle. The name is read back only for the
	 * replace-order dialog text.
	 */
	public static EpgFragment createFragment(String channel_id, String channel_name) {
		EpgFragment mFragment = new EpgFragment();

		Bundle bundle = new Bundle();
		bundle.putString("channel_id",channel_id);
		bundle.putString("channel_name",channel_name);
		mFragment.setArguments(bundle);

		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View root = inflater.inflate(R.layout.frag_channellist, container,false);
		 indicator = (TabPageIndicator) root.findViewById(R.id.channel__indicator);
		 pager = (ViewPager) root.findViewById(R.id.channel_pager);
		 // The display metrics are read before init, so density is set before any row can start
		 // the marker loop.
		 DisplayMetrics mMetrics = new DisplayMetrics();
		 getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		 density = mMetrics.density;
		 // init must run after pager and indicator are found, because it binds both.
		 init();
		return root;
	}
	@Override
	public void onResume() {
		// Refreshes the order list on every resume, so the alarm for the next order is set again
		// each time the fragment comes back.
		getOrderList();
		super.onResume();
	}
	public void init(){
		 channel_id = getArguments().getString("channel_id");
		 dateString = new String[dates.length];
		 // Offsets 0, 1 and -1 get a large one-character word before the small date. Offsets -2
		 // and 2 show only the date.
		 for(int i =0;i<dates.length;i++){
		   if(dates[i] == 0){
		      dateString[i] = "<big><font >今</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
		   }else if(dates[i] == 1){
			   dateString[i] = "<big><font >明</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
		   }else if(dates[i] == -1){
			   dateString[i] = "<big><font >昨</font></big><font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
		   }else{
			   dateString[i] = "<font  size='1'>"+TimeHelper.getDateWithoutYearString_h(dates[i])+"</font>";
		   }
		 }
		 pager.setAdapter(mAdapter = new TypePagerAdapter(dateString));
		 indicator.setViewPager(pager);
		 // Opens on today's tab, since offset 0 sits at index 2.
		 indicator.setCurrentItem(2);
	}
	@Override
	public void onDestroy() {
		// Stops the marker loop so no further ticks run on a destroyed view. With no current
		// event, a tick that an older handler still holds stops the loop too.
		currentItem = null;
		if(mHandler != null){
			mHandler.sendEmptyMessage(TIME_HIDE);
		}
		super.onDestroy();
	}

	/**
	 * Makes one page per date title. Each page's list stays empty until the getData call made for
	 * it answers.
	 */
	class TypePagerAdapter extends PagerAdapter{
		 String[] dateString;
		 public TypePagerAdapter(String[] _dateString){
			 this.dateString = _dateString;
		 }

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Parses the stored HTML, so the tab shows the big word and small date styling.
			return Html.fromHtml(dateString[position]);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final View root = LayoutInflater.from(container.getContext()).inflate(R.layout.page_eventlist, container, false);
			ListView mListView = (ListView) root.findViewById(R.id.page_eventlist);
			// Starts the day's request before the page is attached. The response later sets the
			// adapter on this ListView.
			getData(position,mListView);
			container.addView(root);
			// The root view itself is the page key, which is why isViewFromObject compares by
			// identity and destroyItem casts the key back to a View.
			return root;
		}


		@Override
		public int getCount() {
			return dateString.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * Binds one day's events to rows. Status "-1" is a past event that can be replayed, "0" is the
	 * event playing now, and "1" is a later event that can be ordered.
	 */
	class ProgramAdapter extends BaseAdapter{

		List<EventListItem> datalist = new ArrayList<EventListObject.EventListItem>();
	    /**
	     * The last event drawn with status "0". update uses it to find the row after it.
	     */
	    private EventListItem item;
		public ProgramAdapter(List<EventListItem> objects){
			// Keeps the given list itself, so status changes made through the adapter change the
			// same objects that getData built.
			datalist = objects;
		}
		public void setItems(List<EventListItem> objects) {
			datalist = objects;
			notifyDataSetChanged();
		}
		/**
		 * Moves the playing mark one row down, to the entry after the first match indexOf finds
		 * for item, and makes that entry currentItem. In a list A,B,C,C with item B, C becomes "0"
		 * and B becomes "-1". Nothing changes when item is the final entry. When item is the last
		 * event, the entry after it is its own duplicate, so that event ends as "-1" and the loop
		 * then stops.
		 */
		public void update(){
			if((datalist != null)&&(datalist.size() > 0)&&(item!=null)){
				if(datalist.size() != datalist.indexOf(item)+1){
				  datalist.get(datalist.indexOf(item)+1).setStatus("0");
				  datalist.get(datalist.indexOf(item)).setStatus("-1");
				  currentItem = datalist.get(datalist.indexOf(item)+1);
				  notifyDataSetChanged();
				}
			}
		}
		@Override
		public int getCount() {
			// The count includes the duplicated last event that getData appends.
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view property set below is reset on each call rather
			// than only once.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sub_program, parent, false);
			}
			final EventListItem data = datalist.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.event_name);
			title.setText(data.getEvent_name());
            String sub = TimeHelper.getTimeString_e(data.getStart_time());
			TextView time = (TextView) convertView.findViewById(R.id.event_starttime);
			TextView ic = (TextView) convertView.findViewById(R.id.event_label);
			Icon.applyTypeface(ic);
			ic.setTextColor(getResources().getColor(R.color.event_item_line_color));

			// Picks the icon by status. Past events get the look-back icon, and the playing one
			// gets the playing icon in the theme color. Every other status gets the order icon.
			if (data.getStatus().equals("-1")) {
				ic.setText(R.string.icon_lookback);
			} else if(data.getStatus().equals("0")){
				ic.setText(R.string.icon_playing);
				ic.setTextColor(getResources().getColor(Config.currentThemeColorId));
			}else{
				ic.setText(R.string.icon_order);
				// An is_order value above 0 counts as already ordered.
				if(data.getIs_order() > 0){
					ic.setTextColor(getResources().getColor(Config.currentThemeColorId));
				}
			}
			time.setText(sub);
			Icon.applyTypeface((TextView)convertView.findViewById(R.id.event_angle));

			// Shows the info part and hides the marker by default, because a recycled row may
			// still show the last row's or the playing row's state.
			convertView.findViewById(R.id.event_info).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.event_angle).setVisibility(View.INVISIBLE);
			// The final row is the duplicated last event, so it shows that event's end time and
			// hides its info. The row above it shows the same event's start time.
			if(position == datalist.size()-1){
				time.setText(TimeHelper.getTimeString_e(data.getEnd_time()));
				convertView.findViewById(R.id.event_info).setVisibility(View.GONE);
			}	
			// The playing row saves itself as item, becomes the marker view, and sends a tick. The
			// tick goes to the Handler made by an earlier getView call, because the one created
			// below replaces it only afterwards.
			if(data.getStatus().equals("0")){
				item = data;
				title.setTextColor(getResources().getColor(Config.currentThemeColorId));
				angle = (TextView) convertView.findViewById(R.id.event_angle);
				angle.setVisibility(View.VISIBLE);
				if(mHandler != null){
				   mHandler.sendEmptyMessage(TIME_SHOW);
				}
			}else{
				title.setTextColor(getResources().getColor(R.color.black));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only status "1" leads to ordering. The else branch plays "0" and replays
					// "-1", and any other status does nothing on click.
					if(data.getStatus().equals("1")){
						if(data.getIs_order() > 0){
							// Cancels this event's existing order, identified by channel, event id
							// and its exact start time.
							String cancel_url = Config.SERVER_SLAVE+"media/event/cancel_order?accesstoken="
                        			+Config.access_token+"&chnlid="+channel_id+"&eventid="
                        			+data.getEvent_id()+"&ordertime="+data.getStart_time();
                        	 JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, cancel_url,  null,
                                     new JSONApiHelper.StringResponseListener() {

                                     @Override
                                    	 public void onResponse(String json_str) {
                                     if (json_str != null) {
                                     try{
                                    	 JSONObject jo = new JSONObject(json_str);
                                    	 int ret = jo.getInt("ret");
                                    	 if(ret == 0){
                                    		 // A cancel that returns ret 0 sets is_order to -1, so
                                    		 // the row's icon loses its ordered color on refresh.
                                    		 // The alarm is then recomputed.
                                    		 data.setIs_order(-1);
                                    		 notifyDataSetChanged();
                                    		getOrderList();
                                    	 }else{
                                    		 showTip("操作失败");
                                    	 }

      											}catch (JSONException e) {
      												showTip("操作失败");
      											}
                                     }else{
    		showTip(getResources().getString(R.string.error_no_internet));
    	}
                                     }
                                       });
						}else{
                
                // order time rounded down to the whole minute
                long mStarttime = (data.getStart_time()/60L)*60L;
                // Asks for up to 10 orders, passing this event's rounded start as starttime. The
                // result is used only to look for a clash in the same minute.
                String order_list_url = Config.SERVER_SLAVE+"media/event/get_order_list?accesstoken="
            			+Config.access_token+"&pageidx=1&pagenum=10&starttime="+mStarttime;
                // Refuses to order when the event starts within Config.preOrderTime of now. In
                // that case no request is sent at all.
                if(data.getStart_time() - TimeHelper.getUTCtime() <= Config.preOrderTime){
					showTip("节目即将播放，不能预定");
                }else{
                	 JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, order_list_url,  null,
                             new JSONApiHelper.StringResponseListener() {

                             @Override
                            	 public void onResponse(String json_str) {
                             if (json_str != null) {
                                 Gson gson = new GsonBuilder().create();
                                 final OrderListObject mOrderInfoList = gson
                                                     .fromJson(
                                                     json_str,
                                                     OrderListObject.class);

                                        	// A clash means the first returned order starts in the
                                        	// same whole minute. For example, starts of 3725 and
                                        	// 3750 both round to 3720.
                                        	if((null != mOrderInfoList.getOrderInfoList())&&(mOrderInfoList.getOrderInfoList().size() > 0)&&(((mOrderInfoList.getOrderInfoList().get(0).getStart_time()/60L)*60L) == (mStarttime))){
                                        		 // another program is already ordered for the same minute
                                        		 final OrderListObject.OrderInfo tempItem = mOrderInfoList.getOrderInfoList().get(0);
                                        		 // If the first order is this same event, nothing
                                        		 // happens: no dialog and no request.
                                        		 if(!tempItem.getEvent_id().equals(data.getEvent_id())){

                        							   final MessageDialog replaceDialog = new MessageDialog();
                        							   replaceDialog.show(getFragmentManager(), "replace");
                        							   // Runs the pending show at once, so the dialog is
                        							   // attached before its text and button visibility are
                        							   // set.
                        							   getFragmentManager().executePendingTransactions();
                        							   String str = "是否用 "+data.getEvent_name()+"("+getArguments().getString("channel_name",null)+") 替换掉   "+tempItem.getEvent_name()+"("+tempItem.getChnl_name()+") ?";
                        							   // Three button labels are given with the middle one
                        							   // empty, and the next call hides that third button.
                        							   replaceDialog.setText(str, "替换","","取消");
                        							   replaceDialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                        							   replaceDialog.setDialogClickListener(new DialogClickListener(){

														@Override
														public void onShareToFamilyDialogClick(int[] user_id) {
														}

														@Override
														public void onMessageDialogClick(int which) {
															// Only the click code 102 goes ahead. Any other
															// click leaves both orders as they are.
															if(which == 102){
				     	                                         // Cancels the clashing order using its own channel,
				     	                                         // event id and start time. The new order is set only
				     	                                         // after this cancel returns ret 0, so the minute is
				     	                                         // freed first.
				     	                                         String url = Config.SERVER_SLAVE+"media/event/cancel_order?accesstoken="
				                    	                            			+Config.access_token+"&chnlid="+tempItem.getChnl_id()+"&eventid="
				                    	                            			+tempItem.getEvent_id()+"&ordertime="+tempItem.getStart_time();
				                    	                    	   JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url,  null,
				                    	                                            new JSONApiHelper.StringResponseListener() {

				                    	                                            @Override
				                    	                                           	 public void onResponse(String json_str) {
				                    	                                            if (json_str != null) {
				                	                                        		try{
				                	                                        			JSONObject jo = new JSONObject(json_str);
				                	                                        			int ret = jo.getInt("ret");
				                	                                        			if(ret == 0){
				                	                 	     	                                         // Orders the clicked event on this fragment's
				                	                 	     	                                         // channel, using its exact start time.
				                	                 	     	                                         String order_url = Config.SERVER_SLAVE+"media/event/set_order?accesstoken="
				                	                 	                            			+Config.access_token+"&chnlid="+channel_id+"&eventid="
				                	                 	                            			+data.getEvent_id()+"&ordertime="+data.getStart_time();
				                	                 	                    	   JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, order_url,  null,
				                	                 	                                            new JSONApiHelper.StringResponseListener() {

				                	                 	                                            @Override
				                	                 	                                           	 public void onResponse(String json_str) {
				                	                 	                                   if (json_str != null) {
				                	                 	                                	   try{
					                                        	                                        	JSONObject jo = new JSONObject(json_str);
					                                        	                                        	int ret = jo.getInt("ret");
					                                        	                                        	if(ret == 0){
					                                        	                                        		showTip("替换成功！");
					                                        	                                        		// On success, marks the row ordered, refreshes the
					                                        	                                        		// icons and recomputes the alarm.
					                                        	                                        		data.setIs_order(1);
					                                        	                                        		notifyDataSetChanged();
                                                                                            getOrderList();
                                                                                            }else{
					                                        	                                        		showTip("替换失败！");
					                                        	                                        	}

				                	                 	                                      	}catch (JSONException e) {
				                	                 	                                    	   showTip("替换失败！");
				                	                 	                      		    }
				                	                 	                                   }else{
				                	                 	                            		showTip(getResources().getString(R.string.error_no_internet));
				                	                 	                            	}
				                	                 	                                   }
				                	                 	                                     });

				                	                 	                                        	}else{
				                	                 						                         	 // A non-zero ret on the cancel step stops the chain
				                	                 						                         	 // here, so the clicked event is not ordered.
				                	                 						                         	 showTip("替换失败！");
				                	                 	                                        	}
				                	                                        				}catch (JSONException e) {
				                	                                        					showTip("替换失败！");
				                	                                              		}
				                	                                        			}else{
				                	                                        				showTip(getResources().getString(R.string.error_no_internet));
				                	                                        			}

				                	                   }
				                	                                     });
																
				                	          					   }
															}
                        							   
													});
												} 
                                        	}else{
                	                        	 // No clash in that minute, so the event is ordered
                	                        	 // directly.
                	                        	 String order_url = Config.SERVER_SLAVE+"media/event/set_order?accesstoken="
             	                    			+Config.access_token+"&chnlid="+channel_id+"&eventid="
             	                    			+data.getEvent_id()+"&ordertime="+data.getStart_time();
                	                        	 JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, order_url,  null,
                                                        new JSONApiHelper.StringResponseListener() {

                                                        @Override
                                                       	 public void onResponse(String json_str) {
                                                        	if(json_str != null){
                                                        		try{
                                                        			JSONObject jo = new JSONObject(json_str);
                                                        			int ret = jo.getInt("ret");
                                                        			if(ret == 0){
																	// Setting is_order to 1 makes the row's order icon
																	// take the theme color on the next redraw.
																	data.setIs_order(1);
																	notifyDataSetChanged();
																	getOrderList(); 
                                                        			}else{
                    						                         	 showTip("操作失败！");
                                                        			}                                                        		

                        				}catch (JSONException e) {
                        					showTip("操作失败！");
                                              		}
                        	}else{
                        		showTip(getResources().getString(R.string.error_no_internet));
                        	}
                        }
                                          });
                                        	}      
                             }else{
                            	 showTip(getResources().getString(R.string.error_no_internet));
                             }
                                     }
                               });
                }
						}
					}else{
						if(data.getStatus().equals("0")){
							// A playing event opens live playback for the whole channel. A past
							// event opens playback by its event id and series id.
							Intent mIntent = new Intent(getActivity(),VideoView_TV.class);
							mIntent.putExtra("channelid", channel_id);
                            mIntent.putExtra("type", VideoView_TV.TYPE_TV);
							startActivity(mIntent);
						}else if(data.getStatus().equals("-1")){
							Intent mIntent = new Intent(getActivity(),VideoView_Movie.class);
							mIntent.putExtra("vodid", data.getEvent_id());
                            mIntent.putExtra("series_id", data.getSeries_id());
                            mIntent.putExtra("type", VideoView_Movie.TYPE_BACKTV);
							startActivity(mIntent);
						}
					}
				}
			});

			// A new handler is created on every getView call of the list that shows the playing
			// event (of any list while there is no handler yet), so the ticks update that list.
			// mHandler holds only the latest one, so removeMessages and TIME_HIDE reach only that
			// handler.
			if((mHandler == null)||(item != null)) mHandler = new Handler(){
			    @Override
			    public void handleMessage(Message msg) {
			        switch(msg.what) {
			            case TIME_SHOW:
			            		// Current time in whole seconds, to match the event start and end
			            		// fields.
			            		long mCurrentTime = System.currentTimeMillis()/1000L;
			            		// Times are compared in whole seconds. The loop keeps running while
			            		// the current event has started and is still marked playing.
			            		if((currentItem != null)&&(mCurrentTime >= currentItem.getStart_time())&&(currentItem.getStatus().equals("0"))){
			            			// the current program has ended: move the playing mark to the next one
			            			if((mCurrentTime >= currentItem.getEnd_time())&&(pager.getCurrentItem() == 2)){
			            				System.out.println("uodate upodate update");
			            			  update();
			            			  mHandler.removeMessages(TIME_SHOW);
			            			}
			            		
			            		long duration = currentItem.getEnd_time()- currentItem.getStart_time();
			            		 MarginLayoutParams params = (MarginLayoutParams) angle.getLayoutParams();  
			            		 // The marker's top margin grows with the elapsed share of the
			            		 // event, times 55 times density. It is capped at the screen width
			            		 // less half the marker width, then reduced by half the marker
			            		 // width, and floored at 0. For a 3600 s event at 1800 s elapsed,
			            		 // density 2 and a 20 px marker: 0.5×55×2 = 55, minus 10 gives 45
			            		 // px.
			            		 params.topMargin = (int) Math.max(0, Math.min((1.0*(mCurrentTime - currentItem.getStart_time()))/duration*55.0*density, angle.getResources().getDisplayMetrics().widthPixels - angle.getWidth()/2)-angle.getWidth()/2);
			      		         angle.setLayoutParams(params);
			      		         // Re-posts itself every 2000 ms, which is what keeps the marker
			      		         // moving.
			      		         mHandler.sendEmptyMessageDelayed(TIME_SHOW, 2000);
			      		        
			            	}else{
			            		// Before the current event, or once none is playing, the loop stops
			            		// without moving the marker.
			            		mHandler.removeMessages(TIME_SHOW);
			            		return;
			            	}
			            	break;
			            case TIME_HIDE:
			            	// Clears queued ticks on this Handler only. The guard in TIME_SHOW
			            	// stops ticks on any other.
			            	mHandler.removeMessages(TIME_SHOW);
                        break;
			        }
			    super.handleMessage(msg);
			}
			};
			return convertView;
		}
	}
	/**
	 * Loads the events for tab index day and gives them to mListView. For example, index 0 uses
	 * offset -2 and covers that day's start up to the next day's start.
	 */
	private void getData(int day,final ListView mListView){
		String mEventList_url = Config.SERVER_SLAVE+"media/event/get_list";
		final Long mDayStart = TimeHelper.getDayStartTime(dates[day]);
		final Long mNextDayStart = TimeHelper.getDayStartTime(dates[day]+1);
		RequestParams params = new RequestParams();
		params.put("accesstoken",Config.access_token);
		params.put("postersize","162x138");
		params.put("pageidx","1");
		// Asks for up to 200 events in one page, bounded by the day's start and end times.
		params.put("pagenum","200");
		params.put("chnlid",channel_id);
		params.put("repeat","1");
		params.put("starttime",mDayStart+"");
		params.put("endtime",mNextDayStart+"");
        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, mEventList_url,  params, 
          new JSONApiHelper.StringResponseListener() {

         @Override
        	 public void onResponse(String json_str) {
         // A null response leaves the page's list without an adapter, and no tip is shown.
         if (json_str != null) {
           Gson gson = new GsonBuilder().create();
           EventListObject response = gson.fromJson( json_str,EventListObject.class);
           if(response.getEvent_list() != null){
        	   List<EventListItem> mEventList = response.getEvent_list();
        	   List<EventListItem> DeleteList = new ArrayList<EventListObject.EventListItem>();
        	   for(EventListItem item:mEventList){
        		   // Keeps only events that start inside the day window: from its first second up
        		   // to, not including, the next day's.
        		   if(!((item.getStart_time()>=mDayStart)&&(item.getStart_time()<mNextDayStart))){
        		      DeleteList.add(item);
        		   }
        	   }
        	   mEventList.removeAll(DeleteList);
        	   // Any event marked "0" in this day becomes currentItem, and the last such event
        	   // wins. Ticks already queued on mHandler are cleared, so the next getView of the
        	   // playing row starts the loop again.
        	   for(EventListItem item:mEventList){
 	   		            if(item.getStatus().equals("0")){
 	   		            	currentItem = item;
 	   		              if(mHandler != null){
 	   	            	    mHandler.removeMessages(TIME_SHOW);
 	   		              }
 	   		            }
 	   	             }
        	   // the last event is listed twice so the final row can show its end time
        	   if(!mEventList.isEmpty()){
        	      EventListItem lastitem = mEventList.get(mEventList.size() - 1);
        	      mEventList.add(lastitem);
        	   }
        	   // Each page gets its own adapter. The field keeps whichever page answered last.
        	   mProgramAdapter = new ProgramAdapter(mEventList);
        	   if(mListView != null){
        	      mListView.setAdapter(mProgramAdapter);
        	   }
        	   // On today's page, scrolls so the playing row sits about four rows below the top.
        	   // For example, index 10 selects 6, and index 2 or a missing event (index -1)
        	   // selects 0.
        	   if(day == 2){
        		   if(currentItem != null){
        			   int currentSelection = mEventList.indexOf(currentItem) - 4;
        		       mListView.setSelection(currentSelection>0?currentSelection:0);
        		   }
        	   }
        	   System.out.println("ProgramListFragment,mEventList:"+mEventList.size());
           }
         }
           }
             });
	}
	/**
	 * Asks for the first page with one order per page. It runs on resume and after each order
	 * change, and its result only feeds the alarm.
	 */
	private void getOrderList(){
		 String order_list_url = Config.SERVER_SLAVE+"media/event/get_order_list?accesstoken="+Config.access_token
              		+"&pageidx=1&pagenum=1";
         JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, order_list_url,  null, 
                 new JSONApiHelper.StringResponseListener() {

                @Override
               	 public void onResponse(String json_str) {
                if (json_str != null) {
                Gson gson = new GsonBuilder().create();
                OrderListObject mOrderInfoList = gson.fromJson(json_str, OrderListObject.class);
                if(null != mOrderInfoList.getOrderInfoList()){
               	   for(OrderListObject.OrderInfo item : mOrderInfoList.getOrderInfoList()){
               		   // Only an order starting more than Config.preOrderTime from now gets the
               		   // alarm. The loop stops after the first such order, and a null response or
               		   // null list does nothing.
               		   if((item.getStart_time()-TimeHelper.getUTCtime())>  Config.preOrderTime){
               			   MobileApplication.sApp.setAlarm(item);
               			   	break;
               		}
               	}}
				}}
                });
	}
}
