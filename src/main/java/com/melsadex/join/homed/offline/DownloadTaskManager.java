/*
 * Holds one list of tasks that is shared by the caller's thread and a single worker thread. Every
 * status change goes through the synchronized setStatus, which rewrites tasks.json with the whole
 * list. download adds or reuses a task and queues it. The worker then streams the task's URL to
 * its path, marking it downloading and then done or failed.
 */
package com.melsadex.join.homed.offline;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads programmes over HTTP, one at a time in the background, into files/downloads. The task
 * list is kept in files/downloads/tasks.json; a task cut off by a restart starts again.
 */
public class DownloadTaskManager {

	static final String TAG = DownloadTaskManager.class.getSimpleName();

	public static class DownloadTask {
		/** 0 waiting, 1 downloading, 2 done, 3 failed */
		public int status;
		/** 2 video (contentJson is a VideoDetail), 4 look-back (an EventDetail) */
		public int type;
		public long id;
		public String url;
		public String path;
		public String contentJson;
	}

	private static DownloadTaskManager sManager;

	private File mDir;
	private List<DownloadTask> mTasks;
	/**
	 * A single thread, so queued tasks run one after another in the order they were started.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	private Gson gson = new Gson();

	private DownloadTaskManager(File dir) {
		mDir = dir;
		mDir.mkdirs();
		try {
			InputStreamReader in = new InputStreamReader(new FileInputStream(new File(mDir, "tasks.json")), "UTF-8");
			mTasks = gson.fromJson(in, new TypeToken<List<DownloadTask>>() {}.getType());
			in.close();
		} catch (Exception e) {
			// A missing or unreadable file just leaves an empty list.
			Log.d(TAG, "no saved tasks: " + e);
		}
		if (mTasks == null) {
			mTasks = new ArrayList<DownloadTask>();
		}
		for (DownloadTask task : mTasks) {
			// Waiting and downloading tasks were cut off, so they are queued again from the start.
			if (task.status < 2) {
				start(task);
			}
		}
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (sManager == null) {
			sManager = new DownloadTaskManager(new File(MobileApplication.sApp.getFilesDir(), "downloads"));
		}
		return sManager;
	}

	public synchronized List<DownloadTask> getAllTasks() {
		// A copy of the list, but the task objects in it are the live ones whose status the worker
		// updates.
		return new ArrayList<DownloadTask>(mTasks);
	}

	/** detail is the programme's VideoDetail or EventDetail; a failed task is tried again. */
	public synchronized void download(long id, int type, String url, Object detail) {
		DownloadTask task = null;
		for (DownloadTask t : mTasks) {
			if (t.id == id && t.type == type) {
				task = t;
			}
		}
		// A task that is waiting, downloading or done is left alone; only a failed one is reused.
		if (task != null && task.status != 3) {
			return;
		}
		if (task == null) {
			task = new DownloadTask();
			task.id = id;
			task.type = type;
			// The file name is the type and id, so type 2 with id 1234 is saved as 2_1234, and a
			// retried task keeps its file.
			task.path = new File(mDir, type + "_" + id).getPath();
			mTasks.add(task);
		}
		task.url = url;
		task.contentJson = gson.toJson(detail);
		start(task);
	}

	private void start(final DownloadTask task) {
		// Saved as waiting before it is queued, so a restart before the worker picks it up still
		// resumes it.
		setStatus(task, 0);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				setStatus(task, 1);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
					// Any status other than 200 ends the task as failed through the catch below.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(task.path);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					setStatus(task, 2);
				} catch (Exception e) {
					Log.d(TAG, "download " + task.url + ": " + e);
					setStatus(task, 3);
				}
			}
		});
	}

	private synchronized void setStatus(DownloadTask task, int status) {
		task.status = status;
		try {
			OutputStream out = new FileOutputStream(new File(mDir, "tasks.json"));
			out.write(gson.toJson(mTasks).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.d(TAG, "tasks not saved: " + e);
		}
	}
}
