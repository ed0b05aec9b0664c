/*
 * The menu is a plain ListView of strings, picked at creation from the type and the favourite
 * flag. A tap dismisses the dialog and then calls the listener method chosen by the tapped row's
 * position.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melsadex.join.homed.mobile.VideoView_TV;

/**
 * The player's "more" menu over the landscape player. Live TV (types 1 and 4) offers the channel
 * list and the way back to live; films, series and catch-up offer recommendations, the next
 * programme, download and the portrait player. Each item answers through MoreListener.
 */
public class MoreFragment extends DialogFragment {
	/**
	 * Only picks the first row's label, 收藏 or 取消收藏.
	 */
	private boolean isFavorite;
	private int type;
	private MoreListener listener;

	public static MoreFragment createFragment(boolean isFavorite, int type, MoreListener listener) {
		MoreFragment fragment = new MoreFragment();
		fragment.isFavorite = isFavorite;
		fragment.type = type;
		fragment.listener = listener;
		fragment.setStyle(STYLE_NO_TITLE, 0);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// TYPE_TV and TYPE_TSTV get the four-row list; every other type gets seven rows.
		final boolean tv = type == VideoView_TV.TYPE_TV || type == VideoView_TV.TYPE_TSTV;
		// The first row is the same in both lists, so position 0 always reaches onFavoriteClick.
		String[] items = tv ? new String[] { isFavorite ? "取消收藏" : "收藏", "频道列表", "节目详情", "回到直播" }
				: new String[] { isFavorite ? "取消收藏" : "收藏", "推荐", "节目详情", "下一集", "下载", "分享", "竖屏" };
		ListView list = new ListView(inflater.getContext());
		list.setAdapter(new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing before the callback means the menu is already closing when the
				// listener acts.
				dismiss();
				switch (position) {
				case 0:
					listener.onFavoriteClick();
					break;
				case 1:
					listener.onRecommendClick();
					break;
				case 2:
					listener.onDetailClick();
					break;
				case 3:
					listener.onNextClick();
					break;
				case 4:
					listener.onOfflineClick();
					break;
				case 5:
					listener.onShareClick();
					break;
				// Position 6, the last row of the seven-row list, falls to this default.
				default:
					listener.onScreenChanged();
					break;
				}
			}
		});
		return list;
	}
}
