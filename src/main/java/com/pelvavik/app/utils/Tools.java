/*
 * Unrelated static helpers: naming the phone's ROM from system properties, checking a mobile
 * number, deciding whether a touch should hide the keyboard, converting dp to pixels, and testing
 * whether a package is installed.
 */
package com.pelvavik.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class Tools {

    /**
     * 手机系统名称：按 ROM 的系统属性判断，都没有时为 Android
     */
    public static String getSystem() {
        // Order matters: a device that matches several properties reports the first match.
        if (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return "MIUI";
        } else if (!TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"))) {
            return "EMUI";
        } else if (getSystemProperty("ro.build.display.id").toLowerCase().contains("flyme")) {
            return "Flyme";
        }
        return "Android";
    }

    private static String getSystemProperty(String name) {
        try {
            // SystemProperties is hidden from the SDK, hence reflection; any failure, such as a
            // missing class or method, yields an empty string.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 中国大陆手机号
     */
    public static boolean isMobile(String mobile) {
        // Eleven digits, a 1 then 3 to 9; 13800138000 passes, while 12345678901 fails on its
        // second digit.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 触摸点不在获得焦点的输入框内时，需要隐藏软键盘
     */
    public static boolean isShouldHideInput(View v, MotionEvent event) {
        if (v instanceof EditText) {
            // Window coordinates of the field's top-left corner.
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int right = left + v.getWidth();
            int bottom = top + v.getHeight();
            // Strict bounds: a touch exactly on an edge counts as outside. Views that are not an
            // EditText never ask for hiding.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px,
        // and 10 dp gives 15.5, truncated to 15.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        try {
            // Flags 0 is enough to learn whether the package exists; NameNotFoundException means
            // it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
