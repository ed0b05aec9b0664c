/*
 * Shows and edits a user's list of time periods. Each period is a start and end in minutes of the
 * day plus a set of weekdays, where 0 stands for every day. Enabled periods live on the server as
 * the user's global right and are fetched with get_global_right, while disabled ones are kept only
 * in the local SQLite table period. Both kinds are merged into mPeriodList and shown through
 * PeriodAdapter. Every enable, disable, delete or default switch change updates the local table as
 * needed and then posts the whole enabled set with set_global_right; a successful post triggers a
 * fresh fetch.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.google.gson.Gson;
import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.SlideSwitch;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that expects a userid extra; without one, getGlobalRight does nothing and the list stays
 * empty.
 */
public class PeriodListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "PeriodListActivity";
	private ListView mListView;
	PeriodAdapter mAdapter;
	/**
	 * Default switch: it is on when the server holds no real periods, only the all-day
	 * placeholder, and it is locked while on.
	 */
	private SlideSwitch default_switch;
	PeriodDB pDB;
	/**
	 * Last parsed get_global_right response; null until the first response arrives, and handed as
	 * is to AddPeriodActivity.
	 */
	GlobalRightObject globalRightObject;

	/**
	 * Merged rows, with server periods (valid) first and then local rows (not valid). The adapter
	 * is filled with these same objects in the same order, which the row switches rely on when
	 * they look up mPeriodList.get(position).
	 */
	private List<PeriodItem> mPeriodList = new ArrayList<PeriodItem>();
	private String[] weekDays;
	private String userid;
	/**
	 * Mirrors the default switch so each transition runs once, whether it comes from the user or
	 * from a server response.
	 */
	private boolean isDefaultPeriod = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_period_list);
		pDB = new PeriodDB(this);
		/* 获取字符串资源中的数组 */
		weekDays = getResources().getStringArray(R.array.week);
		userid = getIntent().getStringExtra("userid");
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetching on every resume picks up periods added in AddPeriodActivity.
		getGlobalRight();
	}

	private void initUI() {
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		Icon.applyTypeface((TextView) findViewById(R.id.period_icon));
		((TextView) findViewById(R.id.title_text)).setText("时段");
		default_switch = (SlideSwitch) findViewById(R.id.slide_switch);
		default_switch.setNeedCallbackWhenChangeStatus(false);
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(this);
		// The adapter gets its own list; setList later copies mPeriodList's items into it.
		mListView.setAdapter(mAdapter = new PeriodAdapter(this,
				new ArrayList<PeriodItem>()));
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		findViewById(R.id.period_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(PeriodListActivity.this,
						AddPeriodActivity.class);
				i.putExtra("userid", userid);
				// Still null if the server has not answered yet.
				i.putExtra("globalObject", globalRightObject);
				startActivity(i);				
			}
		});
		default_switch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open() {
				// Turning default on disables every enabled period: each is flagged not valid and
				// saved locally so it stays listed, then the now empty enabled set is posted.
				// Example: with enabled rows 480–720 and 840–1080, both go into the table, and
				// RuleToWorktime sends only day 0 with 0–1440.
				if (!isDefaultPeriod) {
					isDefaultPeriod = true;
					SQLiteDatabase db = pDB.getWritableDatabase();
					for (PeriodItem item  : mPeriodList) {
						if (item.getValid()) {
							item.setValid(false);
							ContentValues value = new ContentValues();
							value.put("user_id", userid);
							value.put("start_time", item.startTime);
							value.put("end_time", item.endTime);
							value.put("weekday", getWeekValueString(item));
							db.insertOrThrow("period", null, value);
						}
					}
					db.close();
					// Locked while on; enabling any period leads to a fetch whose non-placeholder
					// result unlocks it again.
					default_switch.setSlideEnable(false);
					setGlobalRight();
				}
			}

			@Override
			public void close() {
				// Only resets the flag; nothing is written or posted here.
				isDefaultPeriod = false;
			}
		});
	}
	/**
	 * 从数据库中获取时段信息
	 */
	private void getPeriodFromDB() {
		// Appends the user's local rows to mPeriodList, all marked not valid, then pushes the
		// whole list into the adapter; callers must already have set mPeriodList to the server
		// rows.
		SQLiteDatabase db = pDB.getReadableDatabase();
		String sql = "select * from period WHERE user_id = ?";
		Cursor c = db.rawQuery(sql, new String[] { userid });
		Log.i(TAG, "database count:" + c.getCount());
		if (c != null) {
			if (c.moveToFirst()) {
				do {					
					// start_time and end_time are minutes, and weekday is the comma string written
					// by getWeekValueString.
					int startTime = c.getInt(c.getColumnIndexOrThrow("start_time"));
					int endTime = c.getInt(c.getColumnIndexOrThrow("end_time"));
					String weekday = c.getString(c.getColumnIndexOrThrow("weekday"));
					PeriodItem item = new PeriodItem(startTime, endTime, getWeekValueList(weekday), false);
					mPeriodList.add(item);						
					Log.i(TAG, "startTime:" + startTime + "  endTime:"
							+ endTime + "   weekday:" + weekday);
				} while (c.moveToNext());
			}
			c.close();
		}
		db.close();
		mAdapter.setList(mPeriodList);
	}

	/**
	 * 根据userid获取时段信息
	 */
	private void getGlobalRight() {
		// The list is cleared up front because the no-worktime branch below appends the local rows
		// straight onto it.
		if (!TextUtils.isEmpty(userid)) {			
			mPeriodList.clear();
			String url = Config.SERVER_ACCESS
					+ "account/user/get_global_right?accesstoken="
					+ Config.access_token + "&userid=" + userid;
			JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate,
					url, null, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String content) {
							if (content != null) {
								Gson gson = new Gson();
								globalRightObject = gson.fromJson(content,
										GlobalRightObject.class);
								// Non-empty worktime is converted to per-period rows, then checked
								// for being only the default placeholder.
								if (globalRightObject.getWorktimeList() != null && globalRightObject.getWorktimeList().size() > 0) {					
									mPeriodList = WorktimeToRule(globalRightObject.getWorktimeList());
									// One all-day rule on day 0 is the placeholder that
									// RuleToWorktime posts when nothing is enabled. It is dropped
									// from the list, and the default switch is set on and locked.
									if (mPeriodList.size() == 1 && mPeriodList.get(0).startTime == 0 && mPeriodList.get(0).endTime == 1440 && mPeriodList.get(0).weekday.contains(0)) {
										mPeriodList.clear();
										if (!isDefaultPeriod) {
											isDefaultPeriod = true;
											default_switch.setState(true);
											default_switch.setSlideEnable(false);											
										}
									} else {
										// Any real enabled period means default is off, so the
										// switch is unlocked and the user can turn default on
										// again.
										if (isDefaultPeriod) {
											isDefaultPeriod = false;
											default_switch.setState(false);
											default_switch.setSlideEnable(true);
										}
									}
									getPeriodFromDB();
								} else {	// 服务器上全局无时段设置，为默认状态
									// Same default state as the placeholder case above.
									if (!isDefaultPeriod) {
										isDefaultPeriod = true;
										default_switch.setState(true);
										default_switch.setSlideEnable(false);
									}
									getPeriodFromDB();
								}
							}
						}
					});
		}
	}
	
	/**
	 * Parses the weekday column: any string containing a 0 character becomes [0], and otherwise
	 * each comma-separated part is parsed, so "1,3,5" gives [1, 3, 5].
	 */
	private List<Integer> getWeekValueList(String weekString) {
		List<Integer> weekList = new ArrayList<Integer>();
		if (weekString.contains("0"))
			weekList.add(0);
		else {
			String[] temp = weekString.split(",");
			for (int i = 0; i < temp.length; i++) {
				weekList.add(Integer.parseInt(temp[i]));
			}
		}		
		return weekList;
	}
	
    /**
     * Joins weekdays with commas in list order, e.g. [2, 4] gives "2,4", and a list containing 0
     * collapses to "0". The result is both stored in and matched against the weekday column, so
     * deletes only hit rows whose list order matches what was stored.
     */
    private String getWeekValueString(PeriodItem currentItem) {
        if (currentItem.weekday.contains(0)) {//代表全选
            return "0";
        }else {
            String weekvalue = "";
            for (int i=0;i<currentItem.weekday.size();i++){
                if (TextUtils.isEmpty(weekvalue)) {
                    weekvalue += currentItem.weekday.get(i) ;
                }else {
                    weekvalue += "," + currentItem.weekday.get(i);
                }
            }
            Log.i(TAG, "getWeekValueString:" + weekvalue);
            return weekvalue;
        }
    }		
    
	/**
	 * Posts the valid items of mPeriodList as the user's whole worktime, starting from an empty
	 * worktime list, so the server keeps no period that is absent here. On ret 0 it refetches,
	 * which rebuilds the list and the default switch state.
	 */
	private void setGlobalRight() {
		String url = Config.SERVER_ACCESS + "account/user/set_global_right";
		String postJson = getJson(userid, mPeriodList, new ArrayList<GlobalRightObject.WorktimeItem>());
		// getJson returns null for an empty userid, and then nothing is sent.
		if (!TextUtils.isEmpty(postJson)) {
			try {
				AsyncHttpClient mClient = new AsyncHttpClient();
				HttpEntity entity = new StringEntity(postJson, "UTF-8");
				// The JSON body is sent as a UTF-8 string with content type text/html.
				mClient.post(this, url, entity, "text/html",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(String content) {
								Log.d(TAG, "post:\n" + content);
								if (content != null) {
									try {
										JSONObject json = new JSONObject(
												content);
										if (json.getInt("ret") == 0)
											getGlobalRight(); // 手动请求数据库时段数据
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								super.onSuccess(content);
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the set_global_right body: accesstoken, userid, and a worktime array with one object
	 * per day holding days, totaltime and a workperiod list of starttime/endtime. tempWorktimeList
	 * is extended in place by RuleToWorktime. Returns null for an empty userid or on
	 * JSONException.
	 */
	public static String getJson(String userid, List<PeriodItem> tempRuleList, List<GlobalRightObject.WorktimeItem> tempWorktimeList) {
		String s = null;
		if (!TextUtils.isEmpty(userid)) {
			List<GlobalRightObject.WorktimeItem> worktimeList = RuleToWorktime(tempRuleList, tempWorktimeList);
			JSONObject param = new JSONObject();
			try {
				param.put("accesstoken", Config.access_token);
				param.put("userid", userid);
				JSONArray worktimeArray = new JSONArray();
				JSONObject worktimeArrayItem = null;
				for (GlobalRightObject.WorktimeItem item : worktimeList) {
					worktimeArrayItem = getWorktimeArrayItem(item.getDay(), item.getWorkperiodList());
					worktimeArray.put(worktimeArrayItem);
				}
				param.put("worktime", worktimeArray);
				s = param.toString();
				Log.i(TAG, "postJson:\n" + param.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return s;
	}
	
	private static JSONObject getWorktimeArrayItem(int day, List<GlobalRightObject.WorkperiodItem> workperiodList) throws JSONException {
		JSONObject worktimeArrayItem = new JSONObject();
		worktimeArrayItem.put("days", day);
		// 1440 is the number of minutes in a day, the same bound the all-day placeholder uses.
		worktimeArrayItem.put("totaltime", 1440);
		JSONArray workperiodArray = getPeriodArray(workperiodList);
		worktimeArrayItem.put("workperiod", workperiodArray);
		return worktimeArrayItem;
	}
	
	private static JSONArray getPeriodArray(List<GlobalRightObject.WorkperiodItem> workperiodList) throws JSONException {
		JSONArray workperiodArray = new JSONArray();
		JSONObject workperiodArrayItem = null;
		for (GlobalRightObject.WorkperiodItem workperiodItem : workperiodList) {
			workperiodArrayItem = new JSONObject();
			workperiodArrayItem.put("starttime", workperiodItem.getStart_time());
			workperiodArrayItem.put("endtime", workperiodItem.getEnd_time());
			workperiodArray.put(workperiodArrayItem);
		}
		return workperiodArray;
	}
	
	/**
	 * Turns per-period rules into per-day worktime, skipping rules that are not valid. Each
	 * weekday of a valid rule adds the rule's start and end to that day's entry, and the entry is
	 * created when the day is new. Example: {60–120, days 1,2} and {180–240, day 1} give day 1 →
	 * [60–120, 180–240] and day 2 → [60–120].
	 */
	private static List<GlobalRightObject.WorktimeItem> RuleToWorktime(List<PeriodItem> tempRuleList , List<GlobalRightObject.WorktimeItem> worktimeList) {
		if (worktimeList == null)
			worktimeList = new ArrayList<>();
		for (PeriodItem ruleItem : tempRuleList) {
			Log.i(TAG, "RuleToWorktime,ruleItem info1:" + ruleItem.startTime + "  " + ruleItem.endTime + "  " + ruleItem.weekday + "  " + ruleItem.getValid());	
			if (ruleItem.getValid()) {//处理"启用"的规则item
				Log.i(TAG, "RuleToWorktime,ruleItem info2:" + ruleItem.startTime + "  " + ruleItem.endTime + "  " + ruleItem.weekday + "  " + ruleItem.getValid());			
				for (int i = 0; i < ruleItem.weekday.size(); i++) {
					boolean added = false;
					GlobalRightObject.WorkperiodItem workperiodItem = new GlobalRightObject.WorkperiodItem();
					workperiodItem.setStart_time(ruleItem.startTime);
					workperiodItem.setEnd_time(ruleItem.endTime);				
					for (GlobalRightObject.WorktimeItem worktimeItem : worktimeList) {
						// Only the first entry for the day receives the period, and the contains
						// check keeps an equal period from being added to it twice.
						if (ruleItem.weekday.get(i) == worktimeItem.getDay()) {
							if (!added) {
								if (worktimeItem.getWorkperiodList() == null)
									worktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());
								if (!worktimeItem.getWorkperiodList().contains(workperiodItem))
									worktimeItem.getWorkperiodList().add(workperiodItem);
								added = true;
							}
							break;
						}
					}
					if (!added) {
						GlobalRightObject.WorktimeItem tempWorktimeItem = new GlobalRightObject.WorktimeItem();
						tempWorktimeItem.setDay(ruleItem.weekday.get(i));
						tempWorktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());
						tempWorktimeItem.getWorkperiodList().add(workperiodItem);
						worktimeList.add(tempWorktimeItem);
					}
				}
			}
		}
		// The day-0, 0–1440 entry built here is the placeholder that getGlobalRight recognizes as
		// the default state.
		if (worktimeList.size() == 0) { // 如果没有可用时段，则添加一个默认数据模型
			GlobalRightObject.WorkperiodItem workperiodItem = new GlobalRightObject.WorkperiodItem();
			workperiodItem.setStart_time(0);
			workperiodItem.setEnd_time(1440);	
			GlobalRightObject.WorktimeItem worktimeItem = new GlobalRightObject.WorktimeItem();
			worktimeItem.setDay(0);
			worktimeItem.setWorkperiodList(new ArrayList<GlobalRightObject.WorkperiodItem>());
			worktimeItem.getWorkperiodList().add(workperiodItem);
			worktimeList.add(worktimeItem);
		}
		return worktimeList;
	}
	
	/**
	 * Inverse of RuleToWorktime: periods with the same start and end on different days merge into
	 * one rule whose weekday list collects those days in first-seen order. Example: day 1 →
	 * [60–120] and day 3 → [60–120, 300–360] give {60–120, [1, 3]} and {300–360, [3]}. Every rule
	 * built here is marked valid.
	 */
	public static List<PeriodItem> WorktimeToRule(List<GlobalRightObject.WorktimeItem> worktimeList) {
		List<PeriodItem> tempList = new ArrayList<>();
		for (GlobalRightObject.WorktimeItem worktimeListItem : worktimeList) {
			for (GlobalRightObject.WorkperiodItem WorkperiodListItem : worktimeListItem.getWorkperiodList()) {
				boolean isAdd = false;
				for (PeriodItem periodItem : tempList) {
					if (!isAdd) {
						if (periodItem.startTime == WorkperiodListItem.getStart_time() && periodItem.endTime == WorkperiodListItem.getEnd_time()) {
							if (!periodItem.weekday.contains(worktimeListItem.getDay()))
								periodItem.weekday.add(worktimeListItem.getDay());
							isAdd = true;
							break;
						}
					}
				}
				if (!isAdd) {
					PeriodItem item = new PeriodItem(WorkperiodListItem.getStart_time(), WorkperiodListItem.getEnd_time(), new ArrayList<Integer>(), true);
					item.weekday.add(worktimeListItem.getDay());
					tempList.add(item);
				}
			}
		}
		return tempList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row closes only the first open swiped row; a value of -1 is skipped.
		List<Integer> openList = mAdapter.getOpenItems();
		if (openList != null && openList.size() > 0) {// 点击到listview的其他位置时，隐藏已经打开的右划条目
			int openItem = openList.get(0);
			if (openItem != -1)
				mAdapter.closeItem(openItem, true);
		}
	}

	/**
	 * 一条（Period）item数据
	 * 
	 */
	public static class PeriodItem {
		/**
		 * Minutes of the day, where 0 to 1440 covers the whole day.
		 */
		int startTime;
		int endTime;
		/**
		 * Weekday values that index weekDays; a list containing 0 means every day.
		 */
		List<Integer> weekday;
		/**
		 * True for a period enabled on the server, false for one kept only in the local table.
		 */
		boolean isValid;

		public PeriodItem(int startTime, int endTime, List<Integer> weekday,
				boolean isValid) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.weekday = weekday;
			this.isValid = isValid;
		}

		public void setValid(boolean isValid) {
			this.isValid = isValid;
		}

		public boolean getValid() {
			return isValid;
		}
	}

	class PeriodAdapter extends ArraySwipeAdapter<PeriodItem> {
		public PeriodAdapter(Context context, List<PeriodItem> objects) {
			super(context, 0, objects);
		}

		/**
		 * Replaces the adapter's items with the given list's items; the list object itself is not
		 * kept.
		 */
		public void setList(List<PeriodItem> objects) {
			clear();
			notifyDataSetChanged();
			addAll(objects);
			notifyDataSetChanged();
		}

		/**
		 * Row holder and delete handler; data and position are rebound on every getView, so a
		 * recycled row acts on its current item.
		 */
		class MyView implements View.OnClickListener {
			SwipeLayout swipeLayout;
			TextView time;
			TextView des;
			SlideSwitch slideSwitch;
			PeriodItem data;
			int position;

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The delete runs only after the collapse animation ends, so the row vanishes
				// before the list shifts.
				case R.id.listview_sure_delete:
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(
							swipeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									swipeLayout.setVisibility(View.GONE);
									anim.resumeSize();
									mAdapter.remove(data);
									mPeriodList.remove(data);
									if (data.getValid()) // 如果删除的是启用的 则手动请求服务器全局数据
										setGlobalRight();
									else {
										// A disabled period exists only locally, so its row is
										// deleted by user, start, end and the same weekday string
										// it was stored with.
										SQLiteDatabase db = pDB.getWritableDatabase();
										String where = "user_id = ? and start_time = " + data.startTime + 
														" and end_time = " + data.endTime + " and weekday = ?";
										db.delete("period", where, new String[] { userid, getWeekValueString(data) });
										notifyDataSetChanged();
									}
								}
							});
					anim.setDuration(50);
					// The swipe row is closed without animation before it collapses.
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;

				}
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recorded before convertView is replaced, to choose between initialize and
			// updateConvertView below.
			boolean convertViewIsNull = convertView == null;
			MyView myView;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_rulelist, parent, false);
				myView = new MyView();
				myView.swipeLayout = (SwipeLayout) convertView
						.findViewById(R.id.swipe);
				myView.swipeLayout.setSwipeEnabled(true);
				myView.slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slide_switch);
				myView.slideSwitch.setNeedCallbackWhenChangeStatus(false);
				myView.time = (TextView) convertView.findViewById(R.id.time);
				myView.des = (TextView) convertView.findViewById(R.id.describe);
				convertView.findViewById(R.id.listview_sure_delete)
						.setOnClickListener(myView);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			// A view that showed a deleted row comes back GONE from its animation.
			myView.swipeLayout.setVisibility(View.VISIBLE);
			final PeriodItem currentItem = getItem(position);
			myView.data = currentItem;
			myView.position = position;
			String timeText = TimeHelper.getHourandMinuteFromMinute(currentItem.startTime) + "--" 
									+ TimeHelper.getHourandMinuteFromMinute(currentItem.endTime);
			myView.time.setText(timeText);

			// Builds the weekday label. For example, [1, 3] gives weekDays[1] + " " + weekDays[3]
			// + " ", and a 0 anywhere in the list replaces the whole label with 全部.
			String weekString = "";
			for (int i = 0; i < currentItem.weekday.size(); i++) {
				if (currentItem.weekday.get(i) == 0) {
					weekString = "全部";
					break;
				}
				weekString += weekDays[currentItem.weekday.get(i)] + " ";
			}
			myView.des.setText(weekString);
			// The listener is replaced on every bind, so it always captures this row's item and
			// position.
			myView.slideSwitch.setState(currentItem.getValid());
			myView.slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
				@Override
				public void open() {
					Log.i(TAG, "slideSwitch open");
					// Enabling moves the period from local storage to the server: its local row is
					// deleted, and the enabled set is reposted with the flag already set, so the
					// post includes it.
					if (!currentItem.getValid()) {
						mPeriodList.get(position).setValid(true);
						SQLiteDatabase db = pDB.getWritableDatabase();
						String where = "user_id = ? and start_time = "
								+ currentItem.startTime + " AND end_time = "
								+ currentItem.endTime + " AND weekday = ?";
						db.beginTransaction();
						try {
							db.delete("period", where, new String[] { userid, getWeekValueString(currentItem) });
							db.setTransactionSuccessful();
						} catch (SQLiteException e) {
							e.printStackTrace();
						} finally {
							db.endTransaction();
						}
						setGlobalRight();
					}
				}

				@Override
				public void close() {
					Log.i(TAG, "slideSwitch close");
					// Disabling does the reverse: the period is saved locally, then the enabled
					// set is reposted without it.
					if (currentItem.getValid()) {
						mPeriodList.get(position).setValid(false);
						SQLiteDatabase db = pDB.getWritableDatabase();
						ContentValues value = new ContentValues();
						value.put("user_id", userid);
						value.put("start_time", currentItem.startTime);
						value.put("end_time", currentItem.endTime);
						value.put("weekday",getWeekValueString(currentItem));
						db.beginTransaction();
						try {
							db.insertOrThrow("period", null, value);
							db.setTransactionSuccessful();
						} catch (SQLiteException e) {
							e.printStackTrace();
						} finally {
							db.endTransaction();
						}
						db.close();
						setGlobalRight();
					}
				}
			});
			if (convertViewIsNull) {
				// initialize for a fresh view and updateConvertView for a recycled one keep the
				// swipe library's per-position open state in step with the row.
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
			return convertView;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			// Tells the swipe adapter which child of each row is the SwipeLayout.
			return R.id.swipe;
		}		
	}
}
