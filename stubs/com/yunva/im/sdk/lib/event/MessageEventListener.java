/*
 * Stand-in for the voice-chat SDK: what receives the SDK's events.
 */
package com.yunva.im.sdk.lib.event;

public interface MessageEventListener {
    void handleMessageEvent(int type, RespInfo respInfo);
}
