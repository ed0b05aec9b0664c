/*
 * Registration screen. The user enters a username and password, can clear both or toggle the
 * password's visibility, and must switch the agreement icon on before registering. A register
 * click checks for empty fields and agreement, then asks the server whether the name is unique.
 * Only on ret 0 does it send the register request with the MD5 of the password. On success a
 * dialog appears, whose button returns the username to the caller with RESULT_OK; back or the
 * title arrow returns RESULT_CANCELED.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	public static String TAG = RegisterActivity.class.getSimpleName();

	private View view;
	private TextView back, title, icon_delete, icon_show, icon_agree;
	private Button register;
	private EditText account,password;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	void initView(){
		back = (TextView)findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(listener);
		title = (TextView)findViewById(R.id.title_text);
		title.setText("注册");
		icon_delete = (TextView)findViewById(R.id.register_clear);
		Icon.applyTypeface(icon_delete);
		icon_delete.setOnClickListener(listener);
		icon_show = (TextView)findViewById(R.id.register_show);
		Icon.applyTypeface(icon_show);
		icon_show.setOnClickListener(listener);
		icon_agree = (TextView)findViewById(R.id.register_agree);
		Icon.applyTypeface(icon_agree);
		icon_agree.setOnClickListener(listener);
		// White is the not-agreed look; the click handler pairs it with tag "1" and switches to
		// green with tag "2".
		icon_agree.setTextColor(Color.WHITE);
		account = (EditText)findViewById(R.id.register_username);
		password = (EditText)findViewById(R.id.register_password);
		register = (Button)findViewById(R.id.register);
		register.setOnClickListener(listener);
		// Both icons start hidden; the watchers below show them once there is text.
		icon_delete.setVisibility(View.GONE);
		icon_show.setVisibility(View.GONE);
		view = findViewById(R.id.registerView);
		view.setOnClickListener(listener);
		
		account.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					icon_delete.setVisibility(View.GONE);
					icon_show.setVisibility(View.GONE);
					// Emptying the username also empties the password, which runs the password
					// watcher and hides the show icon again.
					password.setText("");
				}else{
					icon_delete.setVisibility(View.VISIBLE);
				}
			}			
		});
		
		password.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					icon_show.setVisibility(View.GONE);
				}else{
					icon_show.setVisibility(View.VISIBLE);
				}
			}
			
		});
	}

	View.OnClickListener listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.registerView:
				OperationUtils.hideKeyboard(RegisterActivity.this);
				break;
			case R.id.register_clear:
				// Clearing the account runs its watcher, which hides both icons.
				account.setText("");
				password.setText("");
				break;
			case R.id.register_show:
				// The icon's text holds the state: with the show glyph, the click masks the
				// password and swaps to the hide glyph; otherwise it makes the password visible
				// and swaps back.
				if (icon_show.getText().toString().equals(getString(R.string.icon_show))) {
					icon_show.setText(R.string.icon_hide);
					password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// Changing the input type can move the cursor, so it is put back at the end of
					// the text.
					password.setSelection(password.getText().toString().length());
				}else{
					icon_show.setText(R.string.icon_show);
					password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					password.setSelection(password.getText().toString().length());
				}
				break;
			case R.id.register_agree:
				if(icon_agree.getTag().equals("1")){
					icon_agree.setTextColor(RegisterActivity.this.getResources().getColor(R.color.green));
					icon_agree.setTag("2");
				}else{
					icon_agree.setTextColor(RegisterActivity.this.getResources().getColor(R.color.white));
					icon_agree.setTag("1");
				}
				break;
			case R.id.register:
				String username = account.getText().toString();
				String pwd = password.getText().toString();
				if(TextUtils.isEmpty(username)||TextUtils.isEmpty(pwd)){
					showTip("用户名和密码不能为空，请重新输入！");
				}else{
					// Tag "1" means the agreement icon is off, so registration stops here until it
					// is toggled to "2".
					if(icon_agree.getTag().equals("1")){
						showTip("同意注册协议才能完成注册！");
					}else{
						checkUsername(username, pwd);
					}
				}
				break;
			case R.id.title_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};
	
	void checkUsername(String account, String password){
    	String url = Config.SERVER_ACCESS + "account/user/name_is_uniqueness?accesstoken=" + Config.access_token 
				+ "&username="+Uri.encode(account);
    	JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, 
				new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(content);
					int ret = jsonObject.getInt("ret");
					if(ret !=0 ){//用户名重复
						showTip("用户名已被使用，请重新输入！");
						RegisterActivity.this.account.requestFocus();
					}else{
						register(account, password);//用户名验证通过注册
					}
				} catch (JSONException e) {
					// A reply that does not parse is only logged; no tip is shown and nothing is
					// registered.
					e.printStackTrace();
				}
			}
    	});
    }
    
    void register(final String account, String password){
    	// The server gets the MD5 of the password rather than its text, with a fixed iconid of 1
    	// and no access token.
    	String url = Config.SERVER_ACCESS + "account/user/register?username=" + Uri.encode(account) + "&iconid=1&pwd=" + OperationUtils.getMD5(password);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, 
    			new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				try {
					Log.i(TAG, content);
					JSONObject jsonObject = new JSONObject(content);
					int ret = jsonObject.getInt("ret");
					if(ret != 0){
						// The server's ret_msg is appended so the tip shows its reason.
						showTip("注册失败！"+jsonObject.getString("ret_msg"));
						RegisterActivity.this.account.requestFocus();
					}else{
						MessageDialog dialog = MessageDialog.getInstance(100, content);
						dialog.show(getSupportFragmentManager(), "tipDialog");
						// show() only queues the fragment transaction; running it now adds the
						// dialog before setText and setVisible are called on it.
						getSupportFragmentManager().executePendingTransactions();
						dialog.setText("注册成功", "", "确定", "");
						dialog.setVisible(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
						dialog.setDialogClickListener(new DialogClickListener() {

							@Override
							public void onShareToFamilyDialogClick(int[] positions) {

							}

							@Override
							public void onMessageDialogClick(int id) {
								// Only id 103 returns to the caller; other ids do nothing here.
								if (id == 103) {
									// The intent only carries the username back as result data;
									// finish() hands it to the activity that started this one for
									// a result.
									Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
									intent.putExtra("username", account);
									setResult(RESULT_OK, intent);
									finish();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
     * Every tip uses dialog id 105 and the same fragment tag as the success dialog.
     */
    public void showTip(String content) {
    	MessageDialog dialog = MessageDialog.getInstance(105, content);
		dialog.show(getSupportFragmentManager(), "tipDialog");
    }
    
	@Override
	public void onBackPressed() {
		// Setting the result before super.onBackPressed() makes the caller see a cancel; the title
		// arrow also goes through here.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

}
