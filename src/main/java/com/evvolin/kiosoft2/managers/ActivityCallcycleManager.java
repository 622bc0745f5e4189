/*
 * Tracks each activity of the application by the name of the last lifecycle callback it received,
 * so code without its own activity reference can find one to show a dialog on, or can finish them
 * all. A single lazily created instance owns one map from activity to state string. An inner
 * listener is attached once registerActivityLifecycleCallbacks gets a non-null application; it
 * writes the map on each callback and drops the entry on destroy. Until then the map stays empty,
 * so getActivityForDialog returns null and killAllActivities does nothing.
 */
package com.evvolin.kiosoft2.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ActivityCallcycleManager {
    /**
     * volatile lets a thread that reads a non-null value outside the lock in getInstance also see
     * the fully constructed fields.
     */
    private static volatile ActivityCallcycleManager instance;

    private Application application;
    private Application.ActivityLifecycleCallbacks mActivityLifecycleListener;
    /**
     * Values are the callback names the listener writes, e.g. "onResumed". An activity is absent
     * before onActivityCreated and after onActivityDestroyed.
     */
    private HashMap<Activity, String> activityStates;

    private ActivityCallcycleManager() {
        this.activityStates = new HashMap<>();
        this.mActivityLifecycleListener = new ActivityLifecycleListener();
    }

    public static ActivityCallcycleManager getInstance() {
        if (instance == null)
            synchronized (ActivityCallcycleManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null)
                    instance = new ActivityCallcycleManager();
            }
        return instance;
    }

    /**
     * isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices an activity counts
     * as alive when it is non-null and not finishing.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null
                && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }


    /**
     * Prefers a live activity in onResumed, then onPaused, then onStopped; one that is only
     * created or started is never returned. HashMap order is unspecified, so when several qualify
     * the pick among them is arbitrary. Returns null when none qualifies.
     */
    public Activity getActivityForDialog() {
        List<Activity> list = new ArrayList<>();
        for (Map.Entry<Activity , String> entry : activityStates.entrySet()) {
            Activity activity = entry.getKey();
            String state = entry.getValue();
            if (isActivityAlive(activity)&&("onResumed").equals(state))
                list.add(activity);
        }
        // A non-empty list returns here, so the list is still empty when the next pass starts and
        // the passes never mix.
        if (!list.isEmpty())
            return list.get(0);

        for (Map.Entry<Activity , String> entry : activityStates.entrySet()) {
            Activity activity = entry.getKey();
            String state = entry.getValue();
            if ((isActivityAlive(activity))&&("onPaused").equals(state))
                list.add(activity);
        }
        if (!list.isEmpty())
            return list.get(0);

        for (Map.Entry<Activity , String> entry : activityStates.entrySet()) {
            Activity activity = entry.getKey();
            String state = entry.getValue();
            if ((isActivityAlive(activity))&&("onStopped").equals(state))
                list.add(activity);
        }
        return list.isEmpty() ? null : list.get(0);
    }



    /**
     * Returns the live map rather than a copy, so changes made by callers affect the lookups here.
     */
    public HashMap<Activity, String> getActivityMap() {
        return activityStates;
    }

    public void killAllActivities() {
        if (activityStates.isEmpty())
            return;
        // Removing through the iterator avoids ConcurrentModificationException; the later
        // onActivityDestroyed finds the key already gone, which its containsKey check allows.
        Iterator<Activity> it = activityStates.keySet().iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            activity.finish();
            it.remove();
        }
    }

    /**
     * The application is stored even when null, so a null argument also makes a later unregister
     * do nothing.
     */
    public void registerActivityLifecycleCallbacks(Application app) {
        this.application = app;
        if (application == null)
            return;
        application.registerActivityLifecycleCallbacks(mActivityLifecycleListener);
    }

    public void unregisterActivityLifecycleCallbacks() {
        if (application == null)
            return;
        application.unregisterActivityLifecycleCallbacks(mActivityLifecycleListener);
    }

    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStates.put(activity, "onCreated");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityStates.put(activity, "onStarted");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activityStates.put(activity, "onResumed");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activityStates.put(activity, "onPaused");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityStates.put(activity, "onStopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activityStates.containsKey(activity))
                activityStates.remove(activity);
        }

    }

}
