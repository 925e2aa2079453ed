/*
 * Helpers shared by LuaJavaBridge, PlatformSDK and YvVoiceSDK: the progress indicator, this
 * install's id, audio focus, network and storage checks, MD5 and a persisted key/value store.
 */
package org.cocos2dx.lua;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class YileUtil {
    private static final String PREFS = "YileUtil";
    private static ProgressDialog progressDialog = null;
    /** Set by setCustomDialog: the indicators shown after it can't be cancelled by the player. */
    private static boolean customDialog = false;

    public static void showActivityIndicator(Context context, String message) {
        hideActivityIndicator(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(!customDialog);
        progressDialog.show();
    }

    public static void hideActivityIndicator(Context context) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void setCustomDialog() {
        customDialog = true;
    }

    /** A random id made on first use and kept, so it stays the same for this install. */
    public static String getUUID(Context context) {
        String uuid = getStringForKey(context, "uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            setStringForKey(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String getSystemName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** Takes audio focus while voice records or plays (mute true), and gives it back after. */
    public static boolean muteAudioFocus(Context context, boolean mute) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            return audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return audioManager.abandonAudioFocus(null) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static boolean checkNetState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A file name, led by a separator, that stands for the URL: the MD5 of the URL. */
    public static String getNewFileNameByUrl(String url) {
        return File.separator + MD5(url);
    }

    public static String MD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getStringForKey(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringForKey(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }
}
