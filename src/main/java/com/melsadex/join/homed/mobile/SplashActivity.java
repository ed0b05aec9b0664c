package com.melsadex.join.homed.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.widget.CirclePageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen splash with a one-page pager. It loads the program type tree in the background and
 * moves on to MainActivity from a handler loop that ticks once a second.
 */
public class SplashActivity extends Activity {
	
	Handler mHandler;
	
	int[] imgs = {R.drawable.app_start};
	
	ViewPager pager;
	CirclePageIndicator indicator;
	int seconds = 0;
	boolean isReady = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashview);
		
		indicator = (CirclePageIndicator)findViewById(R.id.splashe_indicator);
		
		pager = (ViewPager)findViewById(R.id.splash_pager);
		pager.setAdapter(new PAdapter());
		
		indicator.setViewPager(pager);
		indicator.setVisibility(View.GONE);
		
		// ticks once per second; opens the main screen after 3 seconds once the type reply has come
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				seconds++;
				if(seconds>=3 && isReady){
					Intent i = new Intent(SplashActivity.this, MainActivity.class);
					// CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task as its only
					// activity, so Back from there cannot return to this splash.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK); 
					SplashActivity.this.startActivity(i);
					finish();
				}else{
					// Each tick posts the next one, so the loop ends only by starting
					// MainActivity or in onDestroy. The first check runs about 1 s after
					// onCreate, and the switch comes at about 3 s at the earliest.
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			};
		};
		
		mHandler.sendEmptyMessageDelayed(0, 1000);
		
		getTypeData();
	}
	
	@Override
	protected void onDestroy() {
		// A splash left before its time (Back) opens no main screen afterwards.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void getTypeData(){
		
		String url_label = Config.SERVER_SLAVE+"homed/programtype/get_list";
		RequestParams params = new RequestParams();
		params.put("label", "0");
		params.put("accesstoken", Config.access_token);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.ForceUpdate, url_label, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// On a null response, or an empty or missing type_list, nothing is stored;
						// the main screen opens all the same, and its tabs load the types themselves.
						if (content!=null) {
							Gson gson = new GsonBuilder().create();
							TypeListObject obj = gson.fromJson(content, TypeListObject.class);
							if(obj!=null && obj.getType_list()!=null && obj.getType_list().size()>0){
								// Only the first entry of type_list is used, as the root of all
								// types.
								TypeListObject.TypeChildren root = obj.getType_list().get(0);
								// Matches are collected first and removed after the loop, because
								// removing inside a for-each would throw
								// ConcurrentModificationException.
								List<TypeListObject.TypeChildren> temp = new ArrayList<TypeListObject.TypeChildren>();
								for(TypeListObject.TypeChildren child:root.getChildren()){
									if(child.getId()==Config.TYPE_APPLICATION){
										temp.add(child);
									}
								}
								root.getChildren().removeAll(temp);
								
								// TypeSortActivity reads its children from here.
								MobileApplication.sApp.root = root;
								
							}
						}
						isReady = true;
					}
				});
	}
	
	/**
	 * Always exactly one page, so the indicator is hidden. Its item reuses list_item_splash with
	 * the text hidden.
	 */
	class PAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.
					from(container.getContext()).inflate(R.layout.list_item_splash, container, false);
			TextView textView = (TextView)view.findViewById(R.id.splash_text);
			textView.setVisibility(View.GONE);
			// The view itself is the page key, matching the identity check in isViewFromObject and
			// the removal in destroyItem.
			container.addView(view, 0);
			
			return view;
		}
	}
}
