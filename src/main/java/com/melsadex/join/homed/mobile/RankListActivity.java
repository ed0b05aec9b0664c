/*
 * Shows a horizontally paged ranking screen in which each page lists programs fetched from the
 * server for one child of the application's root type tree. onCreate takes that root from
 * MobileApplication, sets up the pager and colour table, then installs RankAdapter, whose
 * instantiateItem inflates one list per page and calls getData with that child's id. getData
 * parses the JSON reply and posts a MyAdapter onto the list, which tints the top three rows from
 * the page's colour row and starts another activity chosen by item type on click. Page changes
 * refresh the title name and arrow icon through initTitle.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.HFreeListView;
import com.melsadex.join.homed.mobile.widget.RankViewPager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BaseActivity {
	TextView indicator_name;
	TextView indicator_icon;
	TypeListObject.TypeChildren mTypeChild;
	RankViewPager viewPager;
	RankAdapter rankAdapter = null;
	/**
	 * Ten rows of three colours, filled in initRankViewPager; it must be filled before any
	 * MyAdapter is built, because MyAdapter takes the page index modulo its size.
	 */
	List<ColorArray> colorList;
	
	/**
	 * color1 tints row 0, color2 row 1 and color3 row 2 of one page's list.
	 */
	private class ColorArray{
		String color1;
		String color2;
		String color3;
		public ColorArray(String c1, String c2, String c3){
			this.color1 = c1;
			this.color2 = c2;
			this.color3 = c3;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rank_list);
		indicator_name = (TextView) findViewById(R.id.indicator_name);
		indicator_icon = (TextView) findViewById(R.id.indicator_icon);
		Icon.applyTypeface(indicator_icon);

		TextView back = (TextView) findViewById(R.id.title_left);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The same root object is read by initTitle and handed to RankAdapter, so titles and pages
		// index the same children list.
		mTypeChild = MobileApplication.sApp.root;
		// Must come before the adapter is set: it assigns viewPager and fills colorList, both used
		// when pages are instantiated.
		initRankViewPager();
		if (rankAdapter == null) {
			rankAdapter = new RankAdapter(mTypeChild);
			viewPager.setAdapter(rankAdapter);
			// The page listener only reports later selections, so the first page's title is set
			// here by hand.
			initTitle(0);
		}
	}
	
	private void initRankViewPager(){
		viewPager = (RankViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				initTitle(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		colorList = new ArrayList<RankListActivity.ColorArray>();
		colorList.add(new ColorArray("#e7507b", "#ff7aa0", "#ffb3c9"));
		colorList.add(new ColorArray("#ee6054", "#fa897f", "#ffbbb5"));
		colorList.add(new ColorArray("#7687f1", "#8d9cfa", "#b1bbfc"));
		colorList.add(new ColorArray("#faa404", "#80faa404", "#ffe3ad"));
		colorList.add(new ColorArray("#57b2d4", "#72d4f9", "#bbecfe"));
		colorList.add(new ColorArray("#69ba52", "#85db6d", "#b4f5a2"));
		colorList.add(new ColorArray("#f28300", "#ffb45c", "#ffd29e"));
		colorList.add(new ColorArray("#66ccee", "#86ddfa", "#c8f1ff"));
		colorList.add(new ColorArray("#c47b91", "#f77bc1", "#feb6df"));
		colorList.add(new ColorArray("#b16b37", "#df9258", "#fec69c"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The arrows follow getCount, which is children size minus one, so size minus two is the last
	 * page: with 5 children there are pages 0 to 3, and page 3 gets the left arrow. Page 0 always
	 * takes the first branch, even when it is also the last page.
	 */
	private void initTitle(int pos) {
		indicator_name.setText(mTypeChild.getChildren().get(pos).getName());
		if (pos == 0) {
			indicator_icon.setText(getResources().getString(R.string.icon_arrow_right));
		} else if (pos == (mTypeChild.getChildren().size() - 2)) {
			indicator_icon.setText(getResources().getString(R.string.icon_arrow_left));
		} else {
			indicator_icon.setText(getResources().getString(R.string.icon_arrow_both));
		}
	}

	private class RankAdapter extends PagerAdapter {
		TypeListObject.TypeChildren typeChild;

		public RankAdapter(TypeListObject.TypeChildren child) {
			typeChild = child;
		}

		@Override
		public int getCount() {
			// The last child never gets a page; 5 children give 4 pages.
			return typeChild.getChildren().size() - 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater mInflater = LayoutInflater.from(container.getContext());
			View screenchild = mInflater.inflate(R.layout.homed_hfreelistview, container, false);
			final HFreeListView listview = (HFreeListView) screenchild.findViewById(R.id.HFreeListView);
			listview.setBackgroundColor(getResources().getColor(R.color.white));
			// The child's id becomes the label for the server query; the list is empty until
			// getData's response arrives.
			int label = typeChild.getChildren().get(position).getId();
			getData(label, listview, position);
			viewPager.setObjectForPosition(listview, position);
			// A view can have only one parent, so the list is detached from whatever parent it has
			// before it is added to the pager; the list itself, not the inflated screenchild, is
			// the page.
			ViewGroup vp = (ViewGroup) listview.getParent();
			if (vp != null) {
				vp.removeAllViews();
			}
			container.addView(listview);
			// The list is the key object, matched by the identity check in isViewFromObject and
			// removed in destroyItem.
			return listview;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes 80% of the pager width, so part of the neighbouring page stays
			// visible.
			return 0.8f;
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param label
	 */
	private void getData(int label, final ListView listview, final int index) {
		// Requests the first page of ten programs for the label with sort order 2 and fixed image
		// sizes; when the reply is null or has no list, the list view is left without an adapter.
		String url = Config.SERVER_SLAVE + "homed/program/get_list";
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("pageidx", "1");
		params.put("pagenum", "10");
		params.put("label", label + "");
		params.put("accesstoken", Config.access_token);
		params.put("sdsize", "162x138");
		params.put("hdsize", "232x138");
		params.put("vodsize", "640x338");
		params.put("chnlsize", "142x172");
		params.put("appsize", "142x172");
		params.put("musicsize", "196x168");
		params.put("sortby", "2");
		JSONApiHelper.callJSONAPI(MobileApplication.sApp,
				JSONApiHelper.CallbackType.ForceUpdate, url,
				params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String data) {
						if (null != data) {
							final Gson gs = new GsonBuilder().create();
							ProgramListObject programObject = gs.fromJson(data, ProgramListObject.class);
							if (programObject != null && programObject.getList() != null) {
								final List<ProgramListObject.ProgramListItem> temp = programObject.getList();
								// post runs the adapter assignment on the list's UI thread, since
								// the response callback may arrive elsewhere; index travels along
								// to choose the colour row.
								listview.post(new Thread(){
									@Override
									public void run() {
										listview.setAdapter(new MyAdapter(RankListActivity.this, temp, index));
									}
								});
							}
						}
					}
				});
	}

	/**
	 * index selects the colour row: the page position, taken round the ten rows of colorList.
	 */
	public class MyAdapter extends ArrayAdapter<ProgramListObject.ProgramListItem> {
		int index = 0;
		public MyAdapter(Context context, List<ProgramListObject.ProgramListItem> objects, int _index) {
			super(context, 0, objects);
			// Page position modulo ten: page 12 uses colour row 2.
			index = _index % colorList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position == 0){
				view = LayoutInflater.from(RankListActivity.this).inflate(R.layout.list_item_ranklist2, parent, false);
				view.setBackgroundColor(Color.parseColor(colorList.get(index).color1));
			}else{
				view = LayoutInflater.from(RankListActivity.this).inflate(R.layout.list_item_ranklist1, parent, false);
				if(position%2 == 1){
					view.setBackgroundColor(Color.parseColor("#f5f5f5"));
				}
				if(position == 1){
					view.setBackgroundColor(Color.parseColor(colorList.get(index).color2));
				}
				if(position == 2){
					view.setBackgroundColor(Color.parseColor(colorList.get(index).color3));
				}
			}
			final ProgramListObject.ProgramListItem data = getItem(position);
			final TextView name = (TextView)view.findViewById(R.id.name);
			final TextView score = (TextView)view.findViewById(R.id.score);
			// Score is shown divided by ten as a double, so 85 becomes 8.5. Later rows add the
			// rank, position plus one, before the name, for example row 3 gives 4、name, and add 分
			// after the score.
			if(position == 0){
				name.setText(data.getName());
				score.setText((data.getScore()*1.0)/10+"");
			}else{
				name.setText((position+1) + "、" + data.getName());
				score.setText((data.getScore()*1.0)/10+"" + "分");
			}
			// Rows from 3 on use the theme colour and rows 1 and 2 use black; row 0 keeps its
			// layout's colour.
			if(position >= 3){
				score.setTextColor(getResources().getColor(Config.currentThemeColorId));
			}else if(position > 0){
				score.setTextColor(getResources().getColor(R.color.black_textcolor));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Types 4 and 99 open the movie view with type 3. Types 2 and 98 open it with
					// type 98 and add vodid only when the item id differs from its series id. Type
					// 8 passes a news id, 1 a channel to the TV view, and 9 a channel to the
					// monitor view. Any other type does nothing.
					if (data.getType() == 4 || data.getType() == 99) {
						Intent i = new Intent(RankListActivity.this, VideoView_Movie.class);
						i.putExtra("series_id", data.getSeries_id());
						i.putExtra("type", 3);
						startActivity(i);
					} else if (data.getType() == 2 || data.getType() == 98) {
						Intent i = new Intent(RankListActivity.this, VideoView_Movie.class);
						i.putExtra("type", 98);
						i.putExtra("series_id", data.getSeries_id());
						if (!data.getSeries_id().equals(data.getId())) {
							i.putExtra("vodid", data.getId());
						}
						startActivity(i);
					} else if (data.getType() == 8) {
						Intent i = new Intent(RankListActivity.this, ReadNewsActivity.class);
						i.putExtra("news_id", data.getId());
						startActivity(i);
					} else if (data.getType() == 1) {
						Intent i = new Intent(RankListActivity.this, VideoView_TV.class);
						i.putExtra("channelid", data.getId());
						i.putExtra("type", 1);
						startActivity(i);
					} else if (data.getType() == 9) {
						Intent i = new Intent(RankListActivity.this, MonitorPlayActivity.class);
						i.putExtra("channelid", data.getId());
						startActivity(i);
					}
				}
			});
			return view;
		}
	}
}
