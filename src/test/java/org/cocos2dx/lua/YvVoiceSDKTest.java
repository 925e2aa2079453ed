/*
 * Drives voice chat the way Lua does, by handing JSON commands to LuaJavaBridge.callPlatformFunc
 * and checking what reaches Lua and the log. Each test starts with a user bound on server 7 and
 * ends with the voice listener removed. Clips come from the YunvaImSdk stub: a recording is a
 * silent AMR file, and recognition copies it into the SDK cache and returns its URL. Playing
 * succeeds only for names in that cache, so a clip must be recorded before it can be played.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: voice chat as Lua calls it through callPlatformFunc. */
public class YvVoiceSDKTest extends AppTestBase {

    @Before
    public void bindVoiceUser() throws Exception {
        call("{\"func\":\"Yvlogin\",\"serverid\":\"7\",\"nickname\":\"Ann\",\"account\":\"u1\"}");
        // The stub's Binding answers with the id servicesId_uid, so 7_u1 shows that serverid and
        // account arrived as those two values.
        assertTrue(logged("GAME_TAG", "Login Success!! 7_u1, nickname:Ann"));
    }

    @After
    public void releaseVoice() {
        YvVoiceSDK.removeYvVoiceListener();
    }

    private static void call(String json) throws InterruptedException {
        LuaJavaBridge.callPlatformFunc(json);
        run(20);
    }

    /** Records for ms on the channel; the voice that reaches Lua, split into its fields. */
    private static String[] record(int channel, long ms) throws InterruptedException {
        ShadowLog.clear();
        call("{\"func\":\"YvStartAudioRecord\",\"channel\":" + channel + "}");
        run(ms);
        call("{\"func\":\"YvStopAudioRecord\"}");
        // The answer is split on a literal bar, which the regex needs escaped: index 0 is the
        // event name, then come the URL, the text, the length in ms and the channel, as the tests
        // below read them.
        return waitForLua("onSendYvVoice|").split("\\|");
    }

    private static void play(String url) throws Exception {
        ShadowLog.clear();
        call("{\"func\":\"YvPlayAudioRecord\",\"url\":\"" + URLEncoder.encode(url, "UTF-8") + "\"}");
    }

    @Test
    public void recordedClipsAreSentAndPlayBack() throws Exception {
        String[] first = record(3, 1200);
        // The stub recogniser always fails with empty text, so the text field holds this
        // placeholder instead.
        assertEquals("……", first[2]);
        // The stub's length is the time held, capped at the maximum duration, so 1200 ms held
        // gives at least 1000.
        assertTrue(Integer.parseInt(first[3]) >= 1000);
        assertEquals("3", first[4]);
        String[] second = record(1, 1000);
        // The stub names each clip with a rising count (clip1_..., clip2_...), so two recordings
        // never share a URL.
        assertFalse(first[1].equals(second[1]));
        play(first[1]);
        assertTrue(waitForLua("onFinishPlay").startsWith("onFinishPlay|0|"));
        play(second[1]);
        assertTrue(waitForLua("onFinishPlay").startsWith("onFinishPlay|0|"));
        // Cached clips are named clip<n>_<time>.amr, so missing.amr is never found and the stub
        // answers with code 2, its not-found code.
        play("file:///voice/missing.amr");
        assertTrue(waitForLua("onFinishPlay").startsWith("onFinishPlay|2|"));
        // A second tap while the clip plays stops it; once it has finished, a tap plays it again.
        String tap = "{\"func\":\"YvPlayAudioRecord\",\"url\":\"" + URLEncoder.encode(first[1], "UTF-8") + "\"}";
        ShadowLog.clear();
        LuaJavaBridge.callPlatformFunc(tap);
        LuaJavaBridge.callPlatformFunc(tap);
        run(20);
        // Checks only that some onFinishPlay reached Lua, whatever its code.
        assertTrue(lua().contains("onFinishPlay"));
        play(first[1]);
        assertTrue(waitForLua("onFinishPlay").startsWith("onFinishPlay|0|"));
    }

    @Test
    public void cancelledRecordSendsNothing() throws Exception {
        call("{\"func\":\"YvStartAudioRecord\",\"channel\":1}");
        // 1100 ms is past the one-second minimum, so the empty result comes from the cancel and
        // not from a too-short clip.
        run(1100);
        call("{\"func\":\"YvCancelAudioRecord\"}");
        run(100);
        assertEquals("[]", lua().toString());
    }

    @Test
    public void recordUnderOneSecondIsNoVoice() throws Exception {
        // 300 ms is under the one-second minimum, so the URL and text fields both read novoice,
        // while the channel is still passed on.
        String[] voice = record(2, 300);
        assertEquals("novoice|novoice", voice[1] + "|" + voice[2]);
        assertTrue(Integer.parseInt(voice[3]) < 1000);
        assertEquals("2", voice[4]);
    }

    @Test
    public void clipNotInCacheNeedsTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, Robolectric's ConnectivityManager reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        play("file:///voice/offline.amr");
        assertTrue(ShadowToast.showedToast("当前无网络，请检查网络设置！"));
        // A bare onFinishPlay, with no code or other fields, is the only thing that reaches Lua.
        assertEquals("[onFinishPlay]", lua().toString());
    }
}
