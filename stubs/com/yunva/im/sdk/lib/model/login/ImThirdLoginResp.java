/*
 * Stand-in for the voice-chat SDK: the answer to binding a game user.
 */
package com.yunva.im.sdk.lib.model.login;

public class ImThirdLoginResp {
    private final String openId;
    private final String thirdUserId;
    private final String thirdUserName;
    private final String describe;

    public ImThirdLoginResp(String openId, String thirdUserId, String thirdUserName, String describe) {
        this.openId = openId;
        this.thirdUserId = thirdUserId;
        this.thirdUserName = thirdUserName;
        this.describe = describe;
    }

    public String getOpenId() {
        return openId;
    }

    public String getThirdUserId() {
        return thirdUserId;
    }

    public String getThirdUserName() {
        return thirdUserName;
    }

    public String getDescribe() {
        return describe;
    }
}
