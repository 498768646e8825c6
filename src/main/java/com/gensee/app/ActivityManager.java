/*
 * Tracks open activities on a stack held by a lazily created shared instance. Callers push
 * activities as they open and pop them as they close. The shared instance can also finish every
 * activity above a given one, or finish them all.
 */
package com.gensee.app;

import android.app.Activity;

import java.util.Stack;

public class ActivityManager {
    private Stack<Activity> activities = new Stack<Activity>();
    public static ActivityManager activityManager = null;

    public void push(Activity activity) {
        activities.push(activity);
    }

    private Activity delete(Activity activity) {
        Activity result = null;
        if (activities.remove(activity)) {
            result = activity;
        }

        return result;
    }

    /**
     * Removes the activity from the top when it is there, else from anywhere in the stack. Returns
     * null if the argument is null or not tracked.
     */
    public Activity pop(Activity activity) {
        Activity result = null;
        if (null == activity) {
            return result;
        }
        if (!activities.isEmpty() && activity == activities.peek()) {
            result = activities.pop();
        } else {
            result = delete(activity);
        }

        return result;
    }

    /**
     * Pops and finishes every activity above act. If act is not in the stack, this finishes and
     * removes all of them. Returns the last activity popped, or null if act was already on top.
     */
    public Activity backTo(Activity act) {
        Activity activity = null;
        if (null == act || activities.isEmpty()) {
            return activity;
        }
        while (!activities.isEmpty() && !act.equals(activities.peek())) {
            activity = activities.pop();
            if (activity != null) {
                activity.finish();
            }
        }

        return activity;
    }

    public static ActivityManager getIns() {
        // Locking on the class keeps two threads from each creating an instance on first use.
        synchronized (ActivityManager.class) {
            if (null == activityManager) {
                activityManager = new ActivityManager();
            }
        }

        return activityManager;
    }

    /**
     * After this, the next getIns call creates a new, empty manager.
     */
    public static void release() {
        activityManager.clear();
        activityManager = null;
    }

    /**
     * Finishes activities from the top of the stack down until it is empty.
     */
    public void killProcess() {
        if (null == activities) {
            return;
        }

        Activity activity = null;
        while (!activities.isEmpty()) {
            activity = activities.pop();
            if (null != activity) {
                activity.finish();
            }

            delete(activity);
        }
    }

    public void clear() {
        activities.clear();
    }

}
