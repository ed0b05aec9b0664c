/*
 * Builds a plain ListView whose adapter is backed by the channels list, then requests up to 500
 * channels in one page. The answer appends every channel not marked hidden and refreshes the
 * adapter. The dialog closes on any pick, and the listener hears only of a channel other than
 * channelId.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel list over live TV, the current channel in the theme colour. Picking another channel
 * calls onSeriesItemClick with its id.
 */
public class ChannelSwitchFragment extends DialogFragment {
	private String channelId;
	private MoreListener listener;
	/**
	 * Starts empty, so the dialog shows no rows until the request answers; the adapter reads this
	 * same list.
	 */
	private final List<ChannelListObject.ChannelListItem> channels = new ArrayList<ChannelListObject.ChannelListItem>();

	public static ChannelSwitchFragment createFragment(String channelId, MoreListener listener) {
		ChannelSwitchFragment fragment = new ChannelSwitchFragment();
		fragment.channelId = channelId;
		fragment.listener = listener;
		// Called before the dialog is created, so its window has no title bar.
		fragment.setStyle(STYLE_NO_TITLE, 0);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ListView list = new ListView(inflater.getContext());
		final ArrayAdapter<ChannelListObject.ChannelListItem> adapter = new ArrayAdapter<ChannelListObject.ChannelListItem>(
				inflater.getContext(), android.R.layout.simple_list_item_1, channels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				ChannelListObject.ChannelListItem item = getItem(position);
				// The number is padded to three digits, so channel number 5 shows as "005"
				// followed by two spaces and the name.
				v.setText(String.format("%03d", Integer.valueOf(item.getChnl_num())) + "  " + item.getChnl_name());
				// Only the row whose id equals channelId takes the theme colour; every other row
				// is dark grey.
				v.setTextColor(item.getChnl_id().equals(channelId) ? getResources().getColor(Config.currentThemeColorId)
						: 0xff323232);
				return v;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String picked = channels.get(position).getChnl_id();
				// Dismiss first, then report; tapping the current channel only closes the list.
				dismiss();
				if (!picked.equals(channelId))
					listener.onSeriesItemClick(picked, null);
			}
		});
		String url = Config.SERVER_SLAVE + "media/channel/get_list?accesstoken=" + Config.access_token
				+ "&pageidx=1&pagenum=500";
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						// No answer leaves the list empty.
						if (content == null)
							return;
						ChannelListObject response = new Gson().fromJson(content, ChannelListObject.class);
						// A null chnl_list adds nothing, and channels with is_hide 1 are left out.
						if (response.getChnl_list() != null)
							for (ChannelListObject.ChannelListItem item : response.getChnl_list())
								if (item.getIs_hide() != 1)
									channels.add(item);
						adapter.notifyDataSetChanged();
					}
				});
		return list;
	}
}
