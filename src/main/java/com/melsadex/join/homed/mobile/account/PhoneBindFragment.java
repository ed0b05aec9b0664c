/*
 * Binds or unbinds a phone number on the user's account, based on the "bind" and "number"
 * arguments that createFragment stores. initView picks the mode. With bind true, the number is
 * shown locked and the main button calls cancel_bind. Otherwise the user types a number and the
 * main button calls bind_account. Text watchers control the buttons: a valid mobile number enables
 * the code button, and a four-character code enables the main button. A successful get_verify_code
 * reply starts a 120-second countdown on the code button, which is cancelled when the view is
 * destroyed.
 */
package com.melsadex.join.homed.mobile.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.helper.OperationUtils;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindFragment extends BaseFragment{
	public static String TAG = PhoneBindFragment.class.getSimpleName();

	private View view;
	private TimeCount timeCount;
	private TextView back, title;
	private EditText phonenumber, verifycode;
	private Button send, bind;
	/**
	 * When true, initView locks the number field and a click on bind runs unbindAccount; when
	 * false, the click runs bindAccount.
	 */
	private Boolean bindphone=false;				//false 解除绑定， true 绑定
	private String number = null;
	
	/**
	 * Arguments go through a Bundle so onCreateView can read them back, including after the system
	 * recreates the fragment.
	 */
	public static PhoneBindFragment createFragment(Boolean bind, String number){
		PhoneBindFragment fragment = new PhoneBindFragment();
		Bundle args = new Bundle();
		args.putBoolean("bind", bind);
		args.putString("number", number);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bindphone = getArguments().getBoolean("bind");
		number = getArguments().getString("number");
		View v = inflater.inflate(R.layout.fragment_phonebind, container,
				false);
		initView(v);
		return v;
	}
	
	public void initView(View v) {
		view = v.findViewById(R.id.phonebindView);
		back = (TextView) v.findViewById(R.id.title_back);
		title = (TextView) v.findViewById(R.id.title_text);
		phonenumber = (EditText)v.findViewById(R.id.phonenumber);
		verifycode = (EditText)v.findViewById(R.id.verifycode);
		send = (Button)v.findViewById(R.id.send);
		bind = (Button)v.findViewById(R.id.bind);
		
		Icon.applyTypeface(back);
		title.setText("绑定手机号码");
		
		// Listeners are set before bindView or unbindView runs because setOnClickListener makes a
		// view clickable again; in this order the setClickable(false) calls that follow stay in
		// effect.
		view.setOnClickListener(listener);
		back.setOnClickListener(listener);
		send.setOnClickListener(listener);
		bind.setOnClickListener(listener);
		if(bindphone){
			bindView();
		}else{
			unbindView();
		}
		// The watchers are attached after bindView has filled in the number, so that setText does
		// not run the phone watcher and send keeps the theme colour bindView gave it.
		initViewControl();
	}
	
	public void bindView(){
		phonenumber.setText(number);
		phonenumber.setEnabled(false);
		bind.setText("取消绑定");
		send.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
		send.setTextColor(getResources().getColor(R.color.black));
		bind.setClickable(false);
	}
	
	public void unbindView(){
		phonenumber.setEnabled(true);
		phonenumber.setHint("手机号码");
		bind.setText("确认绑定");
		bind.setClickable(false);
		send.setClickable(false);
	}
	
	Button.OnClickListener listener = new Button.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.title_back:
				getActivity().onBackPressed();
				break;
			case R.id.phonebindView:
				OperationUtils.hideKeyboard(getActivity());
				break;
			case R.id.send:
				getVerifyCode();
				break;
			case R.id.bind:
				// One button does both jobs; the mode read from the arguments decides which
				// request is sent.
				if(bindphone){
					unbindAccount();
				}else{
					bindAccount();
				}
				break;
			default:
				break;
			}
		}
	};
	
	void initViewControl(){
		phonenumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void afterTextChanged(Editable s) {
				// For example, "13812345678" passes and turns send to the theme colour; deleting
				// one digit fails the pattern, greys the button and blocks clicks.
				if(isMobileNo(s.toString())){
					send.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));  
					send.setTextColor(getActivity().getResources().getColor(R.color.black));
					send.setClickable(true);
				}else{
					send.setBackgroundColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_color_unfocus));
					send.setTextColor(getActivity().getResources().getColor(R.color.phonebind_verify_button_textcolor));
					send.setClickable(false);
				}
			}
		});
		
		verifycode.addTextChangedListener(new TextWatcher() {
			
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
				// Only exactly four characters enable binding: "123" and "12345" leave the button
				// white and unclickable, while "1234" enables it.
				if(s.toString().length() == 4){
					bind.setBackgroundColor(getActivity().getResources().getColor(Config.currentThemeColorId));
					bind.setClickable(true);
				}else{
					bind.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
					bind.setClickable(false);
				}
			}
		});
		
		// 120000 ms in total, ticking every 1000 ms, so the countdown lasts two minutes; only a
		// successful code request starts it.
		timeCount = new TimeCount(120000, 1000);
	}

	@Override
	public void onDestroyView() {
		// Stops pending ticks from touching send after the view is gone.
		timeCount.cancel();
		super.onDestroyView();
	}
	
	// 11-digit mobile numbers starting with 13x, 15x (not 154) or 180/185-189
	public static Boolean isMobileNo(String mobiles) {  
		// matches() needs the whole input to fit: two prefix digits, a third digit from the class,
		// then eight more, eleven in all. "15412345678" fails on the third digit, and any space or
		// dash fails the \d{8} part.
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[05-9]))\\d{8}$");  
		Matcher matcher = pattern.matcher(mobiles);  
		return matcher.matches();  
	} 
	
	/**
	 * Runs on the send button; clicks stay off while it counts and come back in onFinish.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			send.setClickable(false);
			send.setTextSize(14);
			// Integer division shows whole seconds left; for example, 95500 ms gives 95.
			send.setText("获取中"+millisUntilFinished/1000+"秒");
		}

		@Override
		public void onFinish() {
			send.setText("重新获取");
			send.setClickable(true);
		}
	}
	
	void getVerifyCode(){
    	// Sends the number field's text as the account with verifytype=1, appended to the query
    	// without URL encoding.
    	String url = Config.SERVER_ACCESS + "account/user/get_verify_code?accesstoken=" + Config.access_token 
    				+ "&verifytype=1&account="+phonenumber.getText().toString();
    	JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, 
				new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				// Null content or a detached fragment ends the callback, so getActivity() and the
				// timer are only used while the fragment is attached.
				if(null != content && isAdded()){
					Log.i(TAG, content);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if(ret == 0){
							// Only ret 0 starts the countdown; any other reply leaves send as the
							// watcher last set it.
							timeCount.start();
						}else{
							showTip("获取验证码失败！");
						}						
					} catch (JSONException e) {
						e.printStackTrace();
						showTip("获取验证码失败！");
					}
				}
			}
		});
    }
	
	void bindAccount(){
		// Only the token, the typed code and accounttype=1 are sent; the number itself went out in
		// the get_verify_code request.
		String url = Config.SERVER_ACCESS + "account/user/bind_account?accesstoken=" + Config.access_token 
				+ "&verifycode="+verifycode.getText().toString() + "&accounttype=1";
    	JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, 
				new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				if(null != content && isAdded()){
					Log.i(TAG, content);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if(ret == 0){
							showTip("绑定成功！");
						}else{
							showTip("绑定失败！");
						}
						// Any parsed reply, success or not, closes the screen after its tip; a
						// reply that fails to parse shows the tip and stays.
						getActivity().onBackPressed();
					} catch (JSONException e) {
						e.printStackTrace();
						showTip("绑定失败！");
					}
				}
			}
		});
	}
	
	void unbindAccount(){
		// Same request shape as bindAccount, aimed at cancel_bind; it also closes the screen on
		// any parsed reply.
		String url = Config.SERVER_ACCESS + "account/user/cancel_bind?accesstoken=" + Config.access_token 
				+ "&verifycode="+verifycode.getText().toString() + "&accounttype=1";
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null, 
				new JSONApiHelper.StringResponseListener(){
			@Override
			public void onResponse(String content) {
				if(null != content && isAdded()){
					Log.i(TAG, content);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(content);
						int ret = jsonObject.getInt("ret");
						if(ret == 0){
							showTip("解除绑定成功！");
						}else{
							showTip("解除绑定失败！");
						}
						getActivity().onBackPressed();
					} catch (JSONException e) {
						e.printStackTrace();
						showTip("解除绑定失败！");
					}
				}
			}
		});
	}
}
