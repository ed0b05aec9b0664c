/*
 * Shows a full-width popup with one text box for writing a comment, or for replying to one, on a
 * video, and posts the text to the server. The constructor builds and configures the whole window,
 * so the caller only adds an optional CommentListener and shows it. Pressing the keyboard's action
 * key sends the text through writeComments when the user is logged in. The listener then hears
 * onSuccess or onBack(null) from the server reply, or onBack with the unsent text when a touch
 * dismisses the popup.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow {
	private View mCommentView;
	private FragmentActivity mContext;
	private EditText input;
	private TextView icon;
	private Handler mHandler;
	/**
	 * Optional, and may stay null; every callback path checks it before calling, and the success
	 * path only dismisses the popup when a listener is set.
	 */
	private CommentListener mListener;
	
	public void setCommentListener(CommentListener l){
		this.mListener = l;
	}

	/**
	 * A non-empty username means a reply: id is then the target comment id. Otherwise id only
	 * fills the hint as the next comment's ordinal.
	 */
	public CommentPopupWindow(final FragmentActivity context,
			final String video_id, final String username, final String id) {
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCommentView = inflater.inflate(R.layout.write_comment, null);
		mCommentView.setVisibility(View.VISIBLE);
		icon = (TextView) mCommentView.findViewById(R.id.input_icon);
		input = (EditText) mCommentView.findViewById(R.id.input_comment);
		Icon.applyTypeface(icon);
		if (!TextUtils.isEmpty(username)) {
			input.setHint("回复  "+username+" : ");
		} else {
			input.setHint("发表第" + id + "条评论");
		}
		// 设置弹窗的View
		this.setContentView(mCommentView);
		// 设置弹窗的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹窗的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹窗可获取焦点
		this.setFocusable(true);
		// 设置弹窗的动画和背景
		this.setAnimationStyle(R.style.AnimBottom);
		// An alpha of zero makes the drawable fully transparent, so only the inflated layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		// ADJUST_RESIZE lets the window shrink to fit above the soft keyboard instead of being
		// covered by it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 弹窗触边自动隐藏
		mCommentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the content view closes a showing popup; non-empty typed text is
				// handed to onBack so it is not silently lost.
				if (isShowing()) {
					String s = input.getText().toString();
					dismiss();
					if(mListener != null &&!TextUtils.isEmpty(s)){
						mListener.onBack(s);
					}
				}
				// Returning false leaves the touch unconsumed for the child views.
				return false;
			}
		});

		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any non-zero login flag is treated as logged in.
				if(Config.islogin!=0){
					String content = input.getText().toString();
					if (TextUtils.isEmpty(username)) {
						// An empty comment id makes writeComments leave commentid out of the
						// request, so the post is a new top-level comment.
						writeComments(video_id, content, "");
					} else {
						writeComments(video_id, content, id);
					}
					// Cleared right after the asynchronous request starts, so the box empties even
					// if sending later fails or the text was empty.
					input.setText(null);
				}else{
					MessageDialog dialog = MessageDialog.getInstance(105,"登录才能评论，请先登录！");
					dialog.show(context.getSupportFragmentManager(),"tipDialog");
				}
				// Returning true consumes the action, so the keyboard does not run its default
				// action on top of the send.
				return true;
			}
		});
		mHandler = new Handler();
		Runnable r = new Runnable(){
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				
			}};
		// Runs 200 ms after construction, after a popup shown right away is on screen;
		// toggleSoftInput flips the keyboard's current state rather than forcing it open.
		mHandler.postDelayed(r, 200);
	}

	void writeComments(String video_id, String content , String comment_id) {
		// Empty text stops here with a toast, and no request is sent.
		if(content == null || content.equals("")){
			Toast.makeText(mContext, "评论内容不能为空", 500).show();
			return;
		}
		String posturl = Config.SERVER_SLAVE + "score/comment";
		JSONObject para = new JSONObject();
		AsyncHttpClient mClient = new AsyncHttpClient();
		HttpEntity entity = null;
		try {
			para.put("accesstoken", Config.access_token);
			para.put("id", video_id);
			para.put("comment", content);
			para.put("commentsource", "3");
			// commentid is only sent for replies; for example, a comment id of "17" makes the body
			// carry "commentid":"17".
			if(!TextUtils.isEmpty(comment_id)){
				para.put("commentid", comment_id);
			}
			entity = new StringEntity(para.toString(), "UTF-8");
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		System.out.println("in thread id:" + Thread.currentThread().getId());
		mClient.post(mContext, posturl, entity, "text/html", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (content != null) {
						try {
							System.out.println("in thread id:"
									+ Thread.currentThread().getId());
							Log.d("CommentPopupWindow", content);
							JSONObject json = new JSONObject(content);
							int ret = json.getInt("ret");
							
							// Only ret 0 counts as success; any other ret, an unparseable body or
							// a null body all take the failure path with onBack(null) and a toast.
							if (ret == 0) {
								System.out.println("write comments succeed ");
								if(mListener != null){
									dismiss();
									mListener.onSuccess();
								}
							} else {
								if(mListener != null){
									dismiss();
									mListener.onBack(null);
								}
								Toast.makeText(mContext, "评论失败", 500).show();
							}
						} catch (JSONException e) {
							if(mListener != null){
								dismiss();
								mListener.onBack(null);
							}
							Toast.makeText(mContext, "评论失败", 500).show();
							e.printStackTrace();
						}
					}else{
						if(mListener != null){
							dismiss();
							mListener.onBack(null);
						}
						Toast.makeText(mContext, "评论失败", 500).show();
					}
					super.onSuccess(content);
				}
			});
	}
	
	/**
	 * Callbacks from the popup: onSuccess after the server accepts a comment, and onBack with the
	 * unsent text or with null after a failure.
	 */
	public interface CommentListener{
		void onSuccess();
		void onBack(String s);
	}
}
