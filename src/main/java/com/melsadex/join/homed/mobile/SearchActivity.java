/*
 * Hosts a search screen that swaps one fragment holder between an input fragment and a result
 * fragment. The shown fragment type, the last keyword and the selected id are static, so they
 * outlive the activity, and onResume restores the last choice through switchFragment.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class SearchActivity extends BaseActivity {
	public final static int Fragment_Inputting = 101;
	public final static int Fragment_Result = 102;
	
	public final static int Type_Keyword = 201;
	public final static int Type_Label = 202;
	
	/**
	 * Static, so a new instance of the activity starts from whatever value switchFragment last
	 * set.
	 */
	public static int currentFragment = Fragment_Inputting;
	public static String selectedID = "";
	public static String key = null;
	SearchInputFragment inputFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void onResume() {
		switchFragment(currentFragment, key);
		super.onResume();
	}

	public void switchFragment(int typeId, String keyword) {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_holder);
		// Empties the whole back stack before any replace, so the replaced fragment is never left
		// on it.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		switch (typeId) {
		case Fragment_Inputting:
			// The input fragment is cached and reused, and no replace happens if one already fills
			// the holder.
			if (!(f instanceof SearchInputFragment)) {
				if (inputFragment == null)
					inputFragment = new SearchInputFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, inputFragment).commit();
			}
			currentFragment = Fragment_Inputting;
			break;

		case Fragment_Result:
			// If a result fragment is already shown, nothing changes, so the new keyword is
			// ignored and key keeps its old value.
			if (!(f instanceof SearchResultFragment)) {
				SearchResultFragment resultFragment = SearchResultFragment.createFragment(keyword);
				getSupportFragmentManager().beginTransaction().replace(R.id.fragment_holder, resultFragment).commit();
				key = keyword;
				currentFragment = Fragment_Result;
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cleared after super, so the selection resets on every back press.
		selectedID = "";
	}

}
