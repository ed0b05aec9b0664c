/*
 * Checks a server's version.properties against the installed app, then either tells the user an
 * update exists or clears leftover APK files. checkForUpdate fetches the file from
 * UpdateHelper.host, parses it, and stores the Properties in UpdateHelper.prop.
 * UpdateHelper.downloadUpdate later reads the APK name from that shared field, so this check must
 * run before a download starts from the notification's activity. A higher server version code
 * leads to showNotification; an equal or lower one leads to deleteApks.
 */
package com.melsadex.join.homed.mobile.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.UpdateActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

public class AutoUpdateHelper {
    
    static final String HOST = "http://192.168.35.100/android/";
    static final String URL_META = HOST + "version.properties";
    
    static final String PROP_VER_CODE = "app.version.code";
    static final String PROP_VER_MAJOR = "app.version.major";
    static final String PROP_VER_MINOR = "app.version.minor";
    static final String PROP_APP_FILE = "app.file";
    static final String PROP_DOWNLOAD_ID = "download_id";
    static SharedPreferences sp;
    
    public static void checkForUpdate(final Context ctx) {
        sp = ctx.getSharedPreferences("AppUpdate",Context.MODE_PRIVATE);
        
        JSONApiHelper.callJSONAPI(ctx, JSONApiHelper.CallbackType.NoCache, UpdateHelper.host(ctx) + "version.properties", null, new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String text) {
                        // A null response shows a short toast saying the update address cannot be
                        // reached; parsing is tried only on a non-null body.
                        if (text!=null) {
                            try {                               
                                Properties prop = new Properties();
                                prop.load(new ByteArrayInputStream(text.getBytes()));
                                UpdateHelper.prop = prop;
                                String ver = prop.getProperty(PROP_VER_CODE);
                                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                                // Major and minor are joined with no separator, so "2" and "3"
                                // give "23"; a missing key adds the text "null".
                                String vname = prop.getProperty(PROP_VER_MAJOR) + prop.getProperty(PROP_VER_MINOR);
                                System.out.println("server:" + Integer.valueOf(ver) + " local:" + pi.versionCode);
                                // Integer.valueOf throws NumberFormatException for a missing or
                                // non-numeric code, and the catch below swallows it, so neither a
                                // notification nor cleanup happens. Example: server 12 against
                                // installed 11 notifies; 11 against 11 deletes APKs.
                                if (Integer.valueOf(ver) > pi.versionCode) {
                                    showNotification(ctx, pi.versionName, vname, prop.getProperty(PROP_APP_FILE));
                                } else {
                                    deleteApks(ctx);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(ctx, "更新地址无法访问", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
        
    }

    /**
     * Deletes each top-level entry in the app's external files directory whose name ends in .apk,
     * ignoring case, so "Homed.APK" goes too; subfolders are not entered. getExternalFilesDir
     * returns null when shared storage is unavailable, and listFiles returns null on an I/O error;
     * both cases end quietly.
     */
    protected static void deleteApks(Context ctx) {
        File folder = ctx.getExternalFilesDir(null);
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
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
     * Posts notification id 3, so a later call replaces the earlier one instead of stacking.
     * Tapping it opens UpdateActivity with the boolean extra update set to true.
     */
    protected static void showNotification(Context ctx, String verCurrent, String verUpdate, String file) {
        NotificationManager nManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ctx,UpdateActivity.class);
        intent.putExtra("update", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is the app_name resource id; FLAG_UPDATE_CURRENT keeps one
        // PendingIntent for that code and refreshes its extras.
        PendingIntent pi = PendingIntent.getActivity(ctx, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_app;
        // MessageFormat fills {0} of prompt_update with the installed version name and {1} with
        // the server's joined version.
        String notificationTextString = MessageFormat.format(ctx.getString(R.string.prompt_update), verCurrent, verUpdate);
        
        String tickerText = "更新通知";
        notification.tickerText = tickerText;
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // recoverBuilder starts from the legacy fields set above (icon, ticker, time, auto-cancel)
        // and adds title, text and the tap intent.
        notification = Notification.Builder.recoverBuilder(ctx, notification).setContentTitle(ctx.getResources().getString(R.string.app_name)).setContentText(notificationTextString).setContentIntent(pi).build();
        // Sound and vibration defaults are set on the built object, after the builder has run.
        notification.defaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE;
        nManager.notify(3, notification);
    } 
}
