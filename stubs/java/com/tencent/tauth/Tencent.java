// A plain stand-in for the outside QQ sign-in SDK, not the real thing. It makes no network call:
// login() answers, posted on the main thread, with a stable openid generated once and kept in
// its own SharedPreferences, a fresh access_token and expires_in; logout() forgets the session.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private static final String PREFS = "qq_sign_in_stand_in";
	/** Seconds that a token stays valid. */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	private final String appId;
	private final String openId;
	private String accessToken;
	private long expiresAt;

	private Tencent(String appId, String openId) {
		this.appId = appId;
		this.openId = openId;
	}

	public static Tencent createInstance(String appId, Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openId).commit();
		}
		return new Tencent(appId, openId);
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
				JSONObject response = new JSONObject();
				try {
					response.put("openid", openId);
					response.put("access_token", accessToken);
					response.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.toString()));
					return;
				}
				listener.onComplete(response);
			}
		});
	}

	public void logout(Context context) {
		accessToken = null;
		expiresAt = 0;
	}

	/** The current session, or null when none is valid. */
	public QQToken getQQToken() {
		return isSessionValid() ? new QQToken(appId, openId, accessToken) : null;
	}
}
