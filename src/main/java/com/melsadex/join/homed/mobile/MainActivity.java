/*
 * Hosts five tab fragments in one container; all are added and hidden at creation, and tabs are
 * switched by showing one and hiding the other. The five title-bar IconTextViews follow the
 * selection with pressed or unpressed icons and the theme colour or default colour. The fragments,
 * text views, names and both icon arrays share the same indexes 0 to 4. On creation it also starts
 * an update check and loads the program type tree. If the saved login flag is nonzero, it checks
 * whether this user's phone device is online and opens the WebSocket if not. onResume recreates
 * the activity when the theme has changed since creation.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.message.Device;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.mobile.update.AutoUpdateHelper;
import com.melsadex.join.homed.mobile.widget.IconTextView;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
	public static String TAG = MainActivity.class.getSimpleName();

	/**
	 * Indexed by tab position, in the same order as the fragments in initFragment. The pressed set
	 * below uses the same order.
	 */
	public final static int[] ICONS_UNPRESSED = { R.drawable.program_unpressed, R.drawable.find_unpressed, R.drawable.recommed_unpressed,
			R.drawable.tv_unpressed,R.drawable.home_unpressed };
	public final static int[] ICONS_PRESSED = { R.drawable.program_pressed, R.drawable.find_pressed, R.drawable.recommed_pressed,
			R.drawable.tv_pressed,R.drawable.home_pressed };

	/**
	 * The index of the tab now shown; listen passes it to switchFragment as fromID.
	 */
	private int currentID;

	/**
	 * The theme in force when the activity was created, which onResume compares against the
	 * current theme.
	 */
	private int initTheme;

	List<BaseFragment> fragments;
	List<IconTextView> textViews;
	String[] names;
	SharedPreferences preferences;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		initTheme = Config.currentTheme;
		// 该函数内部会检查更新，并做相应处理
		AutoUpdateHelper.checkForUpdate(MainActivity.this);
		//获得节目类型数据
		getTypeData();
		// Login state is read from the "homed" preferences; a nonzero "login" value leads to the
		// device check.
		preferences = getSharedPreferences("homed", 0);
        System.out.println(TAG + "init Config");
        if (preferences.getInt("login", 0) != 0) {
            Config.initHomedPreferences(getApplicationContext(), false);
            CheckDeviceOnline();
        }
		// Must come before any tab switch, because initCurrentID and switchFragment both check
		// bounds against names, which initUI loads.
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断主题是否改变，重建当前Activity
		if (initTheme != Config.currentTheme)
			recreate();
		
	}

	@Override
	protected void onDestroy() {
		System.out.println("homed mobile has exit");
		super.onDestroy();
	} 

	private void initUI() {
		names = getResources().getStringArray(R.array.portal_categories);
		textViews = new ArrayList<IconTextView>();
		textViews.add((IconTextView) findViewById(R.id.titlebar_textview1));
		textViews.add((IconTextView) findViewById(R.id.titlebar_textview2));
		textViews.add((IconTextView) findViewById(R.id.titlebar_textview3));
		textViews.add((IconTextView) findViewById(R.id.titlebar_textview4));
		textViews.add((IconTextView) findViewById(R.id.titlebar_textview5));

		// The loop runs over names.length, so portal_categories must have at most five entries to
		// match the five text views and icon arrays.
		for (int i = 0; i < names.length; i++) {
			textViews.get(i).setOnClickListener(listen);
			textViews.get(i).setText(names[i]);
			textViews.get(i).setIcon(ICONS_UNPRESSED[i]);
			textViews.get(i).setBackgroundColor(getResources().getColor(R.color.titlebar_default));
			textViews.get(i).setSelected(false);
		}

		// Runs after the text views are set up, because initCurrentID marks one of them as
		// selected.
		initFragment();
	}

	private void initFragment() {
		fragments = new ArrayList<BaseFragment>();

		fragments.add(new HomeProgramFragment());
		fragments.add(new HomeFindFragment());
		fragments.add(new HomeRecommendFragment());
		fragments.add(new HomeTVFragment());
		fragments.add(new HomeFragment());

		// Every fragment is added and hidden in a single transaction, so each keeps its state and
		// switching only changes visibility.
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (BaseFragment fragment : fragments) {
			transaction.add(R.id.fragment_holder, fragment);
			transaction.hide(fragment);
		}
		transaction.commit();
		
		// Opens on tab 2 by default.
		this.initCurrentID(2);// 默认选中项
	}
	
	//检测手机是否在线
    private void CheckDeviceOnline() {

        String url = Config.SERVER_ACCESS + "account/device/get_list";

        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("homeid", Config.homeId);
        params.put("isonline", "2");

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Log.d("HomeProgramFragment", "deviceList:\n" + content);
                    Gson gson = new Gson();
                    WebSocketManager.RespDevList resp = gson.fromJson(content, WebSocketManager.RespDevList.class);
                    // Keeps only devices with device_type 3 that belong to the current user id. If
                    // the list is null, nothing happens.
                    List<Device> mOnlineDevices = resp.list;
                    List<Device> devices = new ArrayList<Device>();
                    if (mOnlineDevices != null) {
                        for (Device dev : mOnlineDevices) {
                            if (dev.device_type == 3 && dev.user_id == Config.uid_int) {
                                devices.add(dev);
                            }
                        }
                        
                        //如果有手机在线
                        if (devices != null && devices.size() >= 1) {
                            
                            
                        } else {//手机不在线则去连接
                            System.out.println("手机设备不在线");
                            // Opens the WebSocket only when none of this user's matching devices
                            // is listed.
                            WebSocketManager.getInstance(MainActivity.this).connect();
                        }
                    }

                }
            }
        });
    }

	/**
	 * An out-of-range id is ignored. No hide is needed here, since initFragment hid every
	 * fragment.
	 */
	private void initCurrentID(int id) {
		if (id >= 0 && id < names.length) {
			final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(fragments.get(id)).commit();

			textViews.get(id).setIcon(ICONS_PRESSED[id]);
			textViews.get(id).setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
			textViews.get(id).setSelected(true);

			currentID = id;
		}
	}

	public void switchFragment(int fromID, int toID) {
		// A tap on the current tab or an out-of-range target does nothing. fromID is assumed to be
		// a valid index.
		if (fromID != toID && toID >= 0 && toID < names.length) {
			BaseFragment fromFragment = fragments.get(fromID);
			BaseFragment toFragment = fragments.get(toID);
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.show(toFragment).hide(fromFragment).commit();
			// Show and hide do not call onResume, so tabs 0 and 4 are refreshed by calling it
			// directly. The other tabs, including the favourites tab at index 3, are not reloaded
			// on a switch.
			if(toID == 0 || toID == 4)
				toFragment.onResume();
			IconTextView fromTextView = textViews.get(fromID);
			IconTextView toTextView = textViews.get(toID);

			fromTextView.setIcon(ICONS_UNPRESSED[fromID]);
			fromTextView.setBackgroundColor(getResources().getColor(R.color.titlebar_default));
			fromTextView.setSelected(false);

			toTextView.setIcon(ICONS_PRESSED[toID]);
			toTextView.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
			toTextView.setSelected(true);

			currentID = toID;
		}
	}

	/**
	 * Maps each title-bar view id to its tab index.
	 */
	View.OnClickListener listen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titlebar_textview1:
				switchFragment(currentID, 0);
				break;
			case R.id.titlebar_textview2:
				switchFragment(currentID, 1);
				break;
			case R.id.titlebar_textview3:
				switchFragment(currentID, 2);
				break;
			case R.id.titlebar_textview4:
				switchFragment(currentID, 3);
				break;
			case R.id.titlebar_textview5:
				switchFragment(currentID, 4);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 获得所有节目类型
	 */
	private void getTypeData(){
		// Fetches the program type tree and stores its first entry in MobileApplication.sApp.root,
		// with the application-type child taken out.
		String url = Config.SERVER_SLAVE + "homed/programtype/get_list";
		
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		
		JSONApiHelper.callJSONAPI(MainActivity.this, JSONApiHelper.CallbackType.ForceUpdate, url, params, new JSONApiHelper.StringResponseListener() {
			
			@Override
			public void onResponse(String content) {
				if (content!=null){
					Gson gson = new GsonBuilder().create();
					TypeListObject typeTree = gson.fromJson(content, TypeListObject.class);
					
					if (typeTree!=null && typeTree.getType_list()!=null && typeTree.getType_list().size()>0){
						
						TypeListObject.TypeChildren root = typeTree.getType_list().get(0);
						//去除应用
						List<TypeListObject.TypeChildren> temp = new ArrayList<TypeListObject.TypeChildren>();
						// Stops at the first child whose id matches TYPE_APPLICATION.
						for (TypeListObject.TypeChildren child : root.getChildren()){
							if (child.getId() == Config.TYPE_APPLICATION){
								temp.add(child);
								break;
							}
						}
						// The removal happens after the loop, through temp, because removing from
						// the list while iterating over it would throw
						// ConcurrentModificationException.
						root.getChildren().removeAll(temp);
						
						MobileApplication.sApp.root = root;
					}	
				}
			}
		});
	}
	 
}
