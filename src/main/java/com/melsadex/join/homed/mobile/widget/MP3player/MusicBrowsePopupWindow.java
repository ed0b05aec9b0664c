/*
 * Shows a full-width popup listing music items, reusing a settings layout whose title bar becomes
 * a count header with a close button. The constructor inflates the layout, sizes and styles the
 * window, and attaches MusicAdapter, which reads the same list object the caller passed in. The
 * current item id is held in musicid. refresh replaces it and redraws, so the matching row turns
 * green. Tapping a row dismisses the popup and then reports that row's id to the listener set
 * through setListener.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject.MusicPlayItem;

import java.util.ArrayList;
import java.util.List;

public class MusicBrowsePopupWindow extends PopupWindow {

	/**
	 * Receives row clicks. It stays null until setListener is called, and until then a click only
	 * closes the popup.
	 */
	private MusicListener mListener;

	public interface MusicListener {
		public void onItemClick(String musicid);
		public void onPlayModeChanged(int mode);
	}

	private FragmentActivity mContext;
	private View view;
	private List<MusicPlayItem> musicLists = new ArrayList<MusicPlayItem>();
	/**
	 * Id of the row drawn highlighted, compared with each item's id whenever a row is built.
	 */
	private String musicid;
	private MusicAdapter musicAdapter;

	public MusicBrowsePopupWindow(FragmentActivity context, List<MusicPlayItem> lists, String _musicid) {
		super(context);
		mContext = context;
		musicLists = lists;
		musicid = _musicid;
		view = ((LayoutInflater) context.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_set, null);
		// A color of 0 is fully transparent, so the window's own background shows through the
		// title bar.
		view.findViewById(R.id.newtitle1).setBackgroundColor(0);
		TextView back = (TextView) view.findViewById(R.id.title_back);
		back.setVisibility(View.INVISIBLE);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		// The count is read once here, so later changes to the list's size do not update this
		// header.
		title.setText("全部歌曲（" + lists.size() + "首）");
		title.setTextColor(mContext.getResources().getColor(R.color.gray));
		TextView right = (TextView) view.findViewById(R.id.title_right);
		right.setText("关闭");
		right.setVisibility(View.VISIBLE);
		right.setTextColor(mContext.getResources().getColor(R.color.gray));
		ListView mListView = (ListView) view.findViewById(R.id.set_list);
		mListView.setBackgroundColor(0);
		mListView.setDividerHeight(0);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// The multiplication runs before the integer division, so the result does not truncate to
		// zero. For a 1750-pixel display, 1750*34/35 gives 1700 pixels.
		this.setHeight(display.getHeight()*34/35);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable(0xf6222222));
		musicAdapter = new MusicAdapter(musicLists);
		mListView.setAdapter(musicAdapter);
		// The close text only dismisses the popup and never calls the listener.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MusicBrowsePopupWindow.this.isShowing()) {
					MusicBrowsePopupWindow.this.dismiss();
				}
			}
		});
	}
	
	public void setListener(MusicListener listener){
		mListener = listener;
	}

	/**
	 * Only the highlighted id changes. The adapter keeps the caller's list reference, so edits
	 * made to that list before this call are also shown.
	 */
	public void refresh(String _musicid){
		musicid = _musicid;
		if(musicAdapter != null){
			musicAdapter.notifyDataSetChanged();			
		}
	}
	
	/**
	 * Adapter over the given list, using each row's position as its item id.
	 */
	class MusicAdapter extends BaseAdapter{

		private List<MusicPlayItem> lists;
		public MusicAdapter(List<MusicPlayItem> _lists){
			lists = _lists;
		}
		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int pos) {
			return lists.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A new row is inflated on every call, so text, colors and the click listener are all
			// set fresh on each bind.
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_music, parent, false);
			TextView name = (TextView) view.findViewById(R.id.music_name);
			TextView desc = (TextView) view.findViewById(R.id.music_desc);
			TextView duration = (TextView) view.findViewById(R.id.music_duration);
			final MusicPlayItem item = (MusicPlayItem) getItem(pos);
			name.setText(item.getMusic_name());
			desc.setText(item.getSinger_name() + "-" + item.getAlbum_name());
			// A duration of 0, which recommendation items always have, shows placeholder text
			// instead of a formatted time.
			if(item.getDuration() != 0){			
				duration.setText(TimeHelper.getTimeFromSecond(item.getDuration()));
			}else{
				duration.setText("未知");
			}
			// Rows whose id equals musicid are drawn green. If musicid is null, no row matches and
			// every row stays gray.
			if(item.getMusic_id().equals(musicid)){
				name.setTextColor(Color.GREEN);
				desc.setTextColor(Color.GREEN);
				duration.setTextColor(Color.GREEN);
			}else{
				name.setTextColor(mContext.getResources().getColor(R.color.gray));
				desc.setTextColor(mContext.getResources().getColor(R.color.gray_textcolor));
				duration.setTextColor(mContext.getResources().getColor(R.color.gray_textcolor));
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed before the callback runs, so the listener already
					// sees it closed.
					if (MusicBrowsePopupWindow.this.isShowing()) {
						MusicBrowsePopupWindow.this.dismiss();
					}
					if(mListener != null){
						mListener.onItemClick(item.getMusic_id());
					}
				}
			});
			return view;
		}
		
	}
	
}
