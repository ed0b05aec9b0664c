/*
 * Shows either a login prompt or the user's round avatar, depending on the shared login flag,
 * above a three-column grid of six icon tiles that open personal-area screens. onCreateView
 * inflates the layout, opens the "homed" preferences and calls initUI, which binds the views,
 * wires their click handlers and installs the grid adapter. onResume later reads img and
 * textview_login, so initUI must have run first. A tile's action is chosen by its position in
 * infos, not by its type field.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.imgcache.SharedImageFetcher;
import cn.ipanel.android.widget.WeightGridLayout;

import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.account.MyCenterActivity;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.RoundImageView;

public class HomeFragment extends BaseFragment {
	public String path = "http://apps.portal.example/sys_img/role/user0.jpg";
	RoundImageView img;
	ImageView imageView;
	SharedPreferences preferences;
	SharedPreferences.Editor  editor;
	private static class GridItemInfo {
		private final String icon;
		private final String text;
		private final int type;
		private final String color;

		public GridItemInfo(String icon, String text,int type,String color) {
			this.icon = icon;
			this.text = text;
			this.type = type;
			this.color = color;
		}
	}

	/**
	 * Array order decides grid placement and which switch case a tap reaches. Each icon string is
	 * a glyph shown in the font set by Icon.applyTypeface. Each color must be a string
	 * Color.parseColor accepts, such as "#rrggbb", or binding that tile throws.
	 */
	private GridItemInfo[] infos = { 
			new GridItemInfo("\u4e5b", "家庭成员",1,"#e7507d"),
			new GridItemInfo("\u4e5c", "历史记录",2,"#f26c60"), 
			new GridItemInfo("\u4e5d", "我的收藏",3,"#f39700"),
			new GridItemInfo("\u4e5f", "我的预约",4,"#7687f1"),
			new GridItemInfo("\u4e60", "我的消息",5,"#ff7c9e"), 
			new GridItemInfo("\u4e6f", "设置",6,"#19b586")
			
			};
	
	WeightGridLayout mGridLayout;
	private TextView textview_login;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		preferences = getActivity().getSharedPreferences("homed", Context.MODE_PRIVATE);
		editor=preferences.edit();
		// The view fields are bound here, before onResume dereferences them.
		initUI(view);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// A flag of 0 shows only the login text. Any other value shows the avatar instead.
		if (Config.islogin == 0) {
			img.setVisibility(View.GONE);
			textview_login.setVisibility(View.VISIBLE);
		}else {
			textview_login.setVisibility(View.GONE);
			img.setVisibility(View.VISIBLE);
			String icon_url = Config.icon_url;
			// An empty or null URL skips loading, so the avatar keeps whatever image it already
			// shows.
			if (!TextUtils.isEmpty(icon_url)) {
				SharedImageFetcher.getSharedFetcher(getActivity()).loadImage(
						icon_url, img);
				}
		}
		super.onResume();
	}

	private void initUI(View view) {
		img = (RoundImageView) view.findViewById(R.id.roundImageView);
		textview_login = (TextView)view.findViewById(R.id.login);
		mGridLayout = (WeightGridLayout) view
				.findViewById(R.id.WeightGridLayout);
		// The adapter's getXSize, getYSize and child sizes lay the tiles out on a fixed grid.
		mGridLayout.setAdapter(new WeightGridLayoutAdapter());
		textview_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);				
			}
		});
		this.img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyCenterActivity.class);
				startActivity(intent);

			}
		});
	}

	class WeightGridLayoutAdapter extends WeightGridLayout.WeightGridAdapter {

		@Override
		public int getCount() {
			return infos.length;
		}

		@Override
		public Object getItem(int position) {
			return infos[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A recycled view is reused as is, and only a null one is inflated; its fields and
			// listener are overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_myhome, parent, false);
			}
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			icon.setText(infos[position].icon);
			icon.setTextColor(Color.parseColor(infos[position].color));
			Icon.applyTypeface(icon);
			((TextView) convertView.findViewById(R.id.text)).setText(infos[position].text);
			// A new listener replaces the old one on each bind, so a reused view acts on its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					// Only the first tile checks login: a logged-out tap shows the login dialog
					// and starts nothing. The other five open MyHomeActivity with their type extra
					// whether or not the user is logged in. Positions beyond 5 fall to default and
					// do nothing.
					switch (position) {
					case 0:
						//家庭成员
						if (Config.islogin == 0) {
							showLoginDialog();
							break;
						}
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_MEMBER);
						startActivity(intent);
						break;
					case 1:
						//历史记录
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_HISTORY);
						startActivity(intent);
						break;
					case 2:
						//我的收藏
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_FAVORITE);
						startActivity(intent);
						break;
					case 3:
						//我的预约
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_ORDER);
						startActivity(intent);
						break;
					case 4:
						//我的消息
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_MESSAGE);
						startActivity(intent);
						break;
					case 5:
						//设置
						intent = new Intent(getActivity(), MyHomeActivity.class);
						intent.putExtra("type", MyHomeActivity.TYPE_SET);
						startActivity(intent);
						break;

					default:
						break;
					}

				}
			});
			return convertView;
		}

		/**
		 * Every tile spans one column and one row.
		 */
		@Override
		public int getChildXSize(int position) {
			return 1;
		}

		@Override
		public int getChildYSize(int position) {
			return 1;
		}

		@Override
		public int getXSize() {
			return 3;
		}

		/**
		 * One unit of spacing separates tiles in each direction.
		 */
		@Override
		public int getXSpace() {
			return 1;
		}

		@Override
		public int getYSpace() {
			return 1;
		}

		@Override
		public int getYSize() {
			// Rows are the item count divided by three, rounded up. Six items give 6 % 3 == 0, so
			// 2 rows; seven items would give 7 / 3 + 1 = 3 rows.
			return getCount() % getXSize() == 0 ? getCount() / getXSize()
					: getCount() / getXSize() + 1;
		}

	}

}
