package com.melsadex.join.homed.mobile;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity, so that every screen hosts support
 * fragments and dialogs. Each screen draws its own title bar and applies the theme colour itself.
 */
public class BaseActivity extends FragmentActivity {
}
