// A plain stand-in for the outside QQ sign-in SDK, not the real thing: the signed-in session that
// Tencent.getQQToken() hands to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
	public final String appId;
	public final String openId;
	public final String accessToken;

	public QQToken(String appId, String openId, String accessToken) {
		this.appId = appId;
		this.openId = openId;
		this.accessToken = accessToken;
	}
}
