/*
 * Downloads an update APK through the system DownloadManager and starts the installer once it
 * completes. downloadApk enqueues the request and records the download id and target path in
 * private preferences; the receiver from registerBroadcast matches each completion broadcast
 * against that id and installs the file. isDownNewestApk lets a finished earlier download be
 * reused instead of fetched again. registerBroadcast must run before the download finishes, and
 * unregisterBroadcast takes the same context afterwards.
 */
package com.pelvavik.app.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.pelvavik.app.BuildConfig;

import java.io.File;

/**
 * 用系统下载管理器下载新版本 apk，下载完成后安装
 */
public class DownloadApk {
    private static final String PREFS_NAME = "DownloadApk";
    private static final String KEY_DOWNLOAD_ID = "downloadId";
    private static final String KEY_APK_PATH = "apkPath";
    private static final String AUTHORITY = "com.pelvavik.app.fileprovider";

    /**
     * Kept so unregisterBroadcast can remove the same instance it registered.
     */
    private static BroadcastReceiver mReceiver;

    public static void registerBroadcast(Context context) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks an intent without an id and is also the default when none is stored, so
                // the first check stops a missing id matching a missing record.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                SharedPreferences prefs = getPrefs(context);
                // Every finished download on the device sends this broadcast; only the id recorded
                // by downloadApk leads to an install.
                if (id != -1 && id == prefs.getLong(KEY_DOWNLOAD_ID, -1)) {
                    File apk = new File(prefs.getString(KEY_APK_PATH, ""));
                    // No install when the recorded path holds no file.
                    if (apk.exists()) {
                        installApk(context, apk);
                    }
                }
            }
        };
        context.registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void unregisterBroadcast(Context context) {
        // Does nothing when no receiver is held; clearing the field keeps a second call from
        // unregistering again, which would throw IllegalArgumentException.
        if (mReceiver != null) {
            context.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * 已下载的 apk 存在，且比当前版本新
     */
    public static boolean isDownNewestApk(Context context, int versionCode) {
        // A null default means no download was ever recorded.
        String path = getPrefs(context).getString(KEY_APK_PATH, null);
        if (path == null || !new File(path).exists()) {
            return false;
        }
        // Reads the version from the archive itself; a partial or corrupt file yields null and
        // counts as not newer.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        // Strictly greater: an APK with versionCode 5 while version 5 runs is not reused.
        return info != null && info.versionCode > versionCode;
    }

    public static void downloadApk(Context context, String url, String title, String name) {
        // App-specific external downloads folder, so the path depends only on name. Reuse needs
        // both that the recorded path is this file and that the file is a newer build.
        File apk = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name + ".apk");
        // 已下载的新版本直接安装
        if (apk.getPath().equals(getPrefs(context).getString(KEY_APK_PATH, null))
                && isDownNewestApk(context, BuildConfig.VERSION_CODE)) {
            installApk(context, apk);
            return;
        }
        // Clears any older file at the destination before the new download writes there.
        if (apk.exists()) {
            apk.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setMimeType("application/vnd.android.package-archive");
        // The notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(apk));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; completion arrives later as the broadcast handled above.
        long id = downloadManager.enqueue(request);
        // Overwrites any earlier record, so only the most recently enqueued download triggers an
        // install.
        getPrefs(context).edit().putLong(KEY_DOWNLOAD_ID, id).putString(KEY_APK_PATH, apk.getPath()).apply();
    }

    private static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a file URI handed to another app throws FileUriExposedException, so a
        // content URI from the FileProvider under AUTHORITY is used and read access granted; that
        // authority must match a declared provider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, AUTHORITY, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The broadcast's context may not be an Activity, so the installer needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
