// A plain stand-in for the outside QQ sign-in SDK, not the real thing. It makes no network call:
// getUserInfo() answers, posted on the main thread, with a nickname made from the openid, the
// gender "男" and an empty figureurl_qq_2 (no picture); without a session it answers an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null) {
					listener.onError(new UiError(-1, "not signed in"));
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("nickname", "QQ用户" + token.openId.substring(token.openId.length() - 4));
					response.put("gender", "男");
					response.put("figureurl_qq_2", "");
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.toString()));
					return;
				}
				listener.onComplete(response);
			}
		});
	}
}
