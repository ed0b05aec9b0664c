/*
 * Lets a parent lock or unlock channels for one user, with one tab for each child of a type tree
 * entry. onResume builds the tabs. Each page that is created fetches its channel list, using the
 * child's id as the label. Moving a row's switch records the intended state in lockStates and the
 * channel in currentChangeId, then sends a lock set or cancel request. Its reply makes every page
 * rebind, and the toggled row then asks get_info for the state the server now holds.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.BasePageIndicatorActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.SlideSwitch;
import com.melsadex.join.homed.mobile.widget.TabPageIndicator;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddChannelActivity extends BasePageIndicatorActivity {

    TabPageIndicator indicator;
    ViewPager pager;
    /**
     * Type tree entry looked up with typeID in onCreate; each child's name is a tab title and its
     * id is that page's label. If it is null, onResume never gives the pager an adapter.
     */
    TypeListObject.TypeChildren mTypeTreeItem;
    TypePagerAdapter mAdapter;
    int typeID = 101;
    private String userid;
    /**
     * Id of the last channel whose switch was moved. It stays set afterwards, so that channel's
     * row sends a new get_info request every time it binds, not only once.
     */
    private String currentChangeId;
    /**
     * Lock state of each toggled channel by channel id: the one asked for, then the one that
     * get_info gives. A row shows it in place of the is_lock that came with the channel list.
     */
    private Map<String, Integer> lockStates = new HashMap<String, Integer>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_channel);
        userid = getIntent().getStringExtra("userid");
        mTypeTreeItem = MobileApplication.getTypeChildren(typeID);
        indicator = (TabPageIndicator) findViewById(R.id.channel__indicator);
        pager = (ViewPager) findViewById(R.id.channel_pager);
        TextView back = (TextView) findViewById(R.id.title_back);
        Icon.applyTypeface(back);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("频道管理");
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTypeTreeItem != null) {
            if (mAdapter == null) {
                // The adapter is created only on the first resume; later resumes only notify it.
                // Since getItemPosition is not overridden, ViewPager keeps its existing pages and
                // their lists.
                pager.setAdapter(mAdapter = new TypePagerAdapter());
                indicator.setViewPager(pager);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Fills one page's list by asking the server for the first page of up to 200 channels with the
     * given label, for this user. A new adapter replaces the list's old one on each successful
     * reply.
     */
    protected void getData(final ListView listView, int label) {
        String url = Config.SERVER_SLAVE + "media/channel/get_list";
        RequestParams params = new RequestParams();
        params.put("accesstoken", Config.access_token);
        params.put("pageidx", "1");
        params.put("postersize", "90x90");
        params.put("pagenum", "200");
        params.put("pfflag", "1");
        params.put("label", label + "");
        params.put("sortby", "0");
        params.put("userid", this.userid);
        JSONApiHelper.callJSONAPI(this, CallbackType.ForceUpdate, url, params, new StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    Gson gson = new GsonBuilder().create();
                    final ChannelListObject response = gson.fromJson(content, ChannelListObject.class);
                    // A null or empty channel list leaves the page as it was, so a page with no
                    // channels stays blank.
                    if (response.getChnl_list() != null && response.getChnl_list().size() > 0) {
                        final List<ChannelListObject.ChannelListItem> tempList = response.getChnl_list();
                        // Posting to the list view makes the adapter swap run on the UI thread,
                        // whatever thread delivers the response.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(new ChannelAdapter(AddChannelActivity.this, tempList));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends the lock or unlock request for one channel and user. The row's switch and lockStates
     * already show the requested state when this is called; the reply only triggers a rebind and,
     * on failure, a toast.
     */
    private void lockChannel(String channel_id, boolean isLock) {
        // With no channel or user id, no request goes out and nothing is refreshed, so lockStates
        // keeps the requested value.
        if (TextUtils.isEmpty(channel_id) || TextUtils.isEmpty(this.userid)) return;
        String url = "";
        // Locking calls lock/set and unlocking calls lock/cancel. Both take the token, user id and
        // channel id in the query string.
        if (isLock)
            url = Config.SERVER_SLAVE + "lock/set?accesstoken=" + Config.access_token + "&userid=" + userid + "&id=" + channel_id;
        else
            url = Config.SERVER_SLAVE + "lock/cancel?accesstoken=" + Config.access_token + "&userid=" + userid + "&id=" + channel_id;
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url, null, new StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // Runs before the result is checked, so it also happens when the call failed. The
                // rows of every page rebind, so the toggled one reads its lock state again.
                mAdapter.notifyDataSetChanged();
                // Each pager child is cast to ListView, which holds because instantiateItem only
                // adds ListViews. Pages whose channel list has not arrived yet have no adapter and
                // are skipped.
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ListView page = (ListView) pager.getChildAt(i);
                    if (page.getAdapter() != null) ((ChannelAdapter) page.getAdapter()).notifyDataSetChanged();
                }
                // A null reply or a ret other than 0 shows the failure toast. A reply that is not
                // JSON, or has no ret, is only logged.
                if (content != null) {
                    try {
                        JSONObject object = new JSONObject(content);
                        if (object.getInt("ret") != 0) {
                            Toast.makeText(AddChannelActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(AddChannelActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Rows showing a channel name and a lock switch bound to is_lock, or to the lock state of a
     * toggled channel.
     */
    class ChannelAdapter extends ArrayAdapter<ChannelListObject.ChannelListItem> {

        /**
         * Resource 0 is passed because getView below inflates its own row layout.
         */
        public ChannelAdapter(Context context, List<ChannelListObject.ChannelListItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_channel, parent, false);
            final ChannelListObject.ChannelListItem currentItem = getItem(position);
            TextView name = (TextView) convertView.findViewById(R.id.channel_name);
            final SlideSwitch slideSwitch = (SlideSwitch) convertView.findViewById(R.id.slide_switch);
            slideSwitch.setNeedCallbackWhenChangeStatus(false);
            name.setText(getItem(position).getChnl_name());
            // is_lock 0 shows unlocked; any other value shows locked. A toggled channel's state wins.
            Integer isLock = lockStates.get(currentItem.getChnl_id());
            // Example: if the list gave is_lock 0 but lockStates holds 1 for this channel after it
            // was switched on, the row shows locked.
            if ((isLock != null ? isLock : currentItem.getIs_lock()) == 0) {
                slideSwitch.setState(false);
            } else {
                slideSwitch.setState(true);
            }
            // Only the last toggled channel re-reads its state, using get_info without cache; the
            // reply is kept as that channel's state, and reaches the row only while it shows it.
            slideSwitch.setTag(currentItem.getChnl_id());
            if (!TextUtils.isEmpty(currentChangeId) && currentChangeId.equals(currentItem.getChnl_id())) {
                //更新后重新刷新
                String url = Config.SERVER_SLAVE + "media/channel/get_info?accesstoken=" + Config.access_token + "&chnlid=" + currentChangeId + "&verifycode=" + Config.deviceid;
                JSONApiHelper.callJSONAPI(AddChannelActivity.this, CallbackType.NoCache, url, null, new StringResponseListener() {
                    @Override
                    public void onResponse(String content) {
                        if (content != null) {
                            Gson gson = new Gson();
                            ChannelDetail channelDetail = gson.fromJson(content, ChannelDetail.class);
                            lockStates.put(currentItem.getChnl_id(), channelDetail.getIs_lock());
                            // When the reply arrives, a recycled row that now carries another
                            // channel's id in its tag is left untouched.
                            if (currentItem.getChnl_id().equals(slideSwitch.getTag())) {
                                if (channelDetail.getIs_lock() == 0) {
                                    slideSwitch.setState(false);
                                } else {
                                    slideSwitch.setState(true);
                                }
                            }
                        }
                    }
                });
            }


            // The listener is replaced on each bind because rows are reused, so each callback acts
            // on the channel bound at that moment.
            slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void open() {
                    // The intended state is stored before the request goes out. The rebind after
                    // the reply then shows it until get_info answers.
                    currentChangeId = currentItem.getChnl_id();
                    lockStates.put(currentChangeId, 1);
                    lockChannel(currentItem.getChnl_id(), true);
                }

                @Override
                public void close() {
                    currentChangeId = currentItem.getChnl_id();
                    lockStates.put(currentChangeId, 0);
                    lockChannel(currentItem.getChnl_id(), false);
                }
            });
            return convertView;
        }
    }

    /**
     * One page per child of mTypeTreeItem; each page is a ListView that loads its own channels.
     */
    class TypePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTypeTreeItem.getChildren().size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTypeTreeItem.getChildren().get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each time ViewPager creates a page, including one it destroyed earlier, a new
            // ListView is inflated and a fresh channel request is sent.
            ListView mListView = (ListView) LayoutInflater.from(container.getContext()).inflate(R.layout.homed_listview, container, false);
            getData(mListView, mTypeTreeItem.getChildren().get(position).getId());
            container.addView(mListView);
            return mListView;
        }

    }
}
