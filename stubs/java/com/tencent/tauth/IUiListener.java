// A plain stand-in for the outside QQ sign-in SDK, not the real thing: the listener that its
// login and user-info calls answer.
package com.tencent.tauth;

public interface IUiListener {
	/** The answer, an org.json.JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
