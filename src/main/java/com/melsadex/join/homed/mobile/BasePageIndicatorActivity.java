package com.melsadex.join.homed.mobile;

/**
 * Base of the screens that page through tabs with a TabPageIndicator over a ViewPager. Each of
 * them keeps its own indicator and pager.
 */
public class BasePageIndicatorActivity extends BaseActivity {
}
