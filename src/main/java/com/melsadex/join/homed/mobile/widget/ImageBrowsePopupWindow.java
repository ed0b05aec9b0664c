package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.database.dbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen browser of image files, paged from the given position. Tapping an image closes it.
 * In mode 1 it offers deleting the current image from the database's table_image, and then tells
 * its updateListener.
 */
public class ImageBrowsePopupWindow extends PopupWindow {
	private final Activity activity;
	private final List<String> paths;
	private final ViewPager pager;
	private final TextView indexView;
	private updateListener listener;

	public interface updateListener {
		void update();
	}

	public ImageBrowsePopupWindow(Activity ctx, List<String> imagePaths, int position, int mode) {
		super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		activity = ctx;
		paths = new ArrayList<String>(imagePaths);
		FrameLayout content = new FrameLayout(ctx);
		pager = new ViewPager(ctx);
		content.addView(pager);
		indexView = new TextView(ctx);
		indexView.setTextColor(Color.WHITE);
		indexView.setPadding(24, 24, 24, 24);
		content.addView(indexView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
		if (mode == 1) {
			Button delete = new Button(ctx);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCurrent();
				}
			});
			content.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(activity);
				image.setImageBitmap(decode(paths.get(position)));
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		pager.setCurrentItem(position);
		showIndex();
		setContentView(content);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.BLACK));
	}

	public void setListener(updateListener listener) {
		this.listener = listener;
	}

	private void showIndex() {
		indexView.setText((pager.getCurrentItem() + 1) + "/" + paths.size());
	}

	private void deleteCurrent() {
		if (paths.isEmpty())
			return;
		dbHelper.getInstance(activity).deleteImage(paths.remove(pager.getCurrentItem()));
		pager.getAdapter().notifyDataSetChanged();
		showIndex();
		if (listener != null)
			listener.update();
		if (paths.isEmpty())
			dismiss();
	}

	/** The file decoded at a power-of-two scale no larger than the screen. */
	private Bitmap decode(String path) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / sample > dm.widthPixels || options.outHeight / sample > dm.heightPixels)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
