/*
 * Each entry point first checks the network and the non-Wi-Fi setting, then fetches programme info
 * from the server. downloadSeries tries the look-back event first and falls back to getVideo when
 * the event lookup returns no usable event. A usable reply needs a play token and a demand URL.
 * The download URL is built from the first demand URL by url and passed to DownloadTaskManager
 * with type 4 for events or 2 for videos. Requests run on the application context, and every
 * outcome becomes a dialog on the given fragment manager.
 */
package com.melsadex.join.homed.offline;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.NetWorkUtils;
import com.melsadex.join.homed.helper.TimeHelper;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.List;

/**
 * Looks a programme up and hands it to DownloadTaskManager at the quality chosen in the download
 * settings; the outcome is told in a dialog.
 */
public class LocalDownloadManager {

	static final String TAG = LocalDownloadManager.class.getSimpleName();

	/** Indexed by the "set" preference download_rate: 超清, 高清, 标清, 流畅. */
	private static final String[] RATES = { "shd", "hd", "sd", "ld" };

	private static LocalDownloadManager sManager;

	private Gson gson = new Gson();

	public static synchronized LocalDownloadManager getInstance() {
		if (sManager == null) {
			sManager = new LocalDownloadManager();
		}
		return sManager;
	}

	public void downloadMovie(String videoId, FragmentManager fm) {
		if (networkAllowed(fm)) {
			getVideo(videoId, fm);
		}
	}

	/** id is a look-back event, or a video of a series when no such event is found. */
	public void downloadSeries(final String id, final FragmentManager fm) {
		if (!networkAllowed(fm)) return;
		String url = Config.SERVER_SLAVE + "media/event/get_info?accesstoken=" + Config.access_token
				+ "&eventid=" + id + "&deviceid=" + Config.deviceid;
		// Uses the application context rather than a screen, so the request is not tied to the
		// screen that started it.
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						if (content == null) {
							// Only a null reply counts as a failure here; a reply with a nonzero
							// ret falls through to the video lookup.
							showDialog(fm, "获取节目信息失败");
							return;
						}
						EventDetail event = gson.fromJson(content, EventDetail.class);
						if (event == null || event.getRet() != 0) {
							getVideo(id, fm);
						} else if (TextUtils.isEmpty(event.getPlay_token()) || event.getDemand_url() == null
								|| event.getDemand_url().isEmpty()) {
							showDialog(fm, "该节目暂时不能缓存");
						} else {
							Uri.Builder builder = Uri.parse(event.getDemand_url().get(0)).buildUpon();
							// A look-back download is marked by playtype and bounded by the
							// event's start and end times, as formatted by TimeHelper.
							builder.appendQueryParameter("playtype", "lookback");
							builder.appendQueryParameter("starttime", TimeHelper.getDateTime_d(event.getStart_time()));
							builder.appendQueryParameter("endtime", TimeHelper.getDateTime_d(event.getEnd_time()));
							// The id must parse as a long; together with type 4 it is the task's
							// key.
							DownloadTaskManager.getInstance().download(Long.parseLong(id), 4,
									url(builder, "eventid", id, event.getPlay_token(), event.getRate_list()), event);
							showDialog(fm, "已加入缓存：" + event.getEvent_name());
						}
					}
				});
	}

	private void getVideo(final String id, final FragmentManager fm) {
		String url = Config.SERVER_SLAVE + "media/video/get_info?accesstoken=" + Config.access_token
				+ "&videoid=" + id + "&deviceid=" + Config.deviceid;
		JSONApiHelper.callJSONAPI(MobileApplication.sApp, JSONApiHelper.CallbackType.NoCache, url, null,
				new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String content) {
						VideoDetail video = content == null ? null : gson.fromJson(content, VideoDetail.class);
						// A null reply or a nonzero ret ends in the failure dialog; there is no
						// further fallback here.
						if (video == null || video.getRet() != 0) {
							showDialog(fm, "获取节目信息失败");
						} else if (TextUtils.isEmpty(video.getPlay_token()) || video.getDemand_url() == null
								|| video.getDemand_url().isEmpty()) {
							showDialog(fm, "该节目暂时不能缓存");
						} else {
							Uri.Builder builder = Uri.parse(video.getDemand_url().get(0)).buildUpon();
							DownloadTaskManager.getInstance().download(Long.parseLong(id), 2,
									url(builder, "videoid", id, video.getPlay_token(), video.getRate_list()), video);
							showDialog(fm, "已加入缓存：" + video.getVideo_name());
						}
					}
				});
	}

	/** The chosen rate is asked for only when the programme offers it; else the server's default. */
	private String url(Uri.Builder builder, String key, String id, String playtoken, List<String> rates) {
		builder.appendQueryParameter("userid", Config.uid);
		builder.appendQueryParameter(key, id);
		builder.appendQueryParameter("playtoken", playtoken);
		builder.appendQueryParameter("deviceid", Config.deviceid + "");
		builder.appendQueryParameter("auth", "no");
		// Defaults to 0; a value of 1 picks "hd", which is added only if the programme's rate list
		// contains "hd".
		int rate = MobileApplication.sApp.getSharedPreferences("set", Context.MODE_PRIVATE).getInt("download_rate", 0);
		if (rates != null && rates.contains(RATES[rate])) {
			builder.appendQueryParameter("rate", RATES[rate]);
		}
		return builder.build().toString();
	}

	/** Without Wi-Fi, downloading needs the "set" switch nonwifidown. */
	private boolean networkAllowed(FragmentManager fm) {
		int type = NetWorkUtils.getNetWorkType(MobileApplication.sApp);
		// Type 0 means no network, so the download stops with a dialog.
		if (type == 0) {
			showDialog(fm, "当前网络不可用！");
			return false;
		}
		// Any type but 4 counts as non-Wi-Fi and needs nonwifidown set to true; it defaults to
		// false, so such downloads are refused until the user turns it on.
		if (type != 4 && !MobileApplication.sApp.getSharedPreferences("set", Context.MODE_PRIVATE)
				.getBoolean("nonwifidown", false)) {
			showDialog(fm, "当前为非wifi网络，请在设置中允许非wifi模式下缓存");
			return false;
		}
		return true;
	}

	/** The reply may come after the screen has stopped, so state loss is allowed. */
	private void showDialog(FragmentManager fm, String text) {
		// A destroyed fragment manager cannot take a transaction, so the message is dropped then.
		if (!fm.isDestroyed()) {
			fm.beginTransaction().add(MessageDialog.getInstance(105, text), TAG).commitAllowingStateLoss();
		}
	}
}
