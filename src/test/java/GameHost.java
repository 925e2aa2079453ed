/*
 * The launcher: mvn -q test -Dtest=GameHost -Dcalls=examples/calls.txt
 *
 * It starts the game server stand-in and AppActivity as Android would, then plays the Lua side
 * from the calls file: one call a line, a LuaJavaBridge method (or Class.method of
 * org.cocos2dx.lua, or sdk.method of the channel SDK's listener) and its arguments, given as a
 * JSON array or as one string as it stands;
 * "sleep MS" lets the main looper and the HTTP threads run. $loginKey and $voice1, $voice2… stand
 * for what Lua got in onLogin and onSendYvVoice. It prints each return value and, in order, each
 * text that reached Lua, each toast, dialog and started activity.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import com.lf.sdk.ILFSDKListener;
import com.lf.sdk.LFSDK;
import com.minotia.yaya.server.GameServer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    /**
     * Built in play. print drains the activities that it started.
     */
    private AppActivity activity;
    /**
     * luaSeen, toastsSeen and dialogsSeen count the items already printed from each growing list,
     * so each print shows only the new ones.
     */
    private int luaSeen = 0;
    private int toastsSeen = 0;
    private int dialogsSeen = 0;
    /**
     * Numbers the captured voice ids. The first onSendYvVoice push other than novoice becomes
     * $voice1, the next $voice2, and so on.
     */
    private int voices = 0;
    /**
     * Dialogs already printed and not yet seen closed. Each one is reported closed once and then
     * dropped.
     */
    private final Set<Dialog> showing = new HashSet<>();
    /**
     * Holds loginKey and the voiceN entries, filled by print and pasted into later call lines.
     */
    private final Map<String, String> vars = new HashMap<>();

    @Test
    public void play() throws Exception {
        // The server runs before the activity so that the start's sign-in can reach it. The
        // finally block stops it even when a call line fails.
        GameServer server = GameServer.start();
        try {
            // The device: its storage mounted, on Wi-Fi, its battery at 80%, told as Android tells them.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                            NetworkInfo.State.CONNECTED));
            // The broadcasts are sticky, so receivers registered later by monitorBatteryState and
            // monitorNetworkState get the current state at once: 80 * 100 / 100 gives level 80.
            app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
            app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            // setup drives the activity through onCreate, onStart and onResume, and onCreate is
            // where PlatformSDK.initSDK runs.
            activity = Robolectric.buildActivity(AppActivity.class).setup().get();
            System.out.println("started " + activity.getComponentName().flattenToShortString());
            // Prints whatever the start pushed, toasted or opened before the first call line.
            report();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")), java.nio.charset.StandardCharsets.UTF_8)) {
                line = line.trim();
                // Blank lines and lines starting with # are skipped.
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // The first whitespace-separated word is the call. The rest, trimmed, is its
                // argument text.
                String name = line.split("\\s+")[0];
                String rest = line.substring(name.length()).trim();
                if (name.equals("sleep")) {
                    System.out.println("sleep " + rest);
                    sleep(Long.parseLong(rest));
                    continue;
                }
                // Plain text replacement of each $name with the value print captured earlier, so a
                // later line can use a key that an earlier call produced.
                for (Map.Entry<String, String> var : vars.entrySet()) {
                    rest = rest.replace("$" + var.getKey(), var.getValue());
                }
                System.out.println("> " + name + " " + rest);
                // Each call is followed by report, so the main-looper tasks it posted run and
                // their effects print under that call.
                call(name, rest);
                report();
            }
        } finally {
            server.stop();
        }
    }

    private static void call(String name, String rest) throws Exception {
        // Without a dot, the class is LuaJavaBridge. indexOf then returns -1, so substring(0)
        // keeps the whole name as the method. For PlatformSDK.onGotOrder, the class is PlatformSDK
        // and the method is onGotOrder.
        String className = name.contains(".") ? name.substring(0, name.indexOf('.')) : "LuaJavaBridge";
        String methodName = name.substring(name.indexOf('.') + 1);
        // A leading [ means a JSON array of arguments. Any other non-empty text is one string
        // argument, spaces included; for example, showToast hi there gives ["hi there"]. Empty
        // text gives no arguments.
        JSONArray args = rest.startsWith("[") ? new JSONArray(rest) : new JSONArray();
        if (!rest.isEmpty() && !rest.startsWith("[")) {
            args.put(rest);
        }
        // sdk.method plays the channel SDK's side: the game's listener, as the channel's own screens call it.
        boolean sdk = className.equals("sdk");
        // Methods of org.cocos2dx.lua classes are invoked with a null target, so they must be
        // static. sdk calls go to the listener the channel SDK holds.
        Object target = sdk ? LFSDK.getInstance().getListener() : null;
        // The first public method with this name and this argument count is taken. A call is not
        // matched on argument types.
        for (Method method : (sdk ? ILFSDKListener.class : Class.forName("org.cocos2dx.lua." + className)).getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(methodName) || types.length != args.length()) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object arg = args.get(i);
                // int parameters need JSON numbers. boolean values pass through as they are.
                // Anything else is turned into text, so a JSON 3 given to a String parameter
                // arrives as "3".
                values[i] = types[i] == int.class ? ((Number) arg).intValue()
                        : types[i] == boolean.class ? arg : String.valueOf(arg);
            }
            try {
                Object result = method.invoke(target, values);
                if (method.getReturnType() != void.class) {
                    System.out.println("  returned " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            }
            return;
        }
        // Reached only when no method matched both the name and the argument count.
        System.out.println("  no such call: " + name + " with " + args.length() + " arguments");
    }

    /** Lets the clock go on by ms, running each main-looper task as it falls due. */
    private void sleep(long ms) throws Exception {
        // Steps of 10 ms of both real time and the looper clock. The real sleep gives the HTTP
        // threads time, and a value that is not a multiple of 10 rounds up: sleep 25 runs three
        // steps, 30 ms.
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            report();
        }
    }

    /** Runs the main looper's due tasks one by one, printing what each did. */
    private void report() {
        print();
        // runOneTask runs one task at a time so that print can attribute output to each task,
        // until the main looper is idle.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            print();
        }
    }

    private void print() {
        // Pushes to Lua are read from the Lua log tag as |-separated fields, with the handle
        // first. For example, 7|onLogin|K|… stores K as loginKey.
        List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Lua");
        for (; luaSeen < lua.size(); luaSeen++) {
            String pushed = lua.get(luaSeen).msg;
            System.out.println("  lua: " + pushed);
            String[] fields = pushed.split("\\|");
            if (fields.length > 2 && fields[1].equals("onLogin")) {
                vars.put("loginKey", fields[2]);
            } else if (fields.length > 2 && fields[1].equals("onSendYvVoice") && !fields[2].equals("novoice")) {
                // The voice id is URL-encoded before it is stored, so $voiceN pastes into a call
                // line in encoded form.
                vars.put("voice" + (++voices), encode(fields[2]));
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            // The toast's text is read from its shadow's text field, since Toast itself is not
            // asked for it.
            System.out.println("  toast (" + (toast.getDuration() == Toast.LENGTH_LONG ? "long" : "short") + "): "
                    + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            showing.add(dialog);
            // Title and message are printed only for AlertDialog. Other dialogs show just their
            // class name.
            ShadowAlertDialog alert = dialog instanceof AlertDialog ? Shadow.extract(dialog) : null;
            System.out.println("  dialog: " + dialog.getClass().getSimpleName()
                    + (alert == null ? "" : " \"" + alert.getTitle() + "\" \"" + alert.getMessage() + "\""));
        }
        // Iterates over a copy so that closed dialogs can be removed from showing during the loop.
        for (Dialog dialog : new HashSet<>(showing)) {
            if (!dialog.isShowing()) {
                showing.remove(dialog);
                System.out.println("  dialog closed: " + dialog.getClass().getSimpleName());
            }
        }
        // Drains the queue of activities started so far, so each one prints once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  started: " + started);
        }
    }

    /**
     * UTF-8 is always available, so the IllegalStateException branch does not occur in practice.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
