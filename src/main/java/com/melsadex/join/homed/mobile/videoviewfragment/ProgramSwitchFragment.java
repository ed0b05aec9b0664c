package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.Config;

import java.util.ArrayList;
import java.util.List;

/** Today's programmes of the channel being watched, the one on air in the theme colour. */
public class ProgramSwitchFragment extends DialogFragment {
	private String channelId, channelName;
	private final List<EventListObject.EventListItem> events = new ArrayList<EventListObject.EventListItem>();

	public static ProgramSwitchFragment createFragment(String channelId, String channelName) {
		ProgramSwitchFragment fragment = new ProgramSwitchFragment();
		fragment.channelId = channelId;
		fragment.channelName = channelName;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(channelName);
		ListView list = new ListView(inflater.getContext());
		final ArrayAdapter<EventListObject.EventListItem> adapter = new ArrayAdapter<EventListObject.EventListItem>(
				inflater.getContext(), android.R.layout.simple_list_item_1, events) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				EventListObject.EventListItem item = getItem(position);
				v.setText(TimeHelper.getTimeString_e(item.getStart_time()) + "  " + item.getEvent_name());
				v.setTextColor("0".equals(item.getStatus()) ? getResources().getColor(Config.currentThemeColorId)
						: 0xff323232);
				return v;
			}
		};
		list.setAdapter(adapter);
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("chnlid", channelId);
		params.put("pageidx", "1");
		params.put("pagenum", "100");
		params.put("starttime", TimeHelper.getDayStartTime(0) + "");
		params.put("endtime", TimeHelper.getDayStartTime(1) + "");
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
				Config.SERVER_SLAVE + "media/event/get_list", params, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content == null)
							return;
						EventListObject response = new Gson().fromJson(content, EventListObject.class);
						if (response.getEvent_list() != null)
							events.addAll(response.getEvent_list());
						adapter.notifyDataSetChanged();
					}
				});
		return list;
	}
}
