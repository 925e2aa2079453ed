/*
 * Stand-in for the channel SDK (sign-in and billing), which can't be had here: the listener through
 * which the SDK reports to the game.
 */
package com.lf.sdk;

import com.lf.sdk.verify.UToken;

public interface ILFSDKListener {
    void onResult(int code, String msg);

    void onInitResult(InitResult result);

    void onLoginResult(String result);

    void onSwitchAccount();

    void onSwitchAccount(String oldToken);

    void onLogout();

    void onAuthResult(UToken token);

    void onPayResult(PayResult result);

    void onExit(String result);
}
