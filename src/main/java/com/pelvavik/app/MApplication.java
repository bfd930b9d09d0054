/*
 * Sets up process-wide state when the app starts, but only in the main process. In that process it
 * stores the application context, initializes SystemParams, records the system type from Tools,
 * starts JPush, configures the UMeng share platforms and prepares a location service with its
 * default options. A lifecycle callback keeps a static foreground flag current as activities
 * resume and pause. Other classes read the stored context, system type and flag through static
 * getters. In any process where the setup was skipped, these return null or false.
 */
package com.pelvavik.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.pelvavik.app.config.SystemParams;
import com.pelvavik.app.utils.LocationService;
import com.pelvavik.app.utils.Tools;

import java.util.List;

public class MApplication extends Application {

    /**
     * Set only in the main process and stays null elsewhere, so getContext() returns null there.
     */
    private static Context mContext;
    private static String mSystemType;
    /**
     * Shared by all activities: it becomes true after any activity resumes and false after any
     * pauses. Switching from activity A to B goes false on A's pause, then true on B's resume.
     */
    private static boolean isForeground = false;

    /**
     * Public so callers holding the MApplication instance can reach it; it is null unless the
     * main-process setup ran.
     */
    public LocationService locationService;
    public Vibrator mVibrator;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs in every process of the app, so shouldInit limits the one-time setup to
        // the main process.
        if (shouldInit()) {
            // 初始化全局变量
            mContext = getApplicationContext();
            SystemParams.init(this);

            // 获取手机系统类型
            mSystemType = Tools.getSystem();

            // 初始化极光推送
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);

            // 初始化第三方登录、分享
            UMShareAPI.get(this);
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "");

            // 设置定位信息
            locationService = new LocationService(getApplicationContext());
            mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            // The default option is applied right after construction, so the service carries it
            // before any caller uses the service.
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());

            // 记录应用打开还是关闭
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {
                    isForeground = true;
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    isForeground = false;
                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }
            });
        }
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getSystemType() {
        return mSystemType;
    }

    public static boolean isForeground() {
        return isForeground;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Finds this process among the running ones by pid and returns true only if its name equals
     * the package name, which is the main process's default name. It returns false when no entry
     * matches.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
