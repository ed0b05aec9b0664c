/*
 * Launches the system content picker once and collects every returned image URI, either from the
 * clip data or from the single data URI. Each image is copied into cache/feedback and its path
 * recorded through dbHelper, and the activity then finishes whatever the result.
 */
package com.melsadex.join.homed.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melsadex.join.homed.database.dbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks images from the phone's gallery for the feedback screen. Each pick is copied into the
 * app's cache and its path saved in table_image, up to MAX images in all; FeedBackFragment reads
 * them back from there when it resumes.
 */
public class AlbumActivity extends Activity {
	public static final int MAX = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation, so a recreated activity waits for the pending result instead of
		// opening a second picker.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(pick, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			List<Uri> uris = new ArrayList<Uri>();
			ClipData clip = data.getClipData();
			for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
				uris.add(clip.getItemAt(i).getUri());
			}
			// A single pick may come back only through getData, so that URI is used when the clip
			// data gave nothing.
			if (uris.isEmpty() && data.getData() != null) {
				uris.add(data.getData());
			}
			dbHelper db = dbHelper.getInstance(this);
			File dir = new File(getCacheDir(), "feedback");
			dir.mkdirs();
			// The count is read from the database on each pass, so with 7 images already saved
			// only the first 2 of 5 picks are kept.
			for (int i = 0; i < uris.size() && db.getImageCount() < MAX; i++) {
				// The time plus the index keeps file names distinct within one pass.
				File file = new File(dir, System.currentTimeMillis() + "_" + i + ".jpg");
				if (copy(uris.get(i), file)) {
					// A failed copy is not recorded.
					db.insertImage(file.getPath());
				}
			}
		}
		// Also reached on cancel, so the activity never stays on screen.
		finish();
	}

	private boolean copy(Uri uri, File to) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
