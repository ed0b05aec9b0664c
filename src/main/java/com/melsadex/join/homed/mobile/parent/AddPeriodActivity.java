/*
 * Screen for adding a time period for one user. Four wheels pick the start hour and minute and the
 * end hour and minute, and a popup list picks the repeat days. selectedMap holds the popup's
 * choices. It is shared by the popup adapter, updateShowWeekday (which redraws the summary text
 * and the "all" entry) and addRule (which reads the chosen days). On save, the new period and the
 * user's existing periods are turned into JSON and posted to set_global_right. The screen closes
 * only when the server returns ret 0.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;

import com.melsadex.join.homed.entity.GlobalRightObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.widget.WheelView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPeriodActivity extends BaseActivity{

    /**
     * Day names loaded from resources in onCreate. Index 0 is the entry that selects or clears all
     * the others; the real days start at index 1.
     */
    private static String[] week;
    /**
     * The user's existing work-time list, sent along with the new period. It is empty when the
     * stored rule is the unrestricted default.
     */
    private List<GlobalRightObject.WorktimeItem> originList;
    private List<PeriodListActivity.PeriodItem> addList;
    private static String TAG = "AddPeriodActivity";
    private TextView showRepeat;
    private PopupWindow popWindow;
    private WheelView wheelView1;
    private WheelView wheelView2;
    private WheelView wheelView3;
    private WheelView wheelView4;
    private List<String> HOUR = new ArrayList<String>();
    private List<String> MINUTE = new ArrayList<String>();
    /**
     * Selection of each popup entry, keyed by its index as a string ("0" is the all entry). Every
     * key is filled in onCreate, which the unboxing reads below rely on.
     */
    private Map<String, Boolean> selectedMap = new HashMap<String, Boolean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rule);
        GlobalRightObject globalRightObject = (GlobalRightObject) getIntent().getSerializableExtra("globalObject");
        // The first work-time item counts as the unrestricted default when its day is 0 and its
        // first period runs from 0 to 1440 minutes. For example, day 0 with 0–1440 gives an empty
        // originList, while day 0 with 0–1200 keeps the list.
        if(globalRightObject.getWorktimeList() != null && (globalRightObject.getWorktimeList().get(0).getDay() != 0 || globalRightObject.getWorktimeList().get(0).getWorkperiodList().get(0).getStart_time() != 0 || globalRightObject.getWorktimeList().get(0).getWorkperiodList().get(0).getEnd_time() != 1440)){
            originList = globalRightObject.getWorktimeList();
        }else{
            originList = new ArrayList<GlobalRightObject.WorktimeItem>();
        }
        week = getResources().getStringArray(R.array.week);
        // All entries start selected, which matches the "全部" summary set in initUI.
        for(int i=0 ;i<week.length ;i++){
            selectedMap.put(i+"", true);
        }
        initUI();
    }

    private void initUI() {
        TextView back = (TextView)findViewById(R.id.toolbar_left);
        back.setText("取消");
        TextView title = (TextView)findViewById(R.id.toolbar_center);
        title.setText("编辑时段");
        Icon.applyTypeface((TextView) findViewById(R.id.more));
        TextView textview_save = (TextView)findViewById(R.id.toolbar_right);
        textview_save.setText("保存");
        showRepeat = (TextView)findViewById(R.id.info);
        showRepeat.setText("全部");
        wheelView1 = (WheelView)findViewById(R.id.wheelview1);
        wheelView2 = (WheelView)findViewById(R.id.wheelview2);
        wheelView3 = (WheelView)findViewById(R.id.wheelview3);
        wheelView4 = (WheelView)findViewById(R.id.wheelview4);

        HOUR.clear();
        MINUTE.clear();
        // Hours 0–23 and minutes 0–59 are listed from 0, so a wheel's selected index equals its
        // value.
        for(int i=0;i<60;i++){
            MINUTE.add(i+"");
            if(i<24) HOUR.add(i+"");
        }
        Log.i(TAG,"HOUR:"+HOUR.size()+"  MINUTE"+MINUTE.size());
        wheelView1.setItems(HOUR);
        wheelView2.setItems(MINUTE);
        wheelView3.setItems(HOUR);
        wheelView4.setItems(MINUTE);
        findViewById(R.id.edit_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupwindow(v);
            }
        });
        textview_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRule();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void showPopupwindow(View v) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.frag_parent_addrepeate, null);
        ListView mListView = (ListView) contentView.findViewById(R.id.listview);
        TextView back = (TextView) contentView.findViewById(R.id.title_back);
        Icon.applyTypeface(back);
        TextView title = (TextView) contentView.findViewById(R.id.title_text);
        title.setText("重复");
        mListView.setAdapter(new MyAdapter(this, Arrays.asList(week)));
        popWindow = new PopupWindow(contentView, ListPopupWindow.MATCH_PARENT, ListPopupWindow.MATCH_PARENT, true);
        popWindow.setTouchable(true);
        popWindow.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black_half_transparent));
        popWindow.setBackgroundDrawable(dw);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        popWindow.showAtLocation(v, Gravity.TOP, 0, 0);
    }

    // 添加时间段
    private void addRule() {
        addList = new ArrayList<PeriodListActivity.PeriodItem>();
        int hourOfStart = wheelView1.getSelectedIndex();
        int minuteOfStart = wheelView2.getSelectedIndex();
        int hourOfEnd = wheelView3.getSelectedIndex();
        int minuteOfEnd = wheelView4.getSelectedIndex();
        Log.i(TAG,"hourOfStart:"+hourOfStart+"  minuteOfStart:"+minuteOfStart+"   hourOfEnd:"+hourOfEnd+"  minuteOfEnd:"+minuteOfEnd);
        // Times become minutes from midnight: 8:30 gives 8*60+30 = 510 and 23:59 gives 1439. Start
        // and end are not compared here.
        int minutesOfStart = hourOfStart*60+minuteOfStart;
        int minutesOfEnd = hourOfEnd*60+minuteOfEnd;
        List<Integer> weekList = new ArrayList<Integer>();
        // The loop starts at 1 to skip the all entry, so weekList holds day indices only.
        for(int i=1;i<week.length;i++){
            if(selectedMap.get(""+i)){
                weekList.add(i);
            }
        }
        // No day chosen shows a toast and nothing is saved. With seven days chosen, the period is
        // stored with the single day 0 instead of listing each day; otherwise the chosen days are
        // listed.
        if(weekList.size() == 0){
            Toast.makeText(this, "请选择重复", Toast.LENGTH_SHORT).show();
            return;
        }else if(weekList.size() == 7){
            PeriodListActivity.PeriodItem addItem = new PeriodListActivity.PeriodItem(minutesOfStart,minutesOfEnd,Arrays.asList(0),true);
            addList.add(addItem);
        }else{
            PeriodListActivity.PeriodItem addItem = new PeriodListActivity.PeriodItem(minutesOfStart,minutesOfEnd,weekList,true);
            addList.add(addItem);
        }
        // The post is asynchronous; the screen closes when the server has saved the period.
        setGlobalRight();
    }

    /**
     * Rebuilds the summary from the selected days, in order, with a space after each name. It also
     * sets the all entry to match: selected only when all seven days are.
     */
    private void updateShowWeekday() {
        String text = "";
        int count = 0;
        for(int i=1;i<week.length;i++){
            if(selectedMap.get(""+i)){
                text = text+week[i]+" ";
                count++;
            }
        }
        if(count == 7){
            selectedMap.put("0", true);
            text = "全部";
        }else{
            selectedMap.put("0", false);
            if(count == 0){
                text = "请选择重复";
            }
        }
        showRepeat.setText(text);
    }

    private void setGlobalRight() {
        String baseUrl = Config.SERVER_ACCESS+"account/user/set_global_right";
        // The user id comes from the starting intent. Both lists are handed to
        // PeriodListActivity.getJson to build the request body.
        String userid =  getIntent().getStringExtra("userid");
        String postJson = PeriodListActivity.getJson(userid,addList,originList);
        // An empty body sends nothing, and the screen stays open.
        if (!TextUtils.isEmpty(postJson)) {
            try {
                AsyncHttpClient mClient = new AsyncHttpClient();
                HttpEntity entity = new StringEntity(postJson, HTTP.UTF_8);
                mClient.post(this, baseUrl, entity,
                        "text/html", new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String content) {
                                Log.d(TAG, "post:\n" + content);
                                if (content != null) {
                                    try {
                                        JSONObject object = new JSONObject(content);
                                        // Only ret 0 closes the screen; any other ret shows a
                                        // toast. A null or non-JSON reply does neither.
                                        if (object.getInt("ret") == 0) {
                                            onBackPressed();
                                        } else {
                                            Toast.makeText(AddPeriodActivity.this, "添加失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                super.onSuccess(content);
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(AddPeriodActivity.this).inflate(R.layout.list_item_addrepeate, parent, false);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            final TextView flag = (TextView) convertView.findViewById(R.id.flag);
            Icon.applyTypeface(flag);
            title.setText(getItem(position));
            // The state is captured when the row binds; the click handler flips from this value,
            // and every click rebinds the rows.
            final boolean value = selectedMap.get(position+"");
            if(value) flag.setVisibility(View.VISIBLE);
            else flag.setVisibility(View.GONE);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The all entry flips every key, itself included, from its own current value.
                    // A day entry flips only itself. updateShowWeekday then recomputes the all
                    // entry from the days.
                    if(position == 0){
                        boolean currentStatus = selectedMap.get("0");
                        for(int i=0;i<week.length;i++){
                            selectedMap.put(""+i, !currentStatus);
                        }
                    }else{
                        selectedMap.put(position+"", !value);
                    }
                    updateShowWeekday();
                    MyAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }
}
