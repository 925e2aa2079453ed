/*
 * Stand-in for the voice-chat SDK, which can't be had here (no voice server, microphone, speaker
 * or speech recogniser): the application-level init, which only keeps what it is given.
 */
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.content.Context;

public class YvLoginInit {
    public static Context context;
    public static String appId;

    public static void initApplicationOnCreate(Application application, String yvAppId) {
        appId = yvAppId;
    }
}
