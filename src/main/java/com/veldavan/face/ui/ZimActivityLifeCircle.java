package com.veldavan.face.ui;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录当前存活的核验流程页面
 */
public class ZimActivityLifeCircle {

    private static ZimActivityLifeCircle instance;
    private final Set<Activity> activities = new HashSet<>();

    public static synchronized ZimActivityLifeCircle getInstance() {
        if (instance == null) {
            instance = new ZimActivityLifeCircle();
        }
        return instance;
    }

    synchronized void add(Activity activity) {
        activities.add(activity);
    }

    synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized boolean hasVerifyActivity() {
        return !activities.isEmpty();
    }
}
