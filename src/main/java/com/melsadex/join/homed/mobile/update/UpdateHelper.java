/*
 * Checks whether the server offers a newer build, then downloads it through DownloadManager and
 * hands the finished APK to the system installer. checkForUpdate clears old APKs, fetches
 * version.properties and sets hasNew and prop; getResult exposes the flag. downloadUpdate
 * registers downloadCompleteReceiver and starts a download only when checkDownloadStatus finds no
 * active or installable one. The enqueued id lives in the AppUpdate preference download_id, which
 * the receiver and checkDownloadStatus match and reset to -1. Downloads land in the same external
 * files directory that deleteApks empties.
 */
package com.melsadex.join.homed.mobile.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Properties;

public class UpdateHelper {

    static final String HOST = "http://192.168.35.100/android/";
    static final String URL_META = HOST + "version.properties";

    static final String PROP_VER_CODE = "app.version.code";
    static final String PROP_VER_MAJOR = "app.version.major";
    static final String PROP_VER_MINOR = "app.version.minor";
    static final String PROP_APP_FILE = "app.file";
    static final String PROP_DOWNLOAD_ID = "download_id";
    static SharedPreferences sp;
    /**
     * Parsed version.properties from the latest response to either helper's checkForUpdate;
     * downloadUpdate reads app.file from it.
     */
    static Properties prop;
    /**
     * Set false at the start of each check and true only when the server version code is higher.
     */
    static boolean hasNew = false;

    /** The update host: the "set" preference update_host, else HOST. */
    static String host(Context ctx) {
        return ctx.getSharedPreferences("set", Context.MODE_PRIVATE).getString("update_host", HOST);
    }

    /**
     * Reports the flag as set so far; it stays false until the response listener has compared
     * versions.
     */
    public static boolean getResult() {
        return hasNew;
    }

    public static void checkForUpdate(final Context ctx) {
        hasNew = false;

        sp = ctx.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);

        // Clearing APKs here discards a finished but uninstalled download from an earlier run
        // before the new check.
        deleteApks(ctx);

        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, host(ctx) + "version.properties", null, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String text) {
                try {
                    prop = new Properties();
                    prop.load(new ByteArrayInputStream(text.getBytes()));
                    String ver = prop.getProperty(PROP_VER_CODE);
                    PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    // Example: server code 12 against installed 11 sets hasNew; a missing or
                    // non-numeric code throws NumberFormatException into the catch and leaves it
                    // false.
                    if (Integer.valueOf(ver) > pi.versionCode) {
                        hasNew = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    protected static void deleteApks(Context ctx) {
        File folder = ctx.getExternalFilesDir(null);
        System.out.println("folder:" + folder);
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    System.out.println("f.name:"+f.getName());
                    try {
                        if (f.getName().toLowerCase().endsWith(".apk")) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Precondition: prop must hold a parsed response, since the file name comes from its app.file
     * entry. The stored id defaults to -1, which matches no download.
     */
    public static void downloadUpdate(Context ctx) {
        if (sp == null)
            sp = ctx.getSharedPreferences("AppUpdate", Context.MODE_PRIVATE);

        registerDownloadReceiver(ctx);

        // true means a download is still pending, running or paused, or a completed one was just
        // sent to the installer; only false starts a fresh download.
        boolean downStatus = checkDownloadStatus(ctx, sp.getLong(PROP_DOWNLOAD_ID, -1));

        if (!downStatus) {
            String file = prop.getProperty(PROP_APP_FILE);
            downloadApk(ctx, file);
            Toast.makeText(ctx, "已经开始下载...", 300).show();
        }
    }

    /**
     * Pair this with an earlier registration on the same context; Android throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public static void unregisterDownloadReceiver(Context ctx) {
        ctx.unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Fires for every finished DownloadManager job; acting only when the broadcast id equals the
     * stored one ignores other downloads. The defaults differ (-1 stored, 0 extra), so values
     * missing on both sides never match.
     */
    static BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            System.out.println("UpdateHelper,downloadCompleteReceiver start");
            long aid = sp.getLong(PROP_DOWNLOAD_ID, -1);
            long bid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (aid == bid) {
                checkDownloadStatus(context, sp.getLong(PROP_DOWNLOAD_ID, -1));
            }
        }
    };

    private static void registerDownloadReceiver(Context ctx) {
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        ctx.registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);
    }

    /**
     * Returns true for an active download or a successful one whose APK was launched for install.
     * Returns false otherwise, including an id of -1 or unknown and a failed download.
     */
    protected static boolean checkDownloadStatus(Context context, long downloadId) {
        System.out.println("checkDownloadStatus,start");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = downloadManager.query(query);
        System.out.println("checkDownloadStatus,1111111");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    System.out.println("checkDownloadStatus,22222222");
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // DownloadManager statuses are single bits (pending 1, running 2, paused 4),
                    // so masking with their union catches any in-progress state; successful (8)
                    // and failed (16) fall through.
                    if ((c.getInt(columnIndex) & (DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED)) != 0) {
                        return true;
                    }
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileUri = c.getString(fileUriIdx);
                        System.out.println("checkDownloadStatus,333333333");
                        // A file whose package name or signatures differ from this app is rejected
                        // and the stored id cleared, so the next downloadUpdate fetches it again.
                        if (fileUri == null || !matchesInstalledPackage(context, Uri.parse(fileUri).getPath())) {
                            sp.edit().putLong(PROP_DOWNLOAD_ID, -1).commit();
                            return false;
                        }
                        try {
                            System.out.println("checkDownloadStatus,4444444");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(fileUri), "application/vnd.android.package-archive");
                            // NEW_TASK is needed because the context may be an application or
                            // receiver context rather than an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                            // Clearing the id after launching keeps a later downloadUpdate from
                            // reopening the installer for the same file.
                            sp.edit().putLong(PROP_DOWNLOAD_ID, -1).commit();

                        } catch (Exception e) {
                            e.printStackTrace();
                            context.unregisterReceiver(downloadCompleteReceiver);
                            return false;
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    c.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Accepts the archive only if it parses and has at least one signature. It must also declare
     * this app's package name, and its signature array must equal the installed one element by
     * element, in order.
     */
    private static boolean matchesInstalledPackage(Context context, String path) {
        if (path == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the URL by appending the file name to host, e.g. a host ending in android/ plus
     * app.apk. The file is saved under that name at the root of the external files dir; a null
     * name starts nothing.
     */
    protected static void downloadApk(Context context, String file) {
        if (file != null) {
            String downloadUrl = host(context) + file;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            // Restricted to Wi-Fi, so without it the job waits, and downloadUpdate keeps seeing it
            // as active.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(file);
            request.setDescription("HomedMobile Update");
            request.setVisibleInDownloadsUi(false);
            request.setDestinationInExternalFilesDir(context, null, file);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long downloadId = downloadManager.enqueue(request);

            // commit writes the id synchronously so the receiver and later status checks can match
            // this job.
            sp.edit().putLong(PROP_DOWNLOAD_ID, downloadId).commit();
        }
    }

}
