/*
 * Static entry points that Lua script code calls through the Cocos2d-x bridge to reach Android:
 * device and network queries, toasts and progress indicators, app restart and APK install, and a
 * JSON command dispatcher for the platform and voice SDKs. Many methods share the activity
 * captured once in mContext and quietly do nothing when it is null. Commands come in through
 * callPlatformFunc, which parses JSON on the calling thread and runs the SDK call on the UI
 * thread. Results go back through pushPlatformFunc, which calls the Lua function handle stored by
 * setPlatfromListener on the GL thread, so that listener has to be registered first.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaJavaBridge{
    private static String TAG = "AZLC";
    /**
     * Lua function handle registered by setPlatfromListener; 0 means none has been registered yet,
     * and pushPlatformFunc passes it to Lua as it is.
     */
    private static int platformListener = 0;
    /**
     * Room id last passed to loginRoom, or null before any login and after logoutRoom; only this
     * class reads or writes it.
     */
    private static String currentRoom = null;

    /**
     * Codes returned by getNetworkType; 0, which has no constant, means not connected or a
     * connection type that is not recognised.
     */
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_CMNET = 4;
    public static final int NETWORK_WIFI = 5;
    public static final int NETWORK_CMWAP = 6;

    /**
     * Captured once when the class is loaded and never reassigned here, so if AppActivity has no
     * context at that moment, every method that checks mContext does nothing for the life of the
     * process.
     */
    private static Cocos2dxActivity mContext = (Cocos2dxActivity)AppActivity.getContext();
    public static void initRecord(Context context){
    }

    /**
     * Starts the system package installer for an existing APK file and then kills this process; a
     * missing file or a null mContext makes the call do nothing.
     */
    public static void installApk(final String apkPath){
        if(mContext != null){
			File apkf = new File(apkPath);
			if(apkf.exists()){
                try {
                    // Mode 604 makes the file readable by other users as well as the owner; an
                    // IOException from exec is only printed, and the install intent is still sent.
                    String[] chmod = {"chmod", "604", apkPath};
					Runtime.getRuntime().exec(chmod);
                } catch (IOException e) {
                    e.printStackTrace();
                }
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK starts the installer in its own task; the process kill that follows
				// runs only after startActivity has handed the intent to the system.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(apkf),"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
        }
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW for it; if no installed app can
     * handle it, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    public static void openURL(final String url){
        if(mContext != null){
            Uri uri = Uri.parse(url);
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
    }

    /**
     * The title and message arguments are not forwarded; YileUtil always receives an empty string.
     */
    public static void showActivityIndicator(final String title , final String message){
        if(mContext != null){
            YileUtil.showActivityIndicator(mContext , "");
        }
    }

    public static void setCustomDialog(){
        YileUtil.setCustomDialog();
    }

    public static void hideActivityIndicator(){
        if(mContext != null){
            YileUtil.hideActivityIndicator(mContext);
        }
    }

    /**
     * Posts the toast to the UI thread so callers on other threads, such as the GL thread, can use
     * it; a delay below 3 gives a short toast, so delay 2 is short and delay 3 or more is long.
     */
    public static void showToast(final String msg , final int delay){
        if(mContext != null){
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(delay < 3){
                        Toast.makeText(LuaJavaBridge.mContext, msg, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(LuaJavaBridge.mContext, msg, Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Stores the Lua callback handle that pushPlatformFunc uses later, then initialises
     * PlatformSDK with the activity instance; this has to run before any platform command expects
     * a reply.
     */
    public static void setPlatfromListener(int pListener){
        platformListener = pListener;
        PlatformSDK.init(AppActivity.instance);
    }

    /**
     * Returns a value for a known key, or an empty string when mContext is null, when the key is
     * not recognised, or for the keys whose branches only assign an empty string; a null key
     * throws NullPointerException at the first equals call.
     */
    public static String getConfigString(final String key){
        String ret = "";
        if (mContext  == null){
            return ret;
        }
        if(key.equals("system_code")){
            return YileUtil.getUUID(mContext);
        }else if(key.equals("system_name")){
            return YileUtil.getSystemName();
        }else if(key.equals("platform_name")){
            ret = "";
        }else if(key.equals("platform_tag")){
            ret = "";
        }else if(key.equals("platform_id")){
            ret = "";
        }else if(key.equals("app_sku")){
            ret = "";
        }else if(key.equals("version_name")){
            ret = "";
        }else if(key.equals("version_code")){
            ret = "";
        }else if(key.equals("assets_code")){
            ret = "";
        }else if(key.equals("device_size")){
            // Width comes first: a 1080 by 1920 display gives the string 1080|1920.
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            ret = dm.widthPixels + "|" + dm.heightPixels;
        }


        return ret;
    }
    /**
     * True only when the state is exactly MEDIA_MOUNTED, so storage mounted read-only counts as
     * absent.
     */
    public static boolean ExistSDCard() {
            return Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED);

        }

    /**
     * Returns the external storage root path, or an empty string when ExistSDCard reports no
     * mounted storage.
     */
    public static String getSDCardPath(){
        if(ExistSDCard()){
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            return sdDir.getPath();
        }else{
            return "";
        }
    }

    public static void restartApp(){
        AppActivity.instance.restart();
    }
    /**
     * Returns this package's versionName from its PackageInfo, or an empty string when mContext is
     * null or the package lookup fails.
     */
    public static String getVersion(){
        String ret = "";
        if (mContext  != null) {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                ret = info.versionName;
            }catch(PackageManager.NameNotFoundException e){
                e.printStackTrace();
            }

        }
        return ret;
    }

    /**
     * Returns this package's versionCode, or 0 when mContext is null or any exception occurs; the
     * value is also printed to standard output with no newline.
     */
    public static int getVersionCode(){
        int ret = 0;
        if (mContext != null) {
            try {
                PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                System.out.print(info.versionCode);
                ret = info.versionCode;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Coarse connectivity level: 0 when there is no connectivity service or no available active
     * network, 1 when a network is available, and 2 when the Wi-Fi radio is also enabled,
     * whichever network is actually active.
     */
    public static int getNetState() {
        ConnectivityManager con = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        int state = 0;
        if (con != null) {
            try {
                // A null active network makes this call throw, and the catch below turns that into
                // a 0 result, the same as an unavailable network.
                if (!con.getActiveNetworkInfo().isAvailable()) {
                    return state;
                }
            } catch (Exception e) {
                return state;
            }
            WifiManager wifiManager = (WifiManager) Cocos2dxActivity.getContext().getSystemService(Context.WIFI_SERVICE);
            state = 1;
            if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                state = 2;
            }
        }
        return state;
    }

    /**
     * Sorts the active connected network into the NETWORK_ codes; like getNetState it takes
     * Cocos2dxActivity's context instead of mContext, so it does not use the null guard that other
     * methods apply.
     */
    public static int getNetworkType() {
        ConnectivityManager mgr = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = mgr.getActiveNetworkInfo();
        if (null != activeInfo && activeInfo.isConnected()){
            //获取网络类型
            int nType = activeInfo.getType();

            //GPRS
            if (nType == ConnectivityManager.TYPE_MOBILE){
                //匹配apn
                String strNetTypeExtra = activeInfo.getExtraInfo();
                // The APN name from the extra info is the last fallback: CMNET, lowercased to
                // cmnet, gives NETWORK_CMNET, and any other value or null gives NETWORK_CMWAP.
                int apnType = strNetTypeExtra != null && strNetTypeExtra.toLowerCase().equals("cmnet")
                        ? NETWORK_CMNET : NETWORK_CMWAP;

                //匹配subType
                String strNetWorkTypeDetail = activeInfo.getSubtypeName();
                int nSubType = activeInfo.getSubtype();
                // Known radio subtypes decide first: LTE is 4G; HSPA, UMTS, EVDO and EHRPD
                // variants are 3G; GPRS, CDMA, 1xRTT, EDGE and iDEN are 2G. Any other subtype
                // falls through to the name check.
                switch (nSubType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return NETWORK_4G;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return NETWORK_3G;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return NETWORK_2G;
                }

                //国内
                if (strNetWorkTypeDetail.equalsIgnoreCase("TD-SCDMA") //China Mobile
                        || strNetWorkTypeDetail.equalsIgnoreCase("WCDMA") //China unicom
                        || strNetWorkTypeDetail.equalsIgnoreCase("CDMA2000")) //China Telecom
                {
                    return NETWORK_3G;
                }
                // Reached only for an unlisted subtype whose name is not TD-SCDMA, WCDMA or
                // CDMA2000 (compared ignoring case, and reported as 3G); the APN-based code is
                // returned instead.
                return apnType;

            }else if(nType == ConnectivityManager.TYPE_WIFI){
                return NETWORK_WIFI;
            }else {
                // A connected network of any other type, for example Ethernet, reports 0, the same
                // as having no connection.
                return 0;
            }
        }
        return 0;
    }

    public static void openMic() {
    }

    public static void closeMic() {
    }

    public static void playAudio(final boolean nowPlaying) {
    }

    /**
     * Records the room id as current; calling again with the same id returns early and leaves the
     * state unchanged, and a null roomId throws NullPointerException from toString.
     */
    public static void loginRoom(String roomId) {
        String cid = roomId.toString();
        if (cid.equals(currentRoom)) {
            return;
        } else {
            currentRoom = cid;
        }
    }

    /**
     * Clears the current room, so the next loginRoom call with any id, including the previous one,
     * is recorded again.
     */
    public static void logoutRoom() {
        currentRoom = null;
    }

    public static void recordModeSetting(final int length, final int quality) {
    }

    /**
     * Sends a string to the Lua callback registered through setPlatfromListener, moving onto the
     * GL thread where Lua runs; nothing is sent when mContext is null.
     */
    public static void pushPlatformFunc(final String dict){
        if(mContext != null) {
            mContext.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Only the log line depends on a registered listener; the Lua call below is
                    // made even when the handle is still 0.
                    if (platformListener != 0) {
                        Log.e(TAG, "往客户端推送消息");
                    }
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(platformListener, dict);
                }
            });
        }
    }

    /**
     * Dispatches a JSON command from Lua according to its func field; unknown func values match no
     * branch and have no effect.
     */
    public static void callPlatformFunc(final String data){
        Log.e(TAG, "调用Lua函数");
        if(mContext != null) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                // Malformed JSON or a missing func key throws JSONException, which is logged
                // below, and nothing is posted to the UI thread.
                final String func = jsonObject.getString("func");
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    try{
                        if (func.equals("login")) {
                            PlatformSDK.loginSDK(mContext);
                        }else if(func.equals("testlogin")){
                            // Calls PlatformSDK.onLogin directly, instead of loginSDK, with a
                            // fixed gate of 100 and the token field.
                            int gate = 100;
                            String token = jsonObject.optString("token");
                            PlatformSDK.onLogin(gate, token);
                        }else if (func.equals("logout")) {
                            YvVoiceSDK.logoutYvSDK();
                            PlatformSDK.logoutSDK(mContext);
                        } else if (func.equals("pay")) {
                            // optInt and optString turn missing fields into 0 and an empty string,
                            // so an incomplete pay request still reaches payForVcoin instead of
                            // failing.
                            int serverid = jsonObject.optInt("serverid");
                            String account = jsonObject.optString("account");
                            String goodsname = jsonObject.optString("goodsname");
                            int goodsprice = jsonObject.optInt("goodsprice");
                            int goodsnumber = jsonObject.optInt("goodsnumber");
                            PlatformSDK.payForVcoin(mContext, goodsname, goodsprice, goodsnumber, serverid, account);
                        } else if (func.equals("submitExtendDataExtend")) {
                            try {
                                // Strict getters are used here, so any missing or mistyped field
                                // stops this command with the log lines below and nothing is
                                // submitted; the last argument passed is always 1.
                                int subType = jsonObject.getInt("subType");
                                String seedId = jsonObject.getString("seedId");
                                String roleId = jsonObject.getString("roleId");
                                String roleName = jsonObject.getString("roleName");
                                String roleLevel = jsonObject.getString("roleLevel");
                                long roleCreateTime = jsonObject.getLong("roleCreateTime");
                                long roleLevelUpTime = jsonObject.getLong("roleLevelUpTime");
                                String zoneId = jsonObject.getString("zoneId");
                                String zoneName = jsonObject.getString("zoneName");
                                PlatformSDK.submitExtendDataExtend(mContext, subType, seedId, roleId, roleName, roleLevel, zoneId, zoneName, roleCreateTime, roleLevelUpTime, 1);
                            } catch (Exception e) {
                                Log.e(TAG , "【-----原始数据错误-----】");
                                e.printStackTrace();
                                Log.e(TAG , "【-----end-----】");
                            }
                        } else if (!func.equals("submitExtendData")) {
                            if (func.equals("showExit")) {
                                PlatformSDK.showExit(mContext, true);
                            } else if (func.equals("setPlayerLevel")) {

                            } else if (func.equals("relogin")) {
                                PlatformSDK.reloginSDK(mContext);
                            } else if (func.equals("onEvent")) {

                            } else if (func.equals("startLevel")) {

                            } else if (func.equals("alert")) {
                                String msg = jsonObject.getString("msg");
                                int interval = jsonObject.getInt("time");
                                // Time 4 gives a long toast and time 3 a short one, whereas
                                // showToast already goes long at 3. A missing msg or time throws
                                // and is logged by the outer catch.
                                Toast.makeText(mContext, msg, interval > 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                            } else if (func.equals("failLevel")) {

                            } else if (func.equals("finishLevel")) {

                            } else if (func.equals("ktplay")) {

                            } else if (func.equals("showToolBar")) {
                                PlatformSDK.switchToolBar(mContext, true);
                            } else if (func.equals("hideToolBar")) {
                                PlatformSDK.switchToolBar(mContext, false);
                            }else if (func.equals("Yvlogin")) {
                                String serverid = jsonObject.optString("serverid");
                                String name = jsonObject.optString("nickname");
                                // The account field is passed to the voice SDK as its token
                                // argument.
                                String token = jsonObject.optString("account");
                                YvVoiceSDK.loginYvSDK(mContext, serverid, name, token);
                            }
                            else if (func.equals("YvStartAudioRecord")) {
                                int type = jsonObject.optInt("channel");
                                YvVoiceSDK.startAudioRecord(type);
                            }
                            else if (func.equals("YvStopAudioRecord")) {
                                YvVoiceSDK.stopAudioRecord();
                            }
                            else if (func.equals("YvCancelAudioRecord")) {
                                YvVoiceSDK.cancelAudioRecord();
                            }
                            else if (func.equals("YvPlayAudioRecord")) {
                                String url = jsonObject.optString("url");
                                // The URL arrives percent-encoded; for example a%2Fb.amr decodes
                                // to a/b.amr, and plus signs become spaces.
                                String urlStr = URLDecoder.decode(url);
                                YvVoiceSDK.playAudioRecord(urlStr);
                            }



                        }
                    }catch(Exception exx){
                        // Any exception inside the UI-thread dispatch, including a missing
                        // required field for alert, is caught and logged here instead of being
                        // thrown on the UI thread.
                        Log.e(TAG,"出错了");
                            exx.printStackTrace();
                        }

                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "Json解析出错");
                e.printStackTrace();
            }

        }
    }


}
