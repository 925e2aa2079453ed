package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.minotia.yaya.server.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game server stand-in and AppActivity as Android would, waits for the start's sign-in,
 * and reads what reached Lua from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static GameServer server;
    protected AppActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // LuaJavaBridge keeps the activity it saw when it was loaded; each test has a new one.
        Field context = LuaJavaBridge.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, activity);
        waitForLua("onLogin|");
        ShadowLog.clear();
    }

    /** The strings that reached Lua so far, without the handle. */
    protected static List<String> lua() {
        List<String> pushed = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Lua")) {
            pushed.add(item.msg.substring(item.msg.indexOf('|') + 1));
        }
        return pushed;
    }

    /** Lets the main looper and the HTTP threads run until done, for ten seconds at most. */
    protected static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            run(20);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** Waits for a push starting with prefix to reach Lua, and returns it. */
    protected static String waitForLua(final String prefix) throws InterruptedException {
        waitFor(prefix + " in " + lua(), () -> pushed(prefix) != null);
        return pushed(prefix);
    }

    private static String pushed(String prefix) {
        for (String pushed : lua()) {
            if (pushed.startsWith(prefix)) {
                return pushed;
            }
        }
        return null;
    }

    /** Runs the main looper and the background threads for ms, the clock going with them. */
    protected static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
