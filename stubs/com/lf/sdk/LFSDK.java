/*
 * Stand-in for the channel SDK (sign-in and billing), which can't be had here. It keeps the game's
 * listener, reports a successful init, and runs tasks on the main thread; the activity lifecycle
 * calls have nothing to do without the channel's own screens.
 */
package com.lf.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class LFSDK {
    public static final int CODE_INIT_SUCCESS = 1;

    private static final LFSDK instance = new LFSDK();

    private ILFSDKListener listener;

    public static LFSDK getInstance() {
        return instance;
    }

    public void setSDKListener(ILFSDKListener listener) {
        this.listener = listener;
    }

    public ILFSDKListener getListener() {
        return listener;
    }

    public void init(Activity context) {
        listener.onResult(CODE_INIT_SUCCESS, "init success");
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
