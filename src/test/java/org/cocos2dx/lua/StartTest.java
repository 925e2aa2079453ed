/*
 * Checks the app's start and LuaJavaBridge's queries and UI helpers against a fresh activity from
 * AppTestBase. It covers the start's sign-in toast and server files, a refused sign-in, the init
 * push followed by battery and network pushes, the config and version queries, network
 * classification, toasts, the progress indicator, the URL, APK and restart intents, and YileUtil's
 * MD5 and stored values. Network states are set through Robolectric shadows of
 * ConnectivityManager, NetworkInfo and WifiManager. What reached Lua is read back through lua(),
 * without the handle.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4: the start, the listener and its pushes, the queries, and what Lua shows. */
public class StartTest extends AppTestBase {

    @Test
    public void startSignsInAndWritesTheServerFiles() throws Exception {
        assertTrue(ShadowToast.showedToast("初始化成功"));
        // The start's sign-in is expected to leave both files in the files directory, and the
        // server list holds two entries.
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "annc.json").toPath())).contains("Welcome"));
        String servers = new String(Files.readAllBytes(new File(activity.getFilesDir(), "serverList.json").toPath()));
        assertEquals(2, new JSONArray(servers).length());
    }

    @Test
    public void signInWithoutTokenIsRefusedByTheServer() throws Exception {
        // A sign-in with an empty token gets the server's refusal as a toast and pushes no onLogin
        // to Lua.
        PlatformSDK.onLogin(1, "");
        waitFor("refusal", () -> ShadowToast.showedToast("token is empty"));
        assertFalse(lua().toString().contains("onLogin"));
    }

    @Test
    public void listenerGetsInitThenBatteryAndNetworkChanges() throws Exception {
        // Setting the listener makes onInit the first push. After that, battery and network
        // changes also reach Lua.
        LuaJavaBridge.setPlatfromListener(7);
        run(20);
        assertTrue(lua().get(0).startsWith("onInit|LFSDK|1001|yaya_lf|"));
        // 30 of a scale of 60 gives 30 * 100 / 60 = 50.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(20);
        assertTrue(lua().contains("onBatteryState|50"));
        assertTrue(lua().contains("onNetworkState|" + LuaJavaBridge.getNetState()));
    }

    @Test
    public void queriesAnswerForKnownKeysOnly() {
        String id = LuaJavaBridge.getConfigString("system_code");
        // A UUID string is 36 characters long. It is stored on first use, so a second query
        // returns the same value.
        assertEquals(36, id.length());
        assertEquals(id, LuaJavaBridge.getConfigString("system_code"));
        assertTrue(LuaJavaBridge.getConfigString("system_name").startsWith("Android "));
        assertTrue(LuaJavaBridge.getConfigString("device_size").matches("\\d+\\|\\d+"));
        // platform_name and an unknown key both answer with an empty string.
        assertEquals("", LuaJavaBridge.getConfigString("platform_name"));
        assertEquals("", LuaJavaBridge.getConfigString("no_such_key"));
        assertEquals("1.0.0", LuaJavaBridge.getVersion());
        assertEquals(1, LuaJavaBridge.getVersionCode());
        // The SD card path is non-empty exactly when a card is reported present.
        assertEquals(LuaJavaBridge.ExistSDCard(), LuaJavaBridge.getSDCardPath().length() > 0);
    }

    @Test
    public void netStateAndNetworkTypeFollowTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // An active Wi-Fi network with Wi-Fi enabled gives state 2, a mobile network gives 1, and
        // no network gives 0. LTE counts as 4G and EDGE as 2G.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        wifi.setWifiEnabled(true);
        assertEquals(2, LuaJavaBridge.getNetState());
        assertEquals(LuaJavaBridge.NETWORK_WIFI, LuaJavaBridge.getNetworkType());
        wifi.setWifiEnabled(false);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(1, LuaJavaBridge.getNetState());
        assertEquals(LuaJavaBridge.NETWORK_4G, LuaJavaBridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(LuaJavaBridge.NETWORK_2G, LuaJavaBridge.getNetworkType());
        // An unlisted subtype named WCDMA counts as 3G. A subtype named UNKNOWN falls back to the
        // APN in the extra info, and the lower-case cmwap still maps to CMWAP.
        shadowOf(cm).setActiveNetworkInfo(mobile("WCDMA", null));
        assertEquals(LuaJavaBridge.NETWORK_3G, LuaJavaBridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(mobile("UNKNOWN", "CMNET"));
        assertEquals(LuaJavaBridge.NETWORK_CMNET, LuaJavaBridge.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(mobile("UNKNOWN", "cmwap"));
        assertEquals(LuaJavaBridge.NETWORK_CMWAP, LuaJavaBridge.getNetworkType());
        // With no active network, both the state and the type are 0.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, LuaJavaBridge.getNetState());
        assertEquals(0, LuaJavaBridge.getNetworkType());
    }

    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED);
    }

    /** A connected mobile network of a subtype that the code doesn't list, as telephony names it. */
    private static NetworkInfo mobile(String subtypeName, String apn) {
        // setSubtype sets the subtype's name along with its number, and the shadow holds the APN
        // as extra info.
        NetworkInfo info = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN);
        info.setSubtype(TelephonyManager.NETWORK_TYPE_UNKNOWN, subtypeName);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void toastsIndicatorAndIntents() throws Exception {
        // A time of 2 gives a short toast and a time of 3 a long one.
        LuaJavaBridge.showToast("short", 2);
        run(10);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        LuaJavaBridge.showToast("long", 3);
        run(10);
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // setCustomDialog only ever sets YileUtil's static flag to true, so indicators shown after
        // it in this process cannot be cancelled.
        LuaJavaBridge.setCustomDialog();
        LuaJavaBridge.showActivityIndicator("title", "message");
        Dialog indicator = ShadowDialog.getLatestDialog();
        assertTrue(indicator.isShowing());
        assertFalse(shadowOf(indicator).isCancelable());
        LuaJavaBridge.hideActivityIndicator();
        assertFalse(indicator.isShowing());

        LuaJavaBridge.openURL("http://127.0.0.1/news");
        assertEquals(Uri.parse("http://127.0.0.1/news"), shadowOf(activity).getNextStartedActivity().getData());
        // A path with no file starts no activity. An existing file starts an intent with the APK
        // MIME type.
        LuaJavaBridge.installApk(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        LuaJavaBridge.installApk(apk.getPath());
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
        // restartApp's launch intent is expected to target AppActivity.
        LuaJavaBridge.restartApp();
        assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void utilSignsWithLowerCaseMd5AndKeepsValues() {
        // MD5 is written as lower-case hex; this is the digest of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", YileUtil.MD5("abc"));
        // The default comes back until a value is set for the key.
        assertEquals("none", YileUtil.getStringForKey(activity, "serverVersion", "none"));
        YileUtil.setStringForKey(activity, "serverVersion", "3");
        assertEquals("3", YileUtil.getStringForKey(activity, "serverVersion", "none"));
    }
}
