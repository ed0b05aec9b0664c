/*
 * Shows a feedback form that reports the OS release and client version, takes text and an optional
 * mail address, and posts them as JSON to the server's suggestion endpoint. Picked images live in
 * the database's table_image, and GridAdapter reads them through dbHelper and shows them with a
 * trailing add cell that opens AlbumActivity. onResume reloads them after the user returns. Typed
 * text is mirrored into the static content field so it outlives this fragment instance. Leaving by
 * the title back button, or getting a parsed server reply, clears both the text and the image
 * table.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.ImageBrowsePopupWindow;
import com.melsadex.join.homed.mobile.widget.autoscale.AutofitTextView;
import com.melsadex.join.homed.photo.AlbumActivity;
import com.melsadex.join.homed.photo.ImageItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackFragment extends BaseFragment {

	public static String TAG = FeedBackFragment.class.getSimpleName();
	private TextView back;
	private TextView title;
	/**
	 * Built once in initView and sent under the "terminal" key by submit, so initView must have
	 * run before any submit.
	 */
	JSONObject jsonObject;
	private TextView system;
	private AutofitTextView version;
	private EditText input;
	private EditText mail;
	private TextView count;
	/**
	 * Static, so it outlives this instance: initView restores it into the input, the watcher
	 * rewrites it on every edit, and the back button resets it to empty.
	 */
	public static String content;//临时保存输入的内容
	private Button submit;
	private GridView noScrollgridview;
	private GridAdapter mAdapter;
	public static Bitmap bitmap;
	/**
	 * Kept so the image browser popup can be anchored at the bottom of this page.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_feedback, container, false);
		initView(root);
		rootView = root;
		return root;
	}

	private void initView(final View layout) {
		back = (TextView) layout.findViewById(R.id.title_back);
		title = (TextView) layout.findViewById(R.id.title_text);
		Icon.applyTypeface(back);		
		title.setText("意见反馈");
		system = (TextView) layout.findViewById(R.id.system);
		version = (AutofitTextView) layout.findViewById(R.id.apk_version);
		input = (EditText) layout.findViewById(R.id.input_feedback);
		mail = (EditText) layout.findViewById(R.id.input_mail);
		count = (TextView) layout.findViewById(R.id.input_count);
		submit = (Button) layout.findViewById(R.id.submit);

		system.setText("系统： " + android.os.Build.VERSION.RELEASE);
		try {
			// If the package lookup fails, the label keeps whatever the layout gave it and the
			// error is only printed.
			version.setText("客户端版本：" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// Built once here rather than in each submit, because the OS release and model come
			// from Build and do not change while the app runs.
			jsonObject = new JSONObject();
			jsonObject.put("devicetype", 3);
			jsonObject.put("osversion", String.valueOf(android.os.Build.VERSION.RELEASE));
			jsonObject.put("model", android.os.Build.MODEL);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		noScrollgridview = (GridView) layout.findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// Images picked on an earlier visit show up at once, because the table is only cleared on
		// the back button or after a reply.
		List<ImageItem> selectItems = dbHelper.getInstance(getActivity()).getAllImage();
		mAdapter = new GridAdapter(getActivity(),selectItems);
		
		noScrollgridview.setAdapter(mAdapter);
		if(!TextUtils.isEmpty(content)){
			input.setText(content);
		}
		back.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Leaving through this button discards the draft text and all picked images.
				content = "";
				dbHelper.getInstance(getActivity()).clear("table_image");
				getActivity().onBackPressed();
			}
		});

		// Starts at 0/200 in two colours; the watcher below rewrites it with the real length.
		count.setText(Html.fromHtml("<font  size='2' color='#8C593A'>0</font><font  size='2' color='#666666'>/200</font>"));
		// Tapping empty space in the page hides the soft keyboard.
		layout.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				OperationUtils.hideKeyboard(getActivity());
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});

		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The counter uses the full text length, so typing "hello" shows 5/200. Clearing
				// the input after a reply also runs this, which resets the draft and the counter
				// to 0.
				String content = s.toString();
				FeedBackFragment.content = s.toString();
				String countContent = ("<font  size='2' color='#8C593A'>" + content.length() + "</font><font  size='2' color='#666666'>/200</font>");
				FeedBackFragment.this.count.setText(Html.fromHtml(countContent));			
			}
		});
	}
	/**
	 * Reloads the grid from the database when returning, for example from AlbumActivity.
	 */
	public void onResume() {
		mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImage());
		super.onResume();
	}

	/**
	 * Login is checked before content, so a logged-out user with empty text sees the login tip.
	 * The body holds the access token, text, terminal JSON, app version and, only if filled in,
	 * the mail address. It is encoded as UTF-8 and posted with a text/html content type.
	 */
	void submit() {
		String content = input.getText().toString();
		if(Config.islogin==0){
			showTip("登录后才能使用此功能，请先登录！");
		}else if(TextUtils.isEmpty(content)){
			showTip("意见内容不能为空，请重新输入！");
			input.requestFocus();
		}else{
			String updateUrl = Config.SERVER_ACCESS + "system/suggestion/suggest";
			JSONObject para = new JSONObject();
			AsyncHttpClient mClient = new AsyncHttpClient();
			HttpEntity s = null;
			try {
				para.put("accesstoken", Config.access_token);
				para.put("content", content);
				para.put("terminal", jsonObject);
				try {
					// If this lookup fails, the appversion key is left out of the body.
					para.put("appversion", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
				if(!TextUtils.isEmpty(mail.getText().toString())){
					para.put("mail", mail.getText().toString());
				}
				s = new StringEntity(para.toString(), "UTF-8");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			mClient.post(getActivity(), updateUrl, s, "text/html",
					new AsyncHttpResponseHandler() {
						// Any reply that parses and has ret clears the picked images, both inputs
						// and the grid, whether it reports success or failure. A reply that is not
						// JSON or lacks ret skips that reset and keeps everything.
						public void onSuccess(String content) {
							try {
								Log.d(TAG, content);
								JSONObject jsonObject = new JSONObject(content);
								final int ret = jsonObject.getInt("ret");
								if (ret == 0) {
									showTip("反馈成功，您的意见我们将尽快处理！");
									content="";
								} else {
									showTip("反馈失败！");
								}
								dbHelper.getInstance(getActivity()).clear("table_image");
								input.setText("");
								mail.setText("");
								mAdapter.setData(new ArrayList<ImageItem>());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							super.onSuccess(content);
						}
					});		
		}
	}

	/**
	 * Shows the picked images plus one add cell, capped at 10 cells. For example, 0 images give 1
	 * cell, 3 give 4, and 9 or more give 10. urilist keeps the image paths in the same order for
	 * the browser popup.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<ImageItem> imagelists = new ArrayList<ImageItem>();
		private List<String> urilist = new ArrayList<String>();
		private boolean shape;

		public GridAdapter(Context context,List<ImageItem> imagelists) {
			inflater = LayoutInflater.from(context);
			this.imagelists = imagelists;
			urilist.clear();
			for(ImageItem item:this.imagelists){
				urilist.add(item.getImagePath());
			}
		}
		public int getCount() {
			int count = 0;
			if(imagelists!=null && imagelists.size()>0){
				count = imagelists.size();
			}
			return (count + 1) >= 10 ? 10 : (count + 1);
		}
		
		/**
		 * Replaces the list, rebuilds the path list from it and redraws. The list must not be
		 * null, since it is iterated here.
		 */
		public void setData(List<ImageItem> imagelists){
			this.imagelists = imagelists;
			urilist.clear();
			for(ImageItem item:imagelists){
				urilist.add(item.getImagePath());
			}
			notifyDataSetChanged();
		}

		/**
		 * The grid does not use items or ids; clicks are wired per view in getView.
		 */
		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The add cell is the one at the database's current image count, not at the list size.
			// At position AlbumActivity.MAX it is hidden, so a full selection shows no add button.
			if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.addimage));
				if (position == AlbumActivity.MAX) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				Bitmap bmp = imagelists.get(position).getBitmap();
				holder.image.setImageBitmap(bmp);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// The same test as in getView decides whether a tap opens the album picker or
					// the browser popup at this image.
					if (position == dbHelper.getInstance(getActivity()).getImageCount()) {
						Intent intent = new Intent(getActivity(), AlbumActivity.class);
						startActivity(intent);
					}else{
						ImageBrowsePopupWindow pop=new ImageBrowsePopupWindow(getActivity(), urilist, position,1);
						pop.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						// The popup can change the stored images, so the grid reloads from the
						// database when the popup reports an update.
						pop.setListener(new ImageBrowsePopupWindow.updateListener() {							
							@Override
							public void update() {
								mAdapter.setData(dbHelper.getInstance(getActivity()).getAllImage());								
							}
						});
					}
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}

	}

}
