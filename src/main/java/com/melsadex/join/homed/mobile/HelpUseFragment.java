/*
 * Lists five fixed help questions under a titled header with a back button. Tapping a row opens
 * MySetActivity and passes the row index as the "position" extra. Reordering the questions
 * therefore changes which index each one sends.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;

public class HelpUseFragment extends BaseFragment {
	public static String TAG = HelpUseFragment.class.getSimpleName();
	private TextView back;
	private TextView title;
	private ListView mListView;
	/**
	 * The adapter's count, each row's text and the index sent on a tap all come from this array.
	 */
	private String[] items = new String[] { "回家看功能使用方法", "如何注册/登录？", "如何绑定机顶盒，实现多屏互动？", "推屏怎么用？", "为什么无法绑定机顶盒，无法使用？" };

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_helpuse, container, false);
		initView(root);
		return root;
	}

	private void initView(View layout) {

		back = (TextView) layout.findViewById(R.id.title_back);
		title = (TextView) layout.findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		title.setText("使用帮助");
		mListView = (ListView) layout.findViewById(R.id.helpuse_listview);
		mListView.setAdapter(new MyAdapter());
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns through the host activity's back handling rather than removing this
				// fragment itself.
				getActivity().onBackPressed();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row opens MySetActivity, which shows the answer for the tapped position.
				Intent intent = new Intent(getActivity(),MySetActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			Context context = parent.getContext();
			// A new row is inflated on every call without reusing convertView. With only five rows
			// this stays cheap. The right arrow is an icon glyph, shown by applying the icon
			// typeface.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_helpuse, parent, false);
			TextView setTitle = (TextView) view.findViewById(R.id.setitem_title);
			TextView more = (TextView) view.findViewById(R.id.setitem_more);
			setTitle.setText(items[position]);
			more.setText(R.string.icon_right);
			Icon.applyTypeface(more);
			return view;
		}
	}

}
