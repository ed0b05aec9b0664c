/*
 * Lets the user preview and pick a colour theme, then saves the choice. The swatches sit in a
 * ViewPager. `currentSelectedColor` holds the pending choice, starting from `Config.currentTheme`.
 * Tapping a swatch runs `onSelectColor`, which moves the check mark and recolours the preview
 * title bar and the highlighted tab. Only the "done" button writes the choice into `Config` and
 * SharedPreferences. Cancel leaves both as they were.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class ThemeSetFragment extends BaseFragment {

    /**
     * Theme index picked on this screen but not yet applied. It indexes `THEME_COLOR` and
     * `drawableResId` and is also compared with `Config.currentTheme`.
     */
    private int currentSelectedColor;
    /**
     * The preview tab whose label matched in `initUI`. It is recoloured along with the title bar
     * each time a swatch is picked.
     */
    IconTextView find;
    private ViewPager mViewPage;
    ThemeAdapter mAdapter;
    private TextView title;
    String[] names;
    /**
     * Five preview tab views, filled in layout order. Entry j pairs with `names[j]` and
     * `ICONS_UNPRESSED[j]`.
     */
    List<IconTextView> textViews;
    /**
     * Preview colours parsed with `Color.parseColor` in `onSelectColor`. Index i matches swatch
     * drawable i in `drawableResId` and theme number i in the done handler; its 14 entries set the
     * page count.
     */
    public static final String[] THEME_COLOR = { "#F28300", "#FF5E8B",
            "#FF7C9E", "#FE76C8", "#9171ED", "#7380F9", "#4790EA",
            "#39AEEA", "#1EC392", "#2BB568", "#69CA19", "#E3AB13",
            "#FD716D", "#FD544F" };
    /**
     * Swatch backgrounds, one per entry of `THEME_COLOR` at the same index.
     */
    public static final int[] drawableResId = {
            R.drawable.background_textview_theme_0,
            R.drawable.background_textview_theme_1,
            R.drawable.background_textview_theme_2,
            R.drawable.background_textview_theme_3,
            R.drawable.background_textview_theme_4,
            R.drawable.background_textview_theme_5,
            R.drawable.background_textview_theme_6,
            R.drawable.background_textview_theme_7,
            R.drawable.background_textview_theme_8,
            R.drawable.background_textview_theme_9,
            R.drawable.background_textview_theme_10,
            R.drawable.background_textview_theme_11,
            R.drawable.background_textview_theme_12,
            R.drawable.background_textview_theme_13};
    /**
     * Icons for the five preview tabs, matched to them by position.
     */
    public static final int[] ICONS_UNPRESSED = {
            R.drawable.program_unpressed, R.drawable.find_pressed,
            R.drawable.recommed_unpressed, R.drawable.tv_unpressed,
            R.drawable.home_unpressed };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root=inflater.inflate(R.layout.fragment_account_set_theme, container, false);
        // Seeds the pending choice so the current theme's swatch shows its mark when its page is
        // first built.
        currentSelectedColor = Config.currentTheme;
        initUI(root);
        return root;
    }
    private void initUI(View v) {
        TextView left = ((TextView) v.findViewById(R.id.title_back));
        left.setText("取消");
        left.setTextSize(15);
        ((TextView) v.findViewById(R.id.title_text)).setText("手机换肤");
        TextView right = ((TextView) v.findViewById(R.id.title_right));
        right.setText("完成");
        right.setVisibility(View.VISIBLE);
        right.setTextSize(15);
        
        mViewPage = (ViewPager) v.findViewById(R.id.theme_viewpager);
        
        mViewPage.setAdapter(mAdapter = new ThemeAdapter());
        title = ((TextView) v.findViewById(R.id.changetitle));
        // Starts the preview from the applied theme's colour resource, not from `THEME_COLOR`;
        // from the first pick on, `onSelectColor` uses the hex table.
        title.setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
        names = getResources().getStringArray(R.array.portal_categories);
        textViews=new ArrayList<IconTextView>();
        textViews.add(((IconTextView) v.findViewById(R.id.titlebar_textview1)));
        textViews.add(((IconTextView) v.findViewById(R.id.titlebar_textview2)));
        textViews.add(((IconTextView) v.findViewById(R.id.titlebar_textview3)));
        textViews.add(((IconTextView) v.findViewById(R.id.titlebar_textview4)));
        textViews.add(((IconTextView) v.findViewById(R.id.titlebar_textview5)));
        // Labels, sizes, pads and sets an icon on each tab by index, so `names` must not be longer
        // than `textViews` or `ICONS_UNPRESSED`.
        for (int j = 0; j < names.length; j++){
            textViews.get(j).setText(names[j]);
            textViews.get(j).setTextSize(12);
            textViews.get(j).getTextView().setPadding(0, 0, 0, 24);
            textViews.get(j).setIcon(ICONS_UNPRESSED[j]);
            // Only a tab with this exact label gets the theme colour and white text, and it
            // becomes `find`; every other tab gets the default bar colour.
            if(names[j].equals("发现")){
                textViews.get(j).setBackgroundColor(getResources().getColor(Config.currentThemeColorId));
                find=textViews.get(j);
                find.getTextView().setTextColor(getResources().getColor(R.color.white));
            }else{
            	textViews.get(j).setBackgroundColor(getResources().getColor(R.color.titlebar_default));
            }
            textViews.get(j).setSelected(false);
        }
        
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel just navigates back; `Config` was never changed, so the previewed colour
                // is dropped.
                getActivity().onBackPressed();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If the pick equals the applied theme, the button does nothing, not even
                // navigating back.
                if(currentSelectedColor!=Config.currentTheme){
                    Config.currentTheme = currentSelectedColor;
                    // Maps the theme number to a colour resource: 1 to 13 each get their own, and
                    // 0 or any other value falls to `homed_theme0`. For example, picking swatch 5
                    // stores `currentTheme` 5 and `homed_theme5`.
                    switch (Config.currentTheme) {
                        case 1:
                            Config.currentThemeColorId=R.color.homed_theme1;
                            break;
                        case 2:
                            Config.currentThemeColorId=R.color.homed_theme2;
                            break;
                        case 3:
                            Config.currentThemeColorId=R.color.homed_theme3;
                            break;
                        case 4:
                            Config.currentThemeColorId=R.color.homed_theme4;
                            break;
                        case 5:
                            Config.currentThemeColorId=R.color.homed_theme5;
                            break;
                        case 6:
                            Config.currentThemeColorId=R.color.homed_theme6;
                            break;
                        case 7:
                            Config.currentThemeColorId=R.color.homed_theme7;
                            break;
                        case 8:
                            Config.currentThemeColorId=R.color.homed_theme8;
                            break;
                        case 9:
                            Config.currentThemeColorId=R.color.homed_theme9;
                            break;
                        case 10:
                            Config.currentThemeColorId=R.color.homed_theme10;
                            break;
                        case 11:
                            Config.currentThemeColorId=R.color.homed_theme11;
                            break;
                        case 12:
                            Config.currentThemeColorId=R.color.homed_theme12;
                            break;
                        case 13:
                            Config.currentThemeColorId=R.color.homed_theme13;
                            break;
                        default:
                            Config.currentThemeColorId=R.color.homed_theme0;
                            break;
                    }
                    // Saves both the index and the resource id under the "set" preferences file so
                    // they can be read back into `Config`.
                    SharedPreferences mPref=getActivity().getSharedPreferences("set", getActivity().MODE_PRIVATE);
                    SharedPreferences.Editor mEditor=mPref.edit();
                    mEditor.putInt("current_theme", Config.currentTheme);
                    mEditor.putInt("current_theme_color", Config.currentThemeColorId);
                    // `commit` writes synchronously, so the values are on disk before the screen
                    // closes.
                    mEditor.commit();
                    getActivity().onBackPressed();
                }
            }
        });

    }
 
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Updates the preview for swatch `index`. Picking the swatch that is already selected does
     * nothing.
     */
    private void onSelectColor(int index) {
        if(index!=currentSelectedColor){
            // The marks are tagged with their boxed position in `instantiateItem`, and
            // `findViewWithTag` matches by `equals`, so an `Integer` lookup finds them.
            TextView newSelectedTextView = (TextView) mViewPage.findViewWithTag(index);  
            TextView oldSelectedTextView = (TextView) mViewPage.findViewWithTag(currentSelectedColor);  
            // Either page may not be built at the moment, giving null; a page built later reads
            // `currentSelectedColor` for its mark.
            if (newSelectedTextView != null) {
                newSelectedTextView.setVisibility(View.VISIBLE);
            }
            if (oldSelectedTextView != null) {  
                oldSelectedTextView.setVisibility(View.GONE);
            }  
            currentSelectedColor=index;
            // Unlike the initial colour, the preview here comes from the hex table, e.g. index 0
            // uses `THEME_COLOR[0]`.
            title.setBackgroundColor(Color.parseColor(THEME_COLOR[index]));
            find.setBackgroundColor(Color.parseColor(THEME_COLOR[index]));
            // Since `getItemPosition` is not overridden, pages already built are kept; this mainly
            // tells the pager the data changed, and the marks were already toggled above.
            mAdapter.notifyDataSetChanged();
        }
    }

    class ThemeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return THEME_COLOR.length;
        }

        /**
         * 设置每个item的宽度，取值范围0-1. 0-1代表ViewPager用去本身的1/n，比如0.33则每个item占用
         * ViewPager的1/3宽度，既可以看到前一个和后一个item
         **/
        @Override
        public float getPageWidth(int position) {
            // With 0.2 each, five swatches are visible at a time, so the 14 pages fill almost
            // three screens.
            return (0.2f);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity is enough because `instantiateItem` returns the inflated page view itself
            // as the key object.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the `addView` in `instantiateItem` when a page leaves the pager's retained
            // range.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.list_item_set_theme, container, false);
            TextView swatch = (TextView) view.findViewById(R.id.color);
            TextView selectedMark = (TextView) view.findViewById(R.id.select);
            Icon.applyTypeface(selectedMark);
            // The check mark shows only on the page of the pending choice, so a page rebuilt after
            // scrolling shows the current choice.
            if(currentSelectedColor == position){
                selectedMark.setVisibility(View.VISIBLE);
            }else{
                selectedMark.setVisibility(View.GONE);
            }
            // The tag is how `onSelectColor` later finds this mark without holding a reference to
            // it.
            selectedMark.setTag(position);
            swatch.setBackgroundResource(drawableResId[position]);
            if(position==0) swatch.setText("官方\n默认");
            swatch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onSelectColor(position);
                }
            });

            // Adds the page at child index 0 and returns it as its own key for `isViewFromObject`
            // and `destroyItem`.
            container.addView(view, 0);
            return view;
        }
    }
}
