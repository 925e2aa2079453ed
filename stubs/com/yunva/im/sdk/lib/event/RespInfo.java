/*
 * Stand-in for the voice-chat SDK: an event's result code (0 is success) and body.
 */
package com.yunva.im.sdk.lib.event;

public class RespInfo {
    private final int resultCode;
    private final Object resultBody;

    public RespInfo(int resultCode, Object resultBody) {
        this.resultCode = resultCode;
        this.resultBody = resultBody;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getResultBody() {
        return resultBody;
    }
}
