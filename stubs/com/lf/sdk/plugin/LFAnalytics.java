/*
 * Stand-in for the channel SDK's analytics plugin, which can't be had here: it logs each event.
 */
package com.lf.sdk.plugin;

import android.util.Log;

public class LFAnalytics {
    private static final LFAnalytics instance = new LFAnalytics();

    public static LFAnalytics getInstance() {
        return instance;
    }

    public void pay(int money, int num) {
        Log.d("LFAnalytics", "pay " + money + " x" + num);
    }

    public void logout() {
        Log.d("LFAnalytics", "logout");
    }
}
