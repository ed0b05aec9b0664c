/*
 * Signs a user in, either with an account name and password posted to the server's account/login
 * endpoint, or through QQ authorization whose openid, token and profile are then posted to
 * account/thirdparty_access. Both paths write the returned session into the "homed"
 * SharedPreferences through one shared editor, then call loginJump, which reloads Config from
 * those preferences and closes the screen. Before anything else, onCreate resets those preferences
 * to a logged-out state and sets state 0 on the database row for the current Config.uid. Users
 * saved in the local database supply the default account text and a drop-down of up to three
 * recent accounts, each of which can be deleted after a confirm dialog.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;
import com.melsadex.join.homed.mobile.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private TextView back;// 返回

	private TextView title;// 标题

	private TextView right;

	private EditText account;

	private EditText password;

	private TextView icon_account;// 账号输入框前图标

	private TextView icon_password;// 密码输入框前图标

	private TextView icon_show;// 密码显示图标

	private TextView icon_delete;// 账号删除图标

	private View loginView;

	private Button login;// 登录按钮
	private TextView login_code;// 二维码登录
	private TextView login_qq;// qq登录
	private TextView login_xina;// 新登录
	private TextView login_weixin;// 微信登录

	private TextView login_info;// 登录信息提示

	private TextView icon_history;// 账号历史记录展开图标

	private TextView icon_remember;// 记住密码图标

	/**
	 * Shared by onCreate, login and loginThirdParty. Each of them calls clear() before writing, so
	 * every commit that follows a clear wipes all keys in the "homed" file, not just the ones
	 * written next.
	 */
	SharedPreferences.Editor editor;
	PopupWindow popupWindow;
	SharedPreferences preferences;
	private BaseUiListener bListener;  
	private Tencent mTencent;  
	private String  mAppid;  
	/**
	 * These static fields are filled by BaseUiListener from the QQ callbacks and read by
	 * loginThirdParty, which then overwrites nickname, icon_url and access_token with the server's
	 * values.
	 */
	public static QQAuth mQQAuth;
	private Context context = null;
	public static String nicknameString = null;
	public static String openid = null;
	public static String access_token = null;
	public static String icon_url = null;
	public static int gender;
	public static String TAG = LoginActivity.class.getSimpleName();
	/**
	 * Comes from the "username" intent extra. When that is empty or null, initView falls back to
	 * the last user stored in the database.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		username = this.getIntent().getStringExtra("username");
		context = this.getApplicationContext();
		preferences = getSharedPreferences("homed", Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Removes every key in "homed", including any access_token, so the screen opens logged out
		// with login set to 0.
		editor.clear();
		editor.putInt("login", 0);
		editor.commit();
		
		// Config.uid still holds whatever value it had before this screen opened. That user's row
		// is written back through insertUser with state 0.
		userInfo user=dbHelper.getInstance(LoginActivity.this).getUser(Config.uid);
		if(user!=null){
			user.setState(0);
		dbHelper.getInstance(LoginActivity.this).insertUser(user);
		}
		
		// Reloads Config from the just-cleared preferences; loginJump calls this again with true
		// after a successful sign-in.
		Config.initHomedPreferences(LoginActivity.this, false);
		initView();
	}

	public void initView() {
		back = (TextView) findViewById(R.id.title_back);// 返回
		Icon.applyTypeface(back);

		title = (TextView) findViewById(R.id.title_text);
		title.setText("登录账号");// 标题

		right = (TextView) findViewById(R.id.title_right);
		// The register entry is hidden, but it keeps its click handler so it works if it is shown
		// again.
		right.setVisibility(View.GONE);
		right.setText("注册");
		right.setOnClickListener(listener);

		icon_account = (TextView) findViewById(R.id.icon_account);// 账号输入框前图标
		Icon.applyTypeface(icon_account);

		icon_password = (TextView) findViewById(R.id.icon_passsword);// 密码输入框前图标
		Icon.applyTypeface(icon_password);

		icon_show = (TextView) findViewById(R.id.icon_show);// 密码显示图标
		Icon.applyTypeface(icon_show);
		icon_show.setOnClickListener(listener);

		icon_delete = (TextView) findViewById(R.id.icon_delete);// 账号删除图标
		Icon.applyTypeface(icon_delete);
		icon_delete.setOnClickListener(listener);
		
		loginView = findViewById(R.id.loginView);

		back.setOnClickListener(listener);
		loginView.setOnClickListener(listener);

		icon_history = (TextView) findViewById(R.id.account_history);
		Icon.applyTypeface(icon_history);
		icon_history.setOnClickListener(listener);

		icon_remember = (TextView) findViewById(R.id.remember_pass);
		Icon.applyTypeface(icon_remember);
		icon_remember.setOnClickListener(listener);
		// The remember_pass click handler toggles between white with tag "1" and green with tag
		// "2"; the starting tag comes from the layout.
		icon_remember.setTextColor(Color.WHITE);

		// The history arrow is shown only when at least one saved user exists.
		List<userInfo> list = dbHelper.getInstance(this).getAllUser();

		if (list != null && list.size() > 0)
			icon_history.setVisibility(View.VISIBLE);
		else
			icon_history.setVisibility(View.GONE);

		account = (EditText) findViewById(R.id.input_account);
		password = (EditText) findViewById(R.id.input_password);
		// 账号输入框默认值为数据库里的最后一个用户
		 List<userInfo> list1 = dbHelper.getInstance(LoginActivity.this)
		 .getAllUser();
		 if (list1 != null && list1.size() > 0) {
		 // The last element of getAllUser is treated as the most recent user; showPopView reverses
		 // the same list so it shows newest first.
		 userInfo user = list1.get(list1.size() - 1);
		 if (user != null) {
			 if(TextUtils.isEmpty(username)){
				 username = user.getUsername();
			 }
		 }
		 }
		 account.setText(username);
		 // With the account already filled in, the cursor goes straight to the password field.
		 if (!TextUtils.isEmpty(username)) {
			 password.requestFocus();
		 }
		// The input type is matched to the current glyph: when the glyph equals icon_show, the
		// password is shown in clear text. The click handler flips both the glyph and the input
		// type together.
		if (icon_show.getText().toString()
				.equals(getString(R.string.icon_show))) {
			password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			password.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(listener);

		login_info = (TextView) findViewById(R.id.login_info);

		login_xina = (TextView) findViewById(R.id.login_xina);
		Icon.applyTypeface(login_xina);
		login_qq = (TextView) findViewById(R.id.login_qq);
		Icon.applyTypeface(login_qq);
		login_qq.setOnClickListener(listener);
		login_code = (TextView) findViewById(R.id.login_code);
		Icon.applyTypeface(login_code);
		login_code.setOnClickListener(listener);
		login_weixin = (TextView) findViewById(R.id.login_weixin);
		Icon.applyTypeface(login_weixin);

		account.addTextChangedListener(watcher);
		password.addTextChangedListener(watcher);
		mAppid="YOUR_QQ_APP_ID";//这里添加申请下来的id  
		// One Tencent instance and one BaseUiListener are reused by every QQ login attempt on this
		// screen.
		mTencent = Tencent.createInstance(mAppid, this.getApplicationContext());  
		bListener= new BaseUiListener(); 
		
		// The delete icon shows only while the account field has focus and is not empty; the
		// watcher updates it while the user types.
		account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !TextUtils.isEmpty(account.getText().toString())) {
						icon_delete.setVisibility(View.VISIBLE);
				}else{
					icon_delete.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 登录按钮点击事件
	 * 
	 * @param user
	 *            用户名
	 * @param pass
	 *            用户密码
	 */
	public void login(final String user, final String pass) {
		// The click handler has already rejected an empty account or password before calling this.
		String url = Config.SERVER_ACCESS + "account/login";
		RequestParams params = new RequestParams();
		params.put("deviceno", DeviceUtils.getDeviceId(this));
		params.put("devicetype", "3");
		params.put("accounttype", "2");
		params.put("account", user);
		// The token is read before the clear() below erases it. When no token is stored, the
		// literal string "null" is sent.
		params.put("accesstoken", preferences.getString("access_token", "null"));
		params.put("isforce", "1");
		// Only the getMD5 result of the password goes into the request, and the same value is kept
		// in preferences.
		params.put("pwd", OperationUtils.getMD5(pass));
		// This clear() also wipes the login=0 written by onCreate, so until a success response
		// only the password hash is stored.
		editor.clear();
		editor.putString("password", OperationUtils.getMD5(pass));
		editor.commit();
		JSONApiHelper.callJSONAPI(LoginActivity.this, JSONApiHelper.CallbackType.NoCache,
				url, params, new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						// The button is restored before any parsing because the click handler
						// disabled it while the request was running.
						login.setText("登录");
						login.setBackgroundColor(getResources().getColor(R.color.white));
						login.setEnabled(true);
						// A null response is treated as a network failure: a tip dialog is shown
						// and the inline message is hidden.
						if (content != null) {
							Gson gson = new Gson();
							Logininfo userlogin = gson.fromJson(content,
									Logininfo.class);
							int ret = userlogin.getRet();

							// ret 0 means success. A few known codes get their own inline
							// messages, and every other code falls into the generic
							// wrong-user-or-password text.
							if (ret == 0) {
								// A value of 1 marks a password login; loginThirdParty writes 2
								// instead.
								editor.putInt("login", 1);
								editor.putString("username",
										userlogin.getUser_name());
								editor.putString("nickname",
										userlogin.getNick_name());
								editor.putString("icon_url",
										userlogin.geticon());
								editor.putString("userid",
										userlogin.getUser_id());
								editor.putInt("homeid",
										userlogin.getHome_id());
								editor.putInt("deviceid",
										userlogin.getDevice_id());
								editor.putString("access_token",
										userlogin.getAccess_token());
								editor.putInt("is_super_user",userlogin.getIs_super_user());
								editor.commit();
								// Only pass.length() is stored in the row, not the password
								// itself; for example, "abc123" is stored as 6.
								userInfo user2 = new userInfo(user,
										userlogin.getUser_id(), "",
										"0000-00-00", userlogin.getHome_id()
												+ "", userlogin.geticon(), 3, 1,
										pass.length());
								// 清除该账户已有的记录（替换）
								if (dbHelper
										.getInstance(
												LoginActivity.this
														.getApplicationContext())
										.getUser(userlogin.getUser_id()) != null) {
									dbHelper.getInstance(
											LoginActivity.this
													.getApplicationContext())
											.deleteUser(
													userlogin.getUser_id());
								}

								// Any existing row with this user id was deleted just above, so
								// this insert replaces it instead of adding a second row.
								dbHelper.getInstance(LoginActivity.this)
										.insertUser(user2);
								// Called only after the preferences commit and the database
								// insert, so Config reloads the new session.
								loginJump();

							} else if (ret == 9221) {
								// Shown when the account is reported as signed in on another
								// terminal.
								login_info.setText("您的账号已在其他终端登录，请先退出!");
							} else if (ret == 9021) {
								login_info.setText("请输入密码！");
								password.requestFocus();
							} else if (ret == 9041) {
								login_info.setText("密码输入错误！");
								password.requestFocus();
							} else {
								login_info.setText("用户名或密码错误，请重新输入！");
							}
						} else {
							showTip("无法连接服务器, 请检查网络！");
							login_info.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	/**
	 * One handler serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.loginView:// 隐藏输入法
				OperationUtils.hideKeyboard(LoginActivity.this);// 隐藏输入法
				break;
			case R.id.title_back:
				LoginActivity.this.onBackPressed();
				break;

			case R.id.title_right:
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				// Opens registration with request code 0.
				startActivityForResult(intent, 0);

			case R.id.icon_delete:
				account.setText("");
				password.setText("");
				break;

			case R.id.account_history:// 账号历史下拉框点击事件

				// The arrow points up here; the dismiss override in showPopView sets it back down.
				icon_history.setText(R.string.icon_up);
				showPopView(v);
				break;

			case R.id.icon_show:// 密码显示图标点击事件

				if (icon_show.getText().toString()
						.equals(getString(R.string.icon_show))) {
					// The glyph changes to icon_hide while the text is masked. setSelection puts
					// the cursor back at the end after the input type change.
					icon_show.setText(R.string.icon_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					password.setSelection(password.getText().toString()
							.length());
				} else {
					icon_show.setText(R.string.icon_show);
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password.setSelection(password.getText().toString()
							.length());
				}

				break;
			case R.id.remember_pass:

				// The remembered state exists only in this tag and colour; nothing else in this
				// class reads it.
				if (icon_remember.getTag().equals("1")) {
					icon_remember.setTextColor(getResources().getColor(
							R.color.green));
					icon_remember.setTag("2");
				} else {
					icon_remember.setTextColor(getResources().getColor(
							R.color.white));
					icon_remember.setTag("1");
				}
				break;
			case R.id.login:

				// Checks run in order, so with both fields empty only the account message shows.
				login_info.setVisibility(View.VISIBLE);
				String user = account.getText().toString();
				String pass = password.getText().toString();
				if (TextUtils.isEmpty(user)) {
					login_info.setText("用户名不能为空！");
					account.requestFocus();
					break;
				}
				if (TextUtils.isEmpty(pass)) {
					login_info.setText("密码不能为空！");
					password.requestFocus();
					break;
				}

				// The request is sent first, then the button is disabled and relabelled. This
				// blocks repeat taps until onResponse restores it.
				login(user, pass);
				login.setText("登录中...");
				login.setTextColor(getResources().getColor(Config.currentThemeColorId));
				login.setEnabled(false);
				break;

			case R.id.login_code:
				Intent intent1 =new Intent(LoginActivity.this,QRZbarActivity.class);
				startActivity(intent1);
				break;

			case R.id.login_qq:
				loginQQ();
				break;

			default:
				break;
			}

		}
	};
	/**
	 * A tap while a QQ session is valid only logs out; the next tap starts authorization with the
	 * "all" scope.
	 */
	public void loginQQ(){
        if (!mTencent.isSessionValid()) {  
            mTencent.login(LoginActivity.this, "all", bListener);  	
        }else{
        	System.out.println("mTencent.isSessionValid");
        	mTencent.logout(LoginActivity.this);
        }  
	}
    @Override  
    protected void onResume() {  
        /** 
         * 这里通过检测Session判断是否授权，如果已经授权就logout 
         */  
        if (mTencent.isSessionValid()) {
        	// Any valid QQ session is ended each time the screen resumes.
        	mTencent.logout(context);
		
		}
        super.onResume();  
    }  
    
   /**
    * Handles the first stage of QQ authorization: it reads openid and access_token, then requests
    * the profile with the SDK token. A successful profile read triggers loginThirdParty. If
    * reading the tokens throws a JSONException, it is only printed and the profile request still
    * goes out.
    */
   private class BaseUiListener implements IUiListener {  
	        public void onComplete(Object response) {
	            try {  
					openid = ((JSONObject)response).getString("openid");
					access_token = ((JSONObject)response).getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				QQToken qqToken = mTencent.getQQToken();
				UserInfo info = new UserInfo(getApplicationContext(), qqToken);
				info.getUserInfo(new IUiListener() {
					
					@Override
					public void onError(UiError arg0) {
						
						Log.e(TAG, "-111113:"+arg0);
					}
					
					@Override
					public void onComplete(Object response) {
						try {
							
							nicknameString= ((JSONObject)response).getString("nickname");
							icon_url= ((JSONObject)response).getString("figureurl_qq_2");
							// A gender of "女" maps to 2; anything else, such as "男", maps to 1.
							if (((JSONObject)response).getString("gender").equals("女"))
							{
								gender=2;
							}
							else
							{
								gender=1;
							}
							// Reached only when nickname, figureurl_qq_2 and gender are all
							// present, because a missing key throws before this line.
							loginThirdParty();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// The raw profile response is logged whether or not parsing succeeded.
						Log.e(TAG, "-----111---"+response.toString());
					}  
					
					@Override
					public void onCancel() {
						Log.e(TAG, "--------------111112");
					}
				});
	        }  
	          
	        /**
	         * Authorization errors and cancellation are ignored, so the screen stays as it is.
	         */
	        public void onError(UiError e) {  
	            
	        }
			
	        public void onCancel() {  
	             
	        }  

	    } 
	   
	   /**
	    * Sends the static QQ fields, so it relies on BaseUiListener having filled them first.
	    */
	   public void loginThirdParty(){
			
			String url = Config.SERVER_ACCESS + "account/thirdparty_access";
			RequestParams params = new RequestParams();
			params.put("deviceno", DeviceUtils.getDeviceId(this));
			params.put("devicetype", "3");
			params.put("openid", openid);
			params.put("accesstoken", access_token);
			params.put("gender", String.valueOf(gender));
			params.put("nickname", nicknameString);
			params.put("iconurl", icon_url);
			System.out.println("loginThirdParty   request");
			JSONApiHelper
					.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
						
						@Override
						public void onResponse(String content) {
							try {
								// A null response does nothing here, unlike the password path,
								// which shows a tip.
								if (content != null) {
									Log.i(TAG, "loginThirdParty response received");
									JSONObject jsonObject = new JSONObject(content);
									int ret = jsonObject.getInt("ret");
									if (ret == 0) {
										String user = jsonObject.getString("user_name");
										nicknameString  = jsonObject.getString("nick_name");
										// The server's icon_url is an object keyed by size, and
										// the 140x140 entry is used. When it is missing or JSON
										// null, a fixed default image URL is used instead.
										if(jsonObject.has("icon_url")&&!jsonObject.isNull("icon_url"))
										{
											icon_url = jsonObject.getJSONObject("icon_url").getString("140x140");
										}
										else
										{
											icon_url = "http://apps.portal.example/sys_img/role/user0.jpg";
										}
										access_token = jsonObject.getString("access_token");
										System.out.println("nickname:  "+nicknameString);										
										int userid = jsonObject.getInt("user_id");
										int homeid = jsonObject.getInt("home_id");
										int deviceid = jsonObject.getInt("device_id");
										
										// Clears every key, including the password hash from any
										// earlier password attempt, before writing a session
										// marked with login 2 and is_super_user 0.
										editor.clear();
										editor.putInt("login", 2);
										editor.putString("username", user);
										editor.putString("nickname", nicknameString);
										editor.putString("icon_url", icon_url);
										editor.putString("access_token", access_token);
										editor.putString("userid", userid + "");
										editor.putInt("homeid", homeid);
										editor.putInt("deviceid", deviceid);
										editor.putInt("is_super_user", 0);
										editor.commit();
										// This field is not read anywhere in this class.
										out = false;

										loginJump();
									}else if(ret == 9226){
										showTip("该账号未绑定homed账号，请先绑定！");
									}  else {
										showTip("登录失败！");
									}
								}
							} catch (JSONException e) {
								// Malformed or incomplete JSON gives the same failure tip as an
								// unknown ret code.
								e.printStackTrace();
								showTip("登录失败！");
							}
						}
					});
		}

	Boolean out;

	/**
	 * Returns without showing anything when no users are saved.
	 */
	void showPopView(View v) {
		if (dbHelper.getInstance(this).getAllUser() == null
				|| dbHelper.getInstance(this).getAllUser().size() == 0) {
			return;
		}
		View popupview = LayoutInflater.from(this).inflate(
				R.layout.page_vod, null, false);
		// The anonymous subclass resets the arrow on every way the popup can close, whether by row
		// tap, delete or outside touch.
		popupWindow = new PopupWindow(popupview, Config.screenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT) {
			public void dismiss() {
				icon_history.setText(R.string.icon_down);
				super.dismiss();
			}
		};
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Outside-touch dismissal on PopupWindow depends on a background drawable being set.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		ListView history = (ListView) popupview.findViewById(R.id.list);
		List<userInfo> list = dbHelper.getInstance(this).getAllUser();
		// Newest first, then trimmed to three: with five saved users, the list shows the last
		// three saved, with the latest on top.
		Collections.reverse(list);
		if (list.size() >= 3) {
			list = list.subList(0, 3);
		}
		HistoryAdapter adapter = new HistoryAdapter(list);
		history.setAdapter(adapter);
		popupWindow.showAsDropDown(v, 0, 0);

	}

	/**
	 * Backs the history list; each row can either fill the account field or delete that saved
	 * user.
	 */
	class HistoryAdapter extends BaseAdapter {

		private List<userInfo> users;

		public HistoryAdapter(List<userInfo> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(LoginActivity.this).inflate(
					R.layout.list_item_accounthistory, parent, false);
			RoundImageView img = (RoundImageView) view
					.findViewById(R.id.account_icon);
			TextView username = (TextView) view
					.findViewById(R.id.account_username);
			TextView delete = (TextView) view.findViewById(R.id.icon_delete);
			Icon.applyTypeface(delete);
			final userInfo info = users.get(position);
			// The avatar is loaded only when the stored URL is non-empty; otherwise the layout's
			// default image stays.
			if (!TextUtils.isEmpty(info.getIconURL())) {
				SharedImageFetcher.getSharedFetcher(LoginActivity.this)
						.loadImage(info.getIconURL(), img);
			}
			username.setText(info.getUsername());
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is closed first so the confirm dialog is not shown beneath it.
					if (popupWindow != null	&& popupWindow.isShowing()) {
						popupWindow.dismiss();
					}

					MessageDialog dialog = MessageDialog.getInstance(100);
					dialog.show(getSupportFragmentManager(), "clearonehistory");
					// Forces the show transaction to run now, so the dialog is attached before
					// setText and setVisible are called on it.
					getSupportFragmentManager().executePendingTransactions();
					dialog.setText("你确定删除homed账号" + info.getUsername() + "？", "取消", "",
							"删除");
					dialog.setVisible(View.VISIBLE, View.VISIBLE, View.GONE,
							View.VISIBLE);
					dialog.setDialogClickListener(new DialogClickListener() {
						@Override
						public void onMessageDialogClick(int id) {
							switch (id) {
							// Only the delete id acts; every other id leaves the saved user in
							// place.
							case 104:// 删除按钮
								dbHelper.getInstance(LoginActivity.this)
										.deleteUser(info.getUserid());
								List<userInfo> list = dbHelper.getInstance(
										LoginActivity.this).getAllUser();
								// The arrow's visibility is recomputed so it disappears once the
								// last saved user is removed.
								if (list != null && list.size() > 0)
									icon_history.setVisibility(View.VISIBLE);
								else
									icon_history.setVisibility(View.GONE);
								break;
							}
						}
						@Override
						public void onShareToFamilyDialogClick(int[] members) {
							
						}
					});
				}
			});
			// Tapping a row fills in only the account and moves focus to the password; the
			// password field is left unchanged.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindow != null	&& popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					account.setText(info.getUsername());
					password.requestFocus();
				}
			});
			return view;
		}
	}
	
	/**
	 * Both login paths call this after committing the session. It reloads Config from the new
	 * preferences, then leaves the screen.
	 */
	public void loginJump() {
		Config.initHomedPreferences(LoginActivity.this, true);
		onBackPressed();
	}

	public void showTip(String content) {
		// Dialog id 105 shows the message on its own; each call creates a new dialog.
		MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");

	}

	/**
	 * Attached to both the account and password fields.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing into either field clears the previous error text.
			if (!TextUtils.isEmpty(s.toString())) {
				login_info.setText("");
			}
			// The delete icon changes only while the account field has focus, so edits in the
			// password field leave it as it is.
			if (account.hasFocus() && !TextUtils.isEmpty(account.getText().toString())){
				icon_delete.setVisibility(View.VISIBLE);
			}else if(account.hasFocus() && TextUtils.isEmpty(account.getText().toString())){
				icon_delete.setVisibility(View.GONE);
			}
			
		}
	};

}
