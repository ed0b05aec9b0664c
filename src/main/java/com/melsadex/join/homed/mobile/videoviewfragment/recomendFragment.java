package com.melsadex.join.homed.mobile.videoviewfragment;

import android.annotation.SuppressLint;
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
import cn.ipanel.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.VideoView_Movie;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommendations for the programme being played, of its own kind (catch-up for type 3, else
 * films), at most 11, as the portrait "推荐" tab lists them. A pick answers
 * onSeriesItemClick(id, seriesId), with a null id when the item stands for its whole series.
 */
@SuppressLint("ValidFragment")
public class recomendFragment extends DialogFragment {
	private final String videoId;
	private final MoreListener listener;
	private final int type;
	private final List<RecommendData.RecommendInfo> items = new ArrayList<RecommendData.RecommendInfo>();

	public recomendFragment(String videoId, MoreListener listener, int type) {
		this.videoId = videoId;
		this.listener = listener;
		this.type = type;
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(inflater.getContext());
		final ArrayAdapter<RecommendData.RecommendInfo> adapter = new ArrayAdapter<RecommendData.RecommendInfo>(
				inflater.getContext(), android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(getItem(position).getName());
				return v;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendData.RecommendInfo info = items.get(position);
				dismiss();
				listener.onSeriesItemClick(info.getId().equals(info.getSeries_id()) ? null : info.getId(),
						info.getSeries_id());
			}
		});
		RequestParams params = new RequestParams();
		params.put("accesstoken", Config.access_token);
		params.put("id", videoId);
		params.put("num", "20");
		JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.ForceUpdate,
				Config.SERVER_SLAVE + "recommend/get_recommend_by_id", params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String content) {
						if (content == null)
							return;
						RecommendData response = new Gson().fromJson(content, RecommendData.class);
						if (response.getRecommendList() == null)
							return;
						int kind = type == VideoView_Movie.TYPE_BACKTV ? 4 : 2;
						for (RecommendData.RecommendInfo info : response.getListByIndex(0)) {
							if (info.getType() == kind)
								items.add(info);
							if (items.size() > 10)
								break;
						}
						adapter.notifyDataSetChanged();
					}
				});
		return list;
	}
}
