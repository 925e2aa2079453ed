/*
 * Stand-in for the channel SDK (sign-in and billing): the result of a sign-in's authentication.
 */
package com.lf.sdk.verify;

public class UToken {
    private final int userID;
    private final String token;

    public UToken(int userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() {
        return token != null && token.length() > 0;
    }

    public int getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
