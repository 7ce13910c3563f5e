/*
 * Keeps one process-wide list of activities that screens add themselves to and remove themselves
 * from. popActivities finishes each listed activity whose exact class is among those given, so
 * subclasses do not match; popAllActivitys finishes all of them and empties the list.
 */
package com.draletro.laibiproject.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The open screens, so a flow can close several of them at once.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getScreenManager() {
        if (instance == null)
            instance = new ActivityStack();
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    public void popActivities(Class<?>... classes) {
        List<Class<?>> list = Arrays.asList(classes);
        // Iterates over a copy because matching entries are removed during the loop; removing from
        // the live list while iterating it would throw ConcurrentModificationException.
        for (Activity a : new ArrayList<>(activities)) {
            if (list.contains(a.getClass())) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    public void popAllActivitys() {
        for (Activity a : new ArrayList<>(activities))
            a.finish();
        activities.clear();
    }
}
