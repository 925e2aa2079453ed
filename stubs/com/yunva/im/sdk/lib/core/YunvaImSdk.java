/*
 * Stand-in for the voice-chat SDK, which can't be had here: no voice server, microphone, speaker
 * or speech recogniser. Binding answers from the user JSON it is given. A recording writes a
 * silent AMR clip as long as the time held, under the SDK's path. Recognition stores the clip in
 * the SDK's cache and answers with its URL and a failure code, as nothing recognises speech.
 * Playing looks the clip up in that cache. Every answer goes to the MessageEventSource listeners.
 */
package com.yunva.im.sdk.lib.core;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.yunva.im.sdk.lib.event.MessageEventSource;
import com.yunva.im.sdk.lib.event.RespInfo;
import com.yunva.im.sdk.lib.model.login.ImThirdLoginResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.yunva.im.sdk.lib.model.tool.ImAudioRecordResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YunvaImSdk {
    public static final int THIRD_LOGIN_RESP = 69635;
    public static final int AUDIO_RECORD_RESP = 102402;
    public static final int AUDIO_PLAY_RESP = 102404;
    public static final int AUDIO_RECOGNIZE_RESP = 102409;
    public static final int CODE_NO_RECOGNIZER = 1;
    public static final int CODE_NOT_FOUND = 2;

    /** AMR-NB file header, and the one-byte frame that carries 20 ms of no sound. */
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    private static final int AMR_NO_DATA_FRAME = 0x7C;

    private static final YunvaImSdk instance = new YunvaImSdk();

    private String path;
    private File cache;
    private int maxDuration = 60;
    private String recordExt;
    private long recordStart = -1;
    private int clipCount = 0;

    public static YunvaImSdk getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String path, boolean isLog, boolean isTest) {
        this.path = path;
        cache = new File(path, "cache");
        cache.mkdirs();
    }

    public void Binding(String userJson, String servicesId, List<String> channels) {
        try {
            JSONObject user = new JSONObject(userJson);
            String uid = user.getString("uid");
            send(THIRD_LOGIN_RESP, 0, new ImThirdLoginResp(servicesId + "_" + uid, uid,
                    user.getString("nickname"), "bound to channels " + channels));
        } catch (JSONException e) {
            send(THIRD_LOGIN_RESP, 1, new ImThirdLoginResp(null, null, null, e.getMessage()));
        }
    }

    public void setRecordMaxDuration(int seconds, boolean tip) {
        maxDuration = seconds;
    }

    public boolean startAudioRecord(String userId, String ext, byte type) {
        if (path == null) {
            return false;
        }
        recordExt = ext;
        recordStart = SystemClock.uptimeMillis();
        return true;
    }

    public void stopAudioRecord() {
        if (recordStart < 0) {
            return;
        }
        int time = (int) Math.min(SystemClock.uptimeMillis() - recordStart, maxDuration * 1000L);
        recordStart = -1;
        File clip = new File(path, "clip" + (++clipCount) + "_" + System.currentTimeMillis() + ".amr");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(AMR_HEADER);
            for (int i = 0; i < time / 20; i++) {
                out.write(AMR_NO_DATA_FRAME);
            }
            send(AUDIO_RECORD_RESP, 0, new ImAudioRecordResp(recordExt, clip.getPath(), time));
        } catch (IOException e) {
            send(AUDIO_RECORD_RESP, 1, new ImAudioRecordResp(recordExt, "", 0));
        }
    }

    public void stopPlayAudio() {
    }

    public void setSpeech_language(int language, int dialect) {
    }

    public void startAudioRecognizeAndReturnUrl(String filePath, String ext) {
        File clip = new File(filePath);
        String url = "";
        try {
            File stored = new File(cache, clip.getName());
            Files.copy(clip.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            url = Uri.fromFile(stored).toString();
        } catch (IOException e) {
            // the URL stays empty: the clip could not be stored
        }
        send(AUDIO_RECOGNIZE_RESP, CODE_NO_RECOGNIZER, new ImAudioRecognizeResp(url, ext, ""));
    }

    public boolean isCacheFileExist(String url) {
        return cache != null && new File(cache, url.substring(url.lastIndexOf('/') + 1)).isFile();
    }

    public boolean playAudio(String url, String ext, String flag) {
        boolean found = isCacheFileExist(url);
        send(AUDIO_PLAY_RESP, found ? 0 : CODE_NOT_FOUND, found
                ? new ImAudioPlayResp(0, "played " + url)
                : new ImAudioPlayResp(CODE_NOT_FOUND, "not found: " + url));
        return found;
    }

    public void clearCache() {
        File[] files = cache == null ? null : cache.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public void logout() {
        recordStart = -1;
    }

    public void release() {
        recordStart = -1;
        path = null;
    }

    private static void send(int type, int code, Object body) {
        MessageEventSource.getSingleton().sendMessage(type, new RespInfo(code, body));
    }
}
