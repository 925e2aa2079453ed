/*
 * The game's activity and the start of the app. It starts the channel SDK through PlatformSDK and
 * hands each activity callback on to it, pushes battery and network changes to Lua once Lua has
 * asked for them, and receives the voice SDK's events for YvVoiceSDK.
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.yunva.im.sdk.lib.event.MessageEventListener;
import com.yunva.im.sdk.lib.event.RespInfo;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements MessageEventListener {
    public static AppActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        PlatformSDK.initSDK(this);
    }

    /** Starts this app's launch intent anew and ends the running process. */
    public void restart() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Pushes onBatteryState|level, the level from 0 to 100, to Lua at each change. */
    public void monitorBatteryState() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                LuaJavaBridge.pushPlatformFunc("onBatteryState|" + level * 100 / scale);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Pushes onNetworkState|LuaJavaBridge.getNetState() to Lua at each change. */
    public void monitorNetworkState() {
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LuaJavaBridge.pushPlatformFunc("onNetworkState|" + LuaJavaBridge.getNetState());
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void handleMessageEvent(int type, RespInfo respInfo) {
        if (type == 69635) {
            YvVoiceSDK.handleMsgThirdLoginResp(respInfo);
        } else if (type == 102402 || type == 102404 || type == 102409) {
            YvVoiceSDK.handleMsgRecordStopResp(type, respInfo, Message.obtain());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlatformSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PlatformSDK.onActivityResult(requestCode, resultCode, data);
    }

    /** The channel SDK decides what back does: its exit, or else the end of the game. */
    @Override
    public void onBackPressed() {
        PlatformSDK.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        PlatformSDK.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }
}
