/*
 * Checks whether the system download-manager package is enabled and, if it is not, opens that
 * package's settings page so the user can enable it. The single instance holds the application
 * context, so callers may pass any Context.
 */
package com.pelvavik.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统下载管理器是否可用
 */
public class DownLoadUtils {
    private static final String DOWNLOAD_MANAGER_PACKAGE = "com.android.providers.downloads";
    private static DownLoadUtils instance;

    private final Context mContext;

    private DownLoadUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DownLoadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DownLoadUtils(context);
        }
        return instance;
    }

    /**
     * 下载管理器被停用时不能下载
     */
    public boolean canDownload() {
        try {
            // Returns the state set by the user or system; DEFAULT and ENABLED both pass the
            // checks below.
            int state = mContext.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 打开下载管理器的应用详情，让用户启用它
     */
    public void skipToDownloadManager() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + DOWNLOAD_MANAGER_PACKAGE));
        // Needed because the application context is not an Activity; without a new task,
        // startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
