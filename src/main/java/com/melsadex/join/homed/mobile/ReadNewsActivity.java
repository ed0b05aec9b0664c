/*
 * Sets up the title bar, then fetches the article once; the reply either fills the two text views
 * or puts an error message in the body.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.melsadex.join.homed.mobile.font.Icon;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one news article, the "news_id" extra: its title and text from media/news/get_info.
 */
public class ReadNewsActivity extends BaseActivity {
	private TextView name;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_readnews);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("资讯");
		name = (TextView) findViewById(R.id.news_name);
		content = (TextView) findViewById(R.id.news_content);
		// The extra is sent as the newsid request parameter.
		getNews(getIntent().getStringExtra("news_id"));
	}

	private void getNews(String id) {
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("newsid", id);
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, Config.SERVER_SLAVE + "media/news/get_info", params,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String json) {
						// With no reply the title stays blank and the body shows the no-network
						// text.
						if (json == null) {
							content.setText(R.string.error_no_internet);
							return;
						}
						try {
							JSONObject news = new JSONObject(json);
							// getInt throws when ret is missing, which lands in the catch with the
							// same message as a nonzero ret.
							if (news.getInt("ret") != 0) {
								content.setText("该资讯已不存在");
								return;
							}
							// optString gives an empty string for a missing field instead of
							// throwing.
							name.setText(news.optString("name"));
							content.setText(news.optString("desc"));
						} catch (JSONException e) {
							content.setText("该资讯已不存在");
						}
					}
				});
	}
}
