/*
 * Builds a settings screen as a fixed array of rows, each a separator, a tappable text row or an
 * on/off switch. Row values are read from and written to the private "set" preferences file
 * through one shared editor. Text rows show a stored choice via showInfo and either open a wheel
 * picker via showDialog or start another screen via clickitem. Switches load with initButton and
 * save with changeButtonset, and the cache row shows a size measured on each resume and is cleared
 * through a confirm dialog. The constructor must run before onCreateView, because it creates the
 * preferences, editor and rows that the adapter reads.
 */
package com.melsadex.join.homed.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.melsadex.join.homed.mobile.account.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.update.UpdateHelper;
import com.melsadex.join.homed.mobile.utils.CacheManager;
import com.melsadex.join.homed.mobile.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.SlideSwitch;
import com.melsadex.join.homed.mobile.widget.WheelView;

import java.util.Arrays;

public class SetFragment extends BaseFragment {

	public static String TAG = SetFragment.class.getSimpleName();

	/**
	 * Row ids, also returned as item ids by the adapter; showInfo, clickitem, initButton and
	 * changeButtonset each switch on them, and an id with no case in one of them does nothing
	 * there.
	 */
	public static final int ID_JUMPSTART = 102;
	public static final int ID_CLEARCACHE = 107;
	public static final int ID_NONWIFIREMIND = 103;
	public static final int ID_REMINDTIMES = 106;// 提醒模式
	public static final int ID_UPDATE = 108;
	public static final int ID_SERVICEAGREE = 109;
	public static final int ID_PUSHMESSAGE = 104;

	public static final int ID_PLAYSTYLE = 114;

	public static final int ID_FEEDBACK = 110;
	public static final int ID_HELPUSE = 111;
	public static final int ID_ABOUT = 112;
	public static final int ID_SERVER = 113; // 服务器配置
	public static final int ID_CHANNELICON = 115;// 是否显示直播台标
	public static final int ID_DNS = 116;// 设置domain
	public static final int ID_PARENT = 117;// 家长控制

	public static final int ID_BUSINESSPASS = 101;
	public static final int ID_NONWIFIDOWN = 105;

	/**
	 * Labels for the two stored reminder indexes, 0 and 1; showInfo and clickitem use the stored
	 * int directly as the index into this array, so the default 1 shows 每次提醒.
	 */
	private static final String[] REMINDS = { "提醒一次", "每次提醒" };

	/**
	 * Text shown on the clear-cache row; empty until onResume measures the cache directory, and
	 * set to "0KB" after a clear.
	 */
	private String cacheSize = "";
	private TextView back, title;

	public ListView mListView;

	private SetItemInfo[] items;

	private Context mContext;

	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	private SetAdapter mAdapter;

