/*
 * Drives PlatformSDK two ways: through JSON commands sent to LuaJavaBridge.callPlatformFunc, and
 * through the channel SDK's listener. It then checks the pushes to Lua, the toasts, the log
 * entries, the channel's stored role data and the server's role logs. Each test starts from
 * AppTestBase's freshly signed-in activity with a cleared log. call gives the main looper and the
 * background threads 20 ms after each command, so the UI work and requests it posted can run.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.lf.sdk.ILFSDKListener;
import com.lf.sdk.LFSDK;
import com.lf.sdk.PayParams;
import com.lf.sdk.plugin.LFPay;
import com.lf.sdk.plugin.LFUser;
import com.lf.sdk.verify.UToken;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 7: the platform commands from Lua, and the channel SDK's callbacks. */
public class PlatformSDKTest extends AppTestBase {

    private static void call(String json) throws InterruptedException {
        LuaJavaBridge.callPlatformFunc(json);
        run(20);
    }

    private static void waitForToast(final String text) throws InterruptedException {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
    }

    @Test
    public void loginReloginAndTestloginSignInAgain() throws Exception {
        // The key is taken before login so the test can check that a login push starts with that
        // same key.
        String first = PlatformSDK._uniqueKey;
        call("{\"func\":\"login\"}");
        assertTrue(waitForLua("onLogin|").startsWith("onLogin|" + first + "|"));
        // The log is cleared so that waitForLua finds the next onLogin push and not the one before
        // it.
        ShadowLog.clear();
        call("{\"func\":\"relogin\"}");
        waitForLua("onLogin|");
        assertTrue(logged("LFAnalytics", "logout"));
        ShadowLog.clear();
        call("{\"func\":\"testlogin\",\"account\":\"a\",\"token\":\"t1\"}");
        // A testlogin sign-in is expected to give a key starting with 100_, not the channel key.
        assertTrue(waitForLua("onLogin|").startsWith("onLogin|100_"));
    }

    @Test
    public void logoutEndsTheChannelSession() throws Exception {
        call("{\"func\":\"logout\"}");
        assertTrue(logged("LFAnalytics", "logout"));
    }

    private static void submitRole(int subType) throws InterruptedException {
        // The subType decides the channel's data type: 3 gives 2, and 5 gives 3. In
        // roleDataReachesTheChannelAndTheServer, subType 5 is also expected to add a role log on
        // the server.
        call("{\"func\":\"submitExtendDataExtend\",\"subType\":" + subType + ",\"seedId\":\"9\",\"roleId\":\"r9\","
                + "\"roleName\":\"Ann Lee\",\"roleLevel\":\"12\",\"roleCreateTime\":1700000000,"
                + "\"roleLevelUpTime\":1700000500,\"zoneId\":\"3\",\"zoneName\":\"East 3\"}");
    }

    @Test
    public void roleDataReachesTheChannelAndTheServer() throws Exception {
        submitRole(3);
        assertEquals(2, LFUser.getInstance().getExtraData().getDataType());
        // The count is taken before the call, so the new log sits at index logs.
        int logs = server.getRoleLogs().size();
        submitRole(5);
        assertEquals(3, LFUser.getInstance().getExtraData().getDataType());
        waitFor("role log", () -> server.getRoleLogs().size() > logs);
        JSONObject log = server.getRoleLogs().get(logs);
        assertEquals(PlatformSDK._uniqueKey, log.getString("loginKey"));
        // The role name reaches the server form-encoded, with the space sent as a plus sign.
        assertEquals("Ann+Lee", log.getString("roleName"));
        assertEquals("r9", log.getString("roleId"));
    }

    private static void pay(String account) throws InterruptedException {
        // The role is submitted before pay so that the order has a role and a zone to refer to.
        submitRole(1);
        call("{\"func\":\"pay\",\"serverid\":3,\"account\":\"" + account + "\",\"goodsname\":\"gems\",\"goodsprice\":6,\"goodsnumber\":2}");
    }

    @Test
    public void unpaidPaymentReachesThePlayer() throws Exception {
        pay(PlatformSDK._uniqueKey);
        waitFor("pay answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("pay failed"));
        // While the channel's payment reports failure, the failure toast is expected to name the
        // server's order, which starts with LF1_.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("order LF1_"));
    }

    @Test
    public void paidPaymentReportsTheProduct() throws Exception {
        // The channel pay plugin's static paid flag is set by reflection. The finally block resets
        // it, so later tests again see unpaid payments.
        Field paid = LFPay.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            pay(PlatformSDK._uniqueKey);
            waitForToast("支付成功,商品:1");
        } finally {
            paid.set(null, false);
        }
    }

    @Test
    public void orderForAnUnknownPlayerIsRefused() throws Exception {
        // An account the server does not know should get the server's refusal as a toast.
        pay("nobody");
        waitForToast("创建订单失败:unknown player");
    }

    @Test
    public void channelOrderFailuresGiveNullAndATestOrder() throws Exception {
        PayParams params = new PayParams();
        params.setProductId("1");
        params.setExtension("no_such_order");
        // Two null cases: an order the server refuses, and a port where the connection fails.
        assertNull(LFOrderUtils.getOrder("http://127.0.0.1:18080/lf/getOrderID", params));
        assertNull(LFOrderUtils.getOrder("http://127.0.0.1:1/lf/getOrderID", params));
        // A null order is expected to fall back to a generated test order with its own toast, and
        // the payment then fails.
        PlatformSDK.onGotOrder(params, null);
        run(20);
        assertTrue(ShadowToast.showedToast("获取订单号失败，随机生成测试订单号"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("pay failed"));
    }

    @Test
    public void exitAlertWaitingAndBadJson() throws Exception {
        // showExit writes to System.err, so the stream is swapped to capture it and restored in
        // finally.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            call("{\"func\":\"showExit\"}");
        } finally {
            System.setErr(err);
        }
        assertTrue(printed.toString().contains("exit"));
        call("{\"func\":\"alert\",\"msg\":\"hello\",\"time\":4}");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        int toasts = ShadowToast.shownToastCount();
        // An alert without msg, and then malformed JSON, each show no toast. The malformed command
        // is logged under AZLC.
        call("{\"func\":\"alert\",\"time\":4}");
        call("{\"func\":\"alert\"");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(logged("AZLC", "Json解析出错"));
        PlatformSDK.enterWaitingScene();
        run(20);
        assertTrue(lua().contains("onEnterWaiting|true"));
    }

    @Test
    public void sdkCallbacksReachThePlayer() throws Exception {
        ILFSDKListener listener = LFSDK.getInstance().getListener();
        // Result codes 2, 5 and 24 each map to their own toast. The unlisted code 99 shows its
        // message text as it is. Every text in the loop below is expected to have been shown.
        listener.onResult(2, "");
        listener.onResult(5, "");
        listener.onResult(24, "");
        listener.onResult(99, "channel says hi");
        listener.onSwitchAccount("old");
        listener.onLogout();
        listener.onAuthResult(new UToken(1, ""));
        // 40 ms lets the toasts posted by all seven callbacks run.
        run(40);
        for (String text : new String[] {"初始化失败", "登录失败", "分享失败", "channel says hi", "切换帐号并登录成功",
                "个人中心退出帐号成功", "获取Token失败"}) {
            assertTrue(text, ShadowToast.showedToast(text));
        }
    }
}
