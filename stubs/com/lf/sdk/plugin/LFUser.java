/*
 * Stand-in for the channel SDK's user plugin, which can't be had here. login() signs in a guest of
 * this install: it reports the login, then an auth result with the guest's user id and a fresh
 * token. logout() reports code 8, exit() reports onExit, and the last role data is kept.
 */
package com.lf.sdk.plugin;

import com.lf.sdk.LFSDK;
import com.lf.sdk.UserExtraData;
import com.lf.sdk.verify.UToken;

import java.util.Random;
import java.util.UUID;

public class LFUser {
    public static final int CODE_LOGOUT_SUCCESS = 8;

    private static final LFUser instance = new LFUser();

    private final int guestId = 10000 + new Random().nextInt(90000);
    private UserExtraData extraData;

    public static LFUser getInstance() {
        return instance;
    }

    public void login() {
        LFSDK.getInstance().getListener().onLoginResult("{\"userID\":" + guestId + ",\"guest\":true}");
        LFSDK.getInstance().getListener().onAuthResult(new UToken(guestId, UUID.randomUUID().toString()));
    }

    public void logout() {
        LFSDK.getInstance().getListener().onResult(CODE_LOGOUT_SUCCESS, "logout success");
    }

    public boolean isSupport(String method) {
        return "exit".equals(method) || "logout".equals(method);
    }

    public void exit() {
        LFSDK.getInstance().getListener().onExit("exit");
    }

    public void submitExtraData(UserExtraData extraData) {
        this.extraData = extraData;
    }

    public UserExtraData getExtraData() {
        return extraData;
    }
}
