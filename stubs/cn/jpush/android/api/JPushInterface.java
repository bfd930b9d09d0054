// Stand-in for the JPush push SDK (not served): no push service, init only logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "Push initialised for " + context.getPackageName());
        if (debugMode) {
            Log.d(TAG, "Debug mode on (stand-in: no push connection is made)");
        }
    }
}
