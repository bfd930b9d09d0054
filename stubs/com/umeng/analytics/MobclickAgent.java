// Stand-in for the UMeng analytics SDK (not served): page events are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    /**
     * In this stub the scenario type is only logged, whereas the UMeng SDK keeps it and applies it
     * to the statistics it collects afterwards.
     */
    public static void setScenarioType(Context context, EScenarioType type) {
        Log.d(TAG, "Scenario " + type + " for " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "Page resumed: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "Page paused: " + context.getClass().getName());
    }
}
