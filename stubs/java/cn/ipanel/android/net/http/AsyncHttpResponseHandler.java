// A small working replacement of the outside library's AsyncHttpResponseHandler, written for this
// project from its callers: AsyncHttpClient hands it the reply body on the main thread.
package cn.ipanel.android.net.http;

public class AsyncHttpResponseHandler {
	/** Called on the main thread with the body of a successful reply. */
	public void onSuccess(String content) {
	}
}
