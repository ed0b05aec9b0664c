// A small working replacement of the outside library's RequestParams, written for this project
// from its callers: the parameters of a request, sent as a URL-encoded query.
package cn.ipanel.android.net.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/** A null value leaves the parameter out. */
	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	/** Returns the parameters as a URL-encoded query, in the order they were put. */
	public String getParamString() {
		StringBuilder query = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
