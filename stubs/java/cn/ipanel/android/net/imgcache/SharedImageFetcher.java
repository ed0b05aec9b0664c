// A small working replacement of the outside library's SharedImageFetcher, written for this
// project from its callers: it loads image URLs into ImageViews off the main thread, with a memory
// cache and a disk cache in the app's cache dir.
package cn.ipanel.android.net.imgcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cn.ipanel.android.net.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SharedImageFetcher {
	private static SharedImageFetcher sFetcher;

	private final Context mContext;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final ExecutorService mLoader = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private SharedImageFetcher(Context appContext) {
		mContext = appContext;
		mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String url, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	/** One fetcher per application. */
	public static synchronized SharedImageFetcher getSharedFetcher(Context ctx) {
		Context appContext = ctx.getApplicationContext();
		if (sFetcher == null || sFetcher.mContext != appContext) {
			sFetcher = new SharedImageFetcher(appContext);
		}
		return sFetcher;
	}

	/**
	 * Shows the image of url in target once loaded. A null url leaves the view as it is; a view
	 * re-targeted to another url meanwhile does not get the older image.
	 */
	public void loadImage(final String url, final ImageView target) {
		if (url == null) {
			return;
		}
		target.setTag(url);
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			target.setImageBitmap(cached);
			return;
		}
		mLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null) {
					return;
				}
				mMemoryCache.put(url, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(target.getTag())) {
							target.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Reads the image from the disk cache, else downloads it and stores it there. */
	private Bitmap fetch(String url) {
		File dir = diskCacheDir(mContext);
		File file = new File(dir, fileName(url));
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getPath());
		}
		byte[] data = AsyncHttpClient.request("GET", url, null, null);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			// Written under a temporary name first, so that no reader sees half a file.
			File part = new File(dir, file.getName() + "." + Thread.currentThread().getId());
			try {
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(part);
				out.write(data);
				out.close();
				part.renameTo(file);
			} catch (IOException e) {
				part.delete();
			}
		}
		return bitmap;
	}

	private static String fileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
			return new BigInteger(1, digest).toString(16);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static File diskCacheDir(Context ctx) {
		return new File(ctx.getCacheDir(), "images");
	}

	/** Deletes every image in the disk cache. */
	public static void clearDiskCache(Context ctx) {
		File[] files = diskCacheDir(ctx).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
