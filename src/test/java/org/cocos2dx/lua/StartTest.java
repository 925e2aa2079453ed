package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: AppActivity as Android builds it, and Lua's listener getting onInit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void listenerGetsInit() {
        Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLog.clear();
        LuaJavaBridge.setPlatfromListener(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Lua").get(0).msg.startsWith("7|onInit|LFSDK|1001|yaya_lf|"));
    }
}
