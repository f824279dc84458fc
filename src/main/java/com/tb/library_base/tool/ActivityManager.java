/*
 * Process-wide registry of activities, created lazily as a single instance, used to finish one
 * activity, all of them, or all but those with named classes at once. Activities enter through
 * addActivity and leave the list when they are closed through this class.
 */
package com.tb.library_base.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that registered themselves with addActivity, so they can be closed together.
 */
public class ActivityManager {

    private static ActivityManager activityManager;
    private final List<Activity> activityList = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (activityManager == null) {
            synchronized (ActivityManager.class) {
                if (activityManager == null) {
                    activityManager = new ActivityManager();
                }
            }
        }
        return activityManager;
    }

    public void addActivity(Activity activity) {
        // contains uses equals, so registering the same activity again is ignored.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 关闭当前页面
     */
    public void finishCurrent(Activity activity) {
        activityList.remove(activity);
        activity.finish();
    }

    /**
     * 关闭所有已登记的页面
     */
    public void finishAll() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * 关闭已登记的页面，保留类名在列表中的页面
     */
    public void finishAllWithFilter(List<String> keepClassNames) {
        // Iterates a copy because removing from the list while looping over it directly would
        // throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activityList)) {
            // keepClassNames must hold fully qualified names, as getClass().getName() returns.
            if (!keepClassNames.contains(activity.getClass().getName())) {
                activityList.remove(activity);
                activity.finish();
            }
        }
    }
}
