/*
 * Keeps a shared list of live activities in the order they opened; an activity must add itself
 * when created and remove itself when destroyed, or the list keeps it reachable.
 */
package com.pelvavik.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 Activity，最后一个是最上面的页面
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