	/**
	 * Reads the context's "set" preferences and builds the rows up front, so the adapter has data
	 * as soon as onCreateView attaches it.
	 */
	public SetFragment(Context context) {
		mContext = context;
		preferences = context.getSharedPreferences("set",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		initItems();
	}

	public static SetFragment createFragment(Context context) {
		return new SetFragment(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_set, container, false);
		initView(v);
		// mAdapter stays null until this line; initButton and the dialog handlers use it and are
		// reached only from views this adapter creates.
		mListView.setAdapter(mAdapter = new SetAdapter());
		return v;
	}

	void initView(View v) {
		back = (TextView) v.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		title = (TextView) v.findViewById(R.id.title_text);
		title.setText("设置");

		mListView = (ListView) v.findViewById(R.id.set_list);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
	}

	@Override
	public void onResume() {
		// The cache size is measured again on each resume so a return from another screen shows
		// the current size; if measuring throws, the previous text stays.
		try {
			cacheSize = CacheManager.getCacheSize(mContext.getCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAdapter.notifyDataSetChanged();
		UpdateHelper.checkForUpdate(mContext);
		super.onResume();
	}
	
	
	private class SetAdapter extends BaseAdapter {
		/**
		 * When true, the reminder-times row is hidden; initButton sets it to the inverse of the
		 * saved non-wifi caching switch.
		 */
		private Boolean hide = false;

		@Override
		public int getCount() {
			return items.length;
		}
		
		/**
		 * Refreshes the list at once so every row is rebuilt with the new hide state.
		 */
		public void setHide(Boolean b )
		{
			hide =b;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return items[position].id;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new view is inflated for every row on every call, so convertView is never reused;
			// type 0 gives a separator, 1 a text row and 2 a switch row.
			switch (items[position].type) {

			case 0:
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_item_find1, parent, false);
				break;
			case 1:
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_set_item1, parent, false);
				TextView title = (TextView) convertView
						.findViewById(R.id.setitem_title);
				TextView info = (TextView) convertView
						.findViewById(R.id.setitem_info);
				TextView more = (TextView) convertView
						.findViewById(R.id.setitem_more);
				title.setText(items[position].text);
				info.setText(items[position].info);
				more.setText(items[position].right);
				Icon.applyTypeface(more);
				// Where a stored value exists, it replaces the default info text just set from the
				// item.
				showInfo(items[position].id, info);
				if(hide)
				{
					if(items[position].id==ID_REMINDTIMES)
					{
						convertView.setVisibility(View.GONE);
					}
				}
				// Only click_region takes taps, and the row's id picks the action in clickitem.
				convertView.findViewById(R.id.click_region).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								clickitem(items[position].id);
							}
						});
				break;
			case 2:

				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.list_set_item2, parent, false);
				TextView text = (TextView) convertView
						.findViewById(R.id.setitem_title);
				text.setText(items[position].text);
				SlideSwitch button = (SlideSwitch) convertView
						.findViewById(R.id.set_button);
				// initButton loads the saved state; for the non-wifi caching row it also updates
				// the adapter's hide flag.
				initButton(items[position].id, button);
				button.setSlideListener(new SlideSwitch.SlideListener() {

					@Override
					public void open() {
						// Each toggle is saved right away; the non-wifi caching switch also shows
						// the reminder-times row on open and hides it on close.
						changeButtonset(items[position].id, true);
						if(items[position].id==ID_NONWIFIDOWN){
							setHide(false);
						}
					}

					@Override
					public void close() {
						changeButtonset(items[position].id, false);
						if(items[position].id==ID_NONWIFIDOWN){
							setHide(true);
						}
					}
				});
				break;
			}
			return convertView;

		}

	}

	/**
	 * Writes the stored value for a row into its info text; rows with no case keep the text the
	 * adapter already set.
	 */
	public void showInfo(int id, TextView info) {
		switch (id) {
		case ID_NONWIFIREMIND:
			int k = preferences.getInt("nonwifiremind", 1);
			info.setText(REMINDS[k]);
			break;
		case ID_CLEARCACHE:
			info.setText(cacheSize);
			break;
		case ID_REMINDTIMES:
			int m = preferences.getInt("remindtimes", 1);
			info.setText(REMINDS[m]);
			break;
		case ID_UPDATE:
			// The label comes from the installed package's versionName; if the lookup fails, the
			// default info text stays.
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pinfo;
			try {
				pinfo = pm.getPackageInfo(mContext.getPackageName(), 0);
				String version = pinfo.versionName;
				info.setText("当前版本:v"+version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case ID_PLAYSTYLE:
			// playstyles stores 0 for http; any other value shows hls.
			int l = preferences.getInt("playstyles", 0);
			info.setText(l == 0 ? "http" : "hls");
			break;
		case ID_SERVER:
			// serverVersion holds the cluster number itself, not a list index: 35 shows the first
			// label and any other value the second.
			int ver=preferences.getInt("serverVersion", 35);
			info.setText(ver==35?"运营集群":"调试集群");
			break;
		case ID_CHANNELICON:
			// channelicon is an index into {是, 否}, so 0 shows 是 and the default 1 shows 否.
			int icon=preferences.getInt("channelicon",1);
			info.setText(icon==0?"是":"否");
			break;
		case ID_DNS:
			String domain=preferences.getString("server_slave","http://slave.example/");
			info.setText(domain);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the action for a tapped text row: some rows start ChangeInfoActivity with a type extra
	 * (3, 6, 7, 8, 9 or 10), others open a picker tied to a preference key, and clear-cache opens
	 * a confirm dialog.
	 */
	public void clickitem(int id) {
		switch (id) {
		case ID_BUSINESSPASS:
			Intent go = new Intent(getActivity(), ChangeInfoActivity.class);
			go.putExtra("type", 3);
			startActivity(go);
			break;
		case ID_NONWIFIREMIND:
			int p = preferences.getInt("nonwifiremind", 1);
			showDialog("nonwifiremind", REMINDS, p);
			break;
		case ID_REMINDTIMES:
			int m = preferences.getInt("remindtimes", 1);
			showDialog("remindtimes", REMINDS, m);
			break;
		case ID_UPDATE:
			Intent general = new Intent(getActivity(), UpdateActivity.class);
			startActivity(general);
			break;
		case ID_FEEDBACK:
			Intent feedback = new Intent(getActivity(), ChangeInfoActivity.class);
			feedback.putExtra("type", 7);
			startActivity(feedback);
			break;
		case ID_HELPUSE:
			Intent helpuse = new Intent(getActivity(), ChangeInfoActivity.class);
			helpuse.putExtra("type", 8);
			startActivity(helpuse);
			break;
		case ID_ABOUT:
			Intent about = new Intent(getActivity(), ChangeInfoActivity.class);
			about.putExtra("type", 9);
			startActivity(about);
			break;
		case ID_SERVICEAGREE:
			Intent serviceagree = new Intent(getActivity(),
					ChangeInfoActivity.class);
			serviceagree.putExtra("type", 6);
			startActivity(serviceagree);
			break;
		case ID_CLEARCACHE:
			showMessageDialog();
			break;
		case ID_PLAYSTYLE:
			int style = preferences.getInt("playstyles", 0);
			showDialog("playstyles", new String[]{"http","hls"}, style);
			break;
		case ID_SERVER:
			int ver=preferences.getInt("serverVersion", 35);
			// The picker works in indexes, so the stored 35 becomes index 0 and anything else
			// index 1; the ok handler in showDialog maps the choice back.
			showDialog("serverVersion", new String[]{"运营集群","调试集群"}, ver==35?0:1);
			break;
		case ID_CHANNELICON:
			int icon=preferences.getInt("channelicon",1);
			showDialog("channelicon", new String[]{"是","否"},icon);
			break;
			
		case ID_DNS:
			Intent dns=new Intent(getActivity(), ChangeInfoActivity.class);
			dns.putExtra("type", 10);
			startActivity(dns);
			break;
		case ID_PARENT:
			startActivity(new Intent(getActivity(), MemberListActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Sets a switch from its saved boolean, false when never saved; ids with no case leave it off.
	 */
	public void initButton(int id, SlideSwitch s) {
		Boolean is = false;
		switch (id) {
		case ID_JUMPSTART:
			is = preferences.getBoolean("jumpstart", false);
			break;
		case ID_PUSHMESSAGE:
			is = preferences.getBoolean("pushmessage", false);
			break;
		case ID_NONWIFIDOWN:
			is = preferences.getBoolean("nonwifidown", false);
			// The reminder-times row is hidden while non-wifi caching is off; setHide refreshes
			// the whole list.
			mAdapter.setHide(!is);
			break;

		default:
			break;
		}
		s.setState(is);
	}

	/**
	 * Stores the switch state under the key for its id and commits at once; for an id with no case
	 * the commit has nothing new from this call.
	 */
	public void changeButtonset(int id, Boolean is) {
		switch (id) {
		case ID_JUMPSTART:
			editor.putBoolean("jumpstart", is);
			break;
		case ID_PUSHMESSAGE:
			editor.putBoolean("pushmessage", is);
			break;
		case ID_NONWIFIDOWN:
			editor.putBoolean("nonwifidown", is);
			break;
		default:
			break;
		}
		editor.commit();
	}
	
	//message dialog listener
	DialogClickListener mlistener=new DialogClickListener(){

		@Override
		public void onShareToFamilyDialogClick(int[] ids) {
			
		}
		
		// Only the dialog's third button, 确定 (reported as 104), clears the image disk cache. The
		// shown size is then set to "0KB" without re-measuring.
		@Override
		public void onMessageDialogClick(int id) {
			if(id==104){
				SharedImageFetcher.clearDiskCache(mContext);
				cacheSize="0KB";
				mAdapter.notifyDataSetChanged();
			}
		}
		
	};
	
	
	/**
	 * executePendingTransactions makes the show take effect now, so the dialog exists before its
	 * text, button visibility and listener are applied.
	 */
	public void showMessageDialog() {
		MessageDialog md = MessageDialog.getInstance(100);
		md.show(getFragmentManager(), "clearcache");

		getFragmentManager().executePendingTransactions();
		md.setText("缓存可以方便您离线浏览，确定要清空吗？", "取消", "", "确定");
		md.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		md.setDialogClickListener(mlistener);
	}

	/**
	 * Shows a full-width picker anchored to the bottom with the wheel starting at position; ok
	 * stores the choice under key and refreshes the list, and cancel only closes it.
	 */
	public void showDialog(final String key, String[] names, int position) {
		final AlertDialog mdlg = new AlertDialog.Builder(getActivity())
		.create();
		// The content layout, gravity and size are set on the window after show() has created it.
		mdlg.show();
		Window window = mdlg.getWindow();
		window.setContentView(R.layout.dialog_mycenter);
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView ok = (TextView) window.findViewById(R.id.dialog_ok);
		TextView cancel = (TextView) window.findViewById(R.id.dialog_cancel);
		final WheelView wheelView = (WheelView) window
				.findViewById(R.id.wheel_view);
		wheelView.setItems(Arrays.asList(names));
		wheelView.setSelection(position);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdlg.cancel();
				if(key.equals("serverVersion")){
					// Index 0 stores 35 and index 1 stores 33, the same mapping showInfo reads
					// back, then Config.initSetPreferences is called with the activity.
					editor.putInt("serverVersion", (wheelView.getSelectedIndex() == 0) ? 35 : 33);
					editor.commit();
					mAdapter.notifyDataSetChanged();
					Config.initSetPreferences(getActivity());
				}else{
					editor.putInt(key, wheelView.getSelectedIndex());
					// Choosing index 1 (每次提醒) for the non-wifi reminder also writes isRemind as
					// false.
					if(key.equals("nonwifiremind")&&wheelView.getSelectedIndex()==1){
						editor.putBoolean("isRemind", false).commit();
					}
					editor.commit();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdlg.cancel();
			}
		});
	}

	/**
	 * One list row: title, default info text, right-side icon text, row type, and the id that the
	 * switch statements act on.
	 */
	private static class SetItemInfo {
		// type 0:分隔 1:文字设置 2：按钮
		private final String text, info, right;
		private final int type, id;

		public SetItemInfo(String text, String info, String right, int type,
				int id) {
			this.text = text;
			this.info = info;
			this.right = right;
			this.type = type;
			this.id = id;
		}
	}

	/**
	 * Array order is the on-screen order, and type 0 rows with id 0 act as separators; the about
	 * title appends the app name resource, so mContext must be set first.
	 */
	private void initItems() {
		items = new SetItemInfo[] {
				new SetItemInfo("自动跳过片头片尾", "", "", 2, ID_JUMPSTART),
				new SetItemInfo("非wifi模式播放提醒", "每次提醒", "丨", 1, ID_NONWIFIREMIND),
				new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("推送消息通知", "", "", 2, ID_PUSHMESSAGE),
				new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("允许在非wifi模式下缓存", "", "", 2, ID_NONWIFIDOWN),
				new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("清空系统缓存", "100M", "", 1, ID_CLEARCACHE),
				new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("当前版本", "2.0", "丨", 1, ID_UPDATE),
				new SetItemInfo("服务器版本","运营集群", "丨", 1, ID_SERVER), 
				new SetItemInfo("播放模式","http", "丨", 1, ID_PLAYSTYLE), 
				new SetItemInfo("显示直播台标","是", "丨", 1, ID_CHANNELICON),
				new SetItemInfo("设置域名","", "丨", 1, ID_DNS), 
				new SetItemInfo("家长控制","", "丨", 1, ID_PARENT),
				new SetItemInfo("", "", "", 0, 0),
				new SetItemInfo("服务协议及隐私条款", "", "丨", 1, ID_SERVICEAGREE),
				new SetItemInfo("意见反馈", "", "丨", 1, ID_FEEDBACK),
				new SetItemInfo("使用帮助", "", "丨", 1, ID_HELPUSE),
				new SetItemInfo("关于"+mContext.getResources().getString(R.string.app_name),
						  "", "丨", 1, ID_ABOUT),  };
	}
	
	

}
