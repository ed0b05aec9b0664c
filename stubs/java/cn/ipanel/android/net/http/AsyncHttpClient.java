// A small working replacement of the outside library's AsyncHttpClient, written for this project
// from its callers: it posts a body off the main thread and hands the reply to the handler on the
// main thread. Its request() also serves JSONApiHelper and SharedImageFetcher.
package cn.ipanel.android.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AsyncHttpClient {

	/**
	 * Posts the entity (an empty body when null) with the given content type. A reply with a 2xx
	 * status reaches handler.onSuccess on the main thread; a failure reaches nothing.
	 */
	public void post(Context ctx, final String url, final HttpEntity entity, final String contentType,
			final AsyncHttpResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final byte[] body = request("POST", url, entity, contentType);
				if (body != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							handler.onSuccess(utf8(body));
						}
					});
				}
			}
		}).start();
	}

	/** Sends a request and returns the body of a 2xx reply, or null on any failure. */
	public static byte[] request(String method, String url, HttpEntity entity, String contentType) {
		HttpURLConnection conn = null;
		try {
			// Characters that callers leave raw in a hand-built URL are sent encoded, those above
			// 0x7F as their UTF-8 bytes.
			StringBuilder encoded = new StringBuilder();
			for (byte b : url.replace(" ", "%20").replace("|", "%7C").getBytes(StandardCharsets.UTF_8)) {
				encoded.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
			}
			conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(method);
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				if (entity != null) {
					entity.writeTo(out);
				}
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Decodes a reply body as UTF-8; null stays null. */
	public static String utf8(byte[] body) {
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}
}
