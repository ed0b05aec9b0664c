/*
 * Wires up a back arrow and a search button. The button reads the trimmed text of the input field
 * and, when anything is left, asks the hosting SearchActivity to switch to its result page with
 * that keyword.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.font.Icon;

/**
 * The keyword input of SearchActivity. Searching hands the keyword to the activity, which shows
 * SearchResultFragment for it; an empty keyword is not searched.
 */
public class SearchInputFragment extends BaseFragment {

	EditText input;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_input, container, false);
		TextView back = (TextView) root.findViewById(R.id.title_back);
		Icon.applyTypeface(back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow behaves like the system back key of the host activity.
				getActivity().onBackPressed();
			}
		});
		input = (EditText) root.findViewById(R.id.search_input);
		root.findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming first means a keyword made only of spaces counts as empty, so pressing
				// search does nothing.
				String keyword = input.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword)) {
					((SearchActivity) getActivity()).switchFragment(SearchActivity.Fragment_Result, keyword);
				}
			}
		});
		return root;
	}
}
