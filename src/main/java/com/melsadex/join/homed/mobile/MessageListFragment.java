/*
 * Shows a fixed sample list of four messages that can be swiped open and deleted one at a time, or
 * cleared with the right toolbar button. Each resume copies the static items array into tempList,
 * which is also the list handed to the adapter, so the table is always restored in full. Each
 * row's view holder also handles clicks on its delete button. That click shrinks the row with
 * LayoutSizeAnimation and, when the animation ends, removes the item from the adapter.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.melsadex.join.homed.mobile.anim.LayoutSizeAnimation;
import com.melsadex.join.homed.mobile.font.Icon;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_messagelist, container,
				false);
		initUI(root);
		return root;
	}
	ListView mListView;
	private void initUI(View root){
		mListView = (ListView) root.findViewById(R.id.message_listview);
		TextView back = (TextView) root.findViewById(R.id.toolbar_left);
		Icon.applyTypeface(back);
		TextView center = (TextView) root.findViewById(R.id.toolbar_center);
		center.setText("消息列表");
		TextView right = (TextView) root.findViewById(R.id.toolbar_right);
		right.setText("清空");
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clear();
			}
		});
	}
	@Override
	public void onResume() {
		// Because data comes only from the static array, messages cleared or deleted earlier
		// reappear on every resume.
		initData();
		super.onResume();
	}

	MyAdapter mAdapter;
	/**
	 * This is the list given to the MyAdapter constructor, so it also serves as the adapter's
	 * backing list.
	 */
	List<ItemInfo> tempList = new ArrayList<ItemInfo>();
	private void initData(){
		// The list is emptied before refilling so that repeated resumes do not append duplicate
		// copies of the four items.
		tempList.clear();
		for(ItemInfo info:items){
			tempList.add(info);
		}
		if(mAdapter==null){
			mAdapter = new MyAdapter(getActivity(),tempList);
			mListView.setAdapter(mAdapter);
		}else {
			mAdapter.setItem(tempList);
		}
	}
	/**
	 * Only the displayed list is emptied; the static items stay untouched, so the next resume
	 * shows them again.
	 */
	private void clear(){
		tempList.clear();
		mAdapter.setItem(tempList);
	}
	// The icon fields are glyphs of the icon font
	private static final ItemInfo[] items = {
		new ItemInfo("\u4e93", "系统消息", "你的帐号已经余额不足，请在本月底之前 ...", "14:54", "#9cdf6e"),
		new ItemInfo("\u4e94", "关联申请", "示例用户请求加入您的家庭", "13:50", "#f28300"),
		new ItemInfo("\u4e95", "资费提醒", "你购买的《高清优惠套餐》还有一天到期，是...", "星期五", "#fe5438"),
		new ItemInfo("\u4e93", "系统消息", "你已成功修改密码,请牢记", "星期四", "#9cdf6e")
	};
	
	/**
	 * Holds one immutable row: an icon-font glyph, a title, a message preview, a time label and a
	 * "#rrggbb" colour string for the glyph.
	 */
	private static class ItemInfo{
		private final String icon;
		private final String name;
		private final String message;
		private final String time;
		private final String color;
		public ItemInfo(String icon, String name, String msg, String time, String color){
			this.icon = icon;
			this.name = name;
			this.message = msg;
			this.time = time;
			this.color = color;
		}
	}
	

    public class MyAdapter extends ArraySwipeAdapter<ItemInfo> {


        public MyAdapter(Context context, List<ItemInfo> objects) {
            // The resource id 0 is never inflated by the adapter, because getView inflates
            // list_item_message itself.
            super(context, 0 ,objects);
        }
        
        /**
         * tempList is passed in from initData and clear, so without the copy, clear() would empty
         * the source before addAll read it.
         */
        public void setItem(List<ItemInfo> objects) {
			// objects may be the adapter's own backing list, so copy it before clearing
			List<ItemInfo> copy = new ArrayList<ItemInfo>(objects);
			clear();
			addAll(copy);
			notifyDataSetChanged();
		}

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Tells the swipe library which child view of each row is the SwipeLayout it manages.
            return R.id.swipe;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	// Captured before convertView is reassigned, because this decides below whether the
        	// swipe manager initializes or updates the row.
        	boolean convertViewIsNull = convertView == null;
        	MyView myView = null;
        	if (convertView == null) {
        		
        		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        		myView = new MyView();
        		myView.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
        		myView.icon = (TextView) convertView.findViewById(R.id.icon);
        		Icon.applyTypeface(myView.icon);
        		myView.name = (TextView) convertView.findViewById(R.id.name);
        		myView.time = (TextView) convertView.findViewById(R.id.time);
        		myView.message = (TextView) convertView.findViewById(R.id.message);
        		View sureDelete = convertView.findViewById(R.id.listview_sure_delete);
        		sureDelete.setOnClickListener(myView);
        		convertView.setTag(myView);
        	} else {
        		 myView = (MyView) convertView.getTag();
        	}
        	ItemInfo data = getItem(position);
        	
        	// A deleted row's SwipeLayout is left GONE; forcing it back to VISIBLE stops a
        	// recycled view from showing as an empty row.
        	myView.swipeLayout.setVisibility(View.VISIBLE);
        	// The holder stores the current item and position so its delete click acts on the row
        	// now bound to this view.
        	myView.data = data;
        	myView.position = position;
        	myView.icon.setText(data.icon);
        	// Color.parseColor turns a string such as "#9cdf6e" into an int and throws
        	// IllegalArgumentException for a malformed string.
        	myView.icon.setTextColor(Color.parseColor(data.color));
        	myView.name.setText(data.name);
        	myView.time.setText(data.time);
        	myView.message.setText(data.message);
        	
			// A freshly inflated view is registered with the swipe item manager; a recycled one
			// only has its swipe state rebound to the new position.
			if (convertViewIsNull) {
				mItemManger.initialize(convertView, position);
			} else {
				mItemManger.updateConvertView(convertView, position);
			}
            return convertView;
        }

        /**
         * Each row view gets one holder, which is both the cache for its child views and the
         * listener on its delete button.
         */
        class MyView implements View.OnClickListener{
        	SwipeLayout swipeLayout;
        	TextView icon;
        	TextView name;
        	TextView message;
        	TextView time;
        	ItemInfo data;
        	int position;
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.listview_sure_delete:
					// Shrinks the swipe layout to size 0 over the 50 ms set below.
					final LayoutSizeAnimation anim = new LayoutSizeAnimation(swipeLayout, -1, 0);
					anim.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// After the shrink, the row is hidden and its size restored so the
							// view can be recycled. The item is then removed from the adapter and
							// therefore from its backing list.
							swipeLayout.setVisibility(View.GONE);
							anim.resumeSize();
							mAdapter.remove(data);
						}
					});
					anim.setDuration(50);
					// The open swipe is closed without animation before the row starts to
					// collapse.
					closeItem(position, false);
					swipeLayout.startAnimation(anim);
					break;
				}
			}
        }

    }  
}
