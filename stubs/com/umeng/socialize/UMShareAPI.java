// Stand-in for the UMeng share SDK (not served): install checks, the answer to a share's ACTION_SEND,
// and a sign-in that never signs anyone in by itself; only an account set by a test via setTestAccount is returned.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Action code passed to UMAuthListener by deleteOauth. */
    private static final int ACTION_DELETE = 1;
    /** Action code passed to UMAuthListener by getPlatformInfo. */
    private static final int ACTION_GET_INFO = 2;

    /** Request code of the ACTION_SEND that ShareAction starts. */
    static final int REQUEST_SHARE = 0x5348;

    private static UMShareAPI instance;

    /** Accounts set by tests: platform -> {uid, accessToken}. */
    private static final Map<SHARE_MEDIA, String[]> testAccounts = new EnumMap<>(SHARE_MEDIA.class);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The share waiting for its app's answer. */
    private SHARE_MEDIA sharePlatform;
    private UMShareListener shareListener;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Only tests call this: the account the platform's app is signed in with, which
     * getPlatformInfo then returns. A null uid removes it.
     */
    public static synchronized void setTestAccount(SHARE_MEDIA platform, String uid, String accessToken) {
        if (uid == null) {
            testAccounts.remove(platform);
        } else {
            testAccounts.put(platform, new String[] {uid, accessToken});
        }
    }

    private static synchronized String[] testAccount(SHARE_MEDIA platform) {
        return testAccounts.get(platform);
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return isAppInstalled(activity, platform);
    }

    static boolean isAppInstalled(Context context, SHARE_MEDIA platform) {
        try {
            context.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void awaitShare(SHARE_MEDIA platform, UMShareListener listener) {
        sharePlatform = platform;
        shareListener = listener;
    }

    /** Answers the waiting share: RESULT_OK is a share made, RESULT_CANCELED one cancelled. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UMShareListener listener = shareListener;
        if (requestCode != REQUEST_SHARE || listener == null) {
            return;
        }
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(sharePlatform);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel(sharePlatform);
        }
    }

    public void release() {
        // Nothing to release.
    }

    /** No sign-in is kept by the stand-in: there is nothing to delete. */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
            }
        });
    }

    /**
     * The platform's app is never opened: the answer is posted straight to the main looper and is
     * a cancel unless setTestAccount gave an account, while UMeng's method goes through the app's
     * authorization.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final boolean installed = isAppInstalled(activity, platform);
        final String[] account = testAccount(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                if (!installed) {
                    listener.onError(platform, ACTION_GET_INFO,
                            new Throwable(platform + " (" + platform.getAppPackage() + ") is not installed"));
                    return;
                }
                if (account == null) {
                    listener.onCancel(platform, ACTION_GET_INFO);
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("uid", account[0]);
                data.put("accessToken", account[1]);
                data.put("name", account[0]);
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }
}
