/*
 * Opens ReadNewsActivity with news_id 8001 and checks that the article's title and body from the
 * server reach their text views.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class ReadNewsActivityTest extends StubServerTest {

	/** Reading a news article, as a type-8 item of a list opens it. */
	@Test
	public void readNews() throws Exception {
		ReadNewsActivity a = Robolectric.buildActivity(ReadNewsActivity.class, new Intent().putExtra("news_id", "8001")).setup().get();
		final TextView name = (TextView) a.findViewById(R.id.news_name);
		// The title is empty until the article loads, so non-empty text is the signal to check
		// both fields.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.getText().length() > 0;
			}
		});
		assertEquals("城市地铁新线开通", name.getText().toString());
		assertEquals("今天起三号线全线运营。", ((TextView) a.findViewById(R.id.news_content)).getText().toString());
	}
}
