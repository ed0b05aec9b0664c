/*
 * Shows a title bar with a back key, and one help answer taken from the help_answers array.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;

/** The answer to the help question that HelpUseFragment passes by its list position. */
public class MySetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		TextView back = (TextView) findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.title_text)).setText("使用帮助");
		// The position extra indexes this array, so it must be below the array's length; a missing
		// extra shows the first answer.
		String[] answers = getResources().getStringArray(R.array.help_answers);
		((TextView) findViewById(R.id.help_answer)).setText(answers[getIntent().getIntExtra("position", 0)]);
	}
}
