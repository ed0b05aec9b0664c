// A small working replacement of the outside library's JSONApiHelper, written for this project
// from its callers: it sends JSON API GET requests off the main thread and hands each reply, after
// the registered ResponseProxy has seen it and left it unhandled, to the listener on the main thread.
package cn.ipanel.android.net.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.RequestParams;

public class JSONApiHelper {

	/** Both types the callers use ask the server every time. */
	public enum CallbackType {
		ForceUpdate, NoCache
	}

	public interface StringResponseListener {
		/** Called on the main thread with the reply body, or null when the call failed. */
		void onResponse(String content);
	}

	/** Sees every reply before its listener; returns true when it handled the reply itself. */
	public static abstract class ResponseProxy {
		public abstract boolean handleResponse(String content, boolean isCacheData);
	}

	private static ResponseProxy sResponseProxy;

	public static void setResponseProxy(ResponseProxy proxy) {
		sResponseProxy = proxy;
	}

	public static void callJSONAPI(final Context ctx, CallbackType type, final String url,
			final RequestParams params, final StringResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String content = get(url, params);
				if (handled(content)) {
					return;
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(content);
					}
				});
			}
		}).start();
	}

	/** Blocks until the reply; returns its body, or null on any failure. */
	public static String syncCallJSONAPI(Context ctx, String url, RequestParams params) {
		String content = get(url, params);
		handled(content);
		return content;
	}

	private static String get(String url, RequestParams params) {
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		return AsyncHttpClient.utf8(AsyncHttpClient.request("GET", url, null, null));
	}

	/** Shows the reply to the registered proxy; true when the proxy handled it itself. */
	private static boolean handled(String content) {
		ResponseProxy proxy = sResponseProxy;
		return proxy != null && proxy.handleResponse(content, false);
	}
}
