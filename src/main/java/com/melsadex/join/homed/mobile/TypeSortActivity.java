/*
 * Shows the program categories held on the application's root as a four-column grid that the user
 * can reorder by dragging and open by tapping. onCreate sets up the title and grid, then calls
 * initData, which takes the root's children, caps them at the number of colours available and
 * binds them to the adapter. A long press starts edit mode, each position change moves the item
 * inside childList, and a drop ends edit mode. Because childList follows the order on screen, a
 * tap's position indexes the item the user sees.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.TextView;

import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.TypeListObject.TypeChildren;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.media.ChannelTypeActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class TypeSortActivity extends BaseActivity {

	DynamicGridView mGridView;
	/**
	 * Backs both the adapter and the click handler; when capped it is a subList view, so moves
	 * made here go through to the list that getChildren() returned.
	 */
	List<TypeChildren> childList ;
	private TextView back, title, icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_type_sort);
		mGridView = (DynamicGridView) findViewById(R.id.drag_grid_view);

		back = (TextView) findViewById(R.id.title_back);
		title = (TextView) findViewById(R.id.title_text);
		Icon.applyTypeface(back);
		icon = (TextView) findViewById(R.id.icon);
		Icon.applyTypeface(icon);
		title.setText("全部分类");

		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setWobbleInEditMode(false);
		initData();

		// Dragging is possible only after a long press, and each drop leaves edit mode, so every
		// new drag needs another long press.
		mGridView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mGridView.startEditMode(position);
				return true;
			}
		});

		mGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
			@Override
			public void onActionDrop() {
				mGridView.stopEditMode();
			}
		});

		mGridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {
			}

			// Removing and then inserting keeps childList in the shown order; for example,
			// [A,B,C,D] with old 0 and new 2 becomes [B,C,D] and then [B,C,A,D].
			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {
				TypeChildren tmp = childList.remove(oldPosition);
				childList.add(newPosition, tmp);
			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				TypeChildren typeChild = childList.get(arg2);
				// Id 101 opens ChannelTypeActivity and every other id opens ProgramActivity; both
				// get type 0 and the id as label.
				if(typeChild.getId()==101){
					Intent intent = new Intent(TypeSortActivity.this, ChannelTypeActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", typeChild.getId());
					startActivity(intent);	
				}else{
					Intent intent = new Intent(TypeSortActivity.this, ProgramActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("label", typeChild.getId());
					startActivity(intent);	
				}
			}
		});

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		// Reads the root stored on the application; an empty or null child list leaves the grid
		// with no adapter.
		childList = MobileApplication.sApp.root.getChildren();
		if (childList != null && childList.size() > 0) {
			// Caps the list at the size of COLORS; with 12 children and 8 colours only the first 8
			// are shown.
			if (childList.size() > HomeProgramFragment.COLORS.length)
				childList = childList.subList(0, HomeProgramFragment.COLORS.length);
			mGridView.setAdapter(new GridViewAdapter(TypeSortActivity.this, childList, 4));
		}
	}

	public class GridViewAdapter extends BaseDynamicGridAdapter<TypeListObject.TypeChildren> {

		public GridViewAdapter(Context context, List<TypeListObject.TypeChildren> items, int columnCount) {
			super(context, items, columnCount);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_typeorder, parent, false);
				// The white background is set only on a fresh inflate, since a recycled view
				// already has it.
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
			}
			TypeChildren currentElement = (TypeChildren) getItem(position);
			TextView textView = (TextView) convertView.findViewById(R.id.text);
			TextView icon = (TextView) convertView.findViewById(R.id.icon);
			// Ids not found in TYPES get the last index, so an unknown type takes the final icon
			// and colour; with 10 types it uses index 9.
			int idx = HomeProgramFragment.TYPES.indexOf(currentElement.getId());
			if (idx == -1 || idx >= HomeProgramFragment.TYPES.size())
				idx = HomeProgramFragment.TYPES.size() - 1;

			icon.setText(HomeProgramFragment.ICONS[idx]);
			Icon.applyTypeface(icon);
			icon.setTextColor(Color.parseColor(HomeProgramFragment.COLORS[idx]));
			textView.setText(currentElement.getName());
			return convertView;
		}
	}
}
