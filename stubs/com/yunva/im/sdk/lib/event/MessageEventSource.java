/*
 * Stand-in for the voice-chat SDK: keeps the listeners of each event type and delivers each
 * event to them on the calling thread.
 */
package com.yunva.im.sdk.lib.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MessageEventSource {
    private static final MessageEventSource singleton = new MessageEventSource();

    private final Map<Integer, Set<MessageEventListener>> listeners = new HashMap<>();

    public static MessageEventSource getSingleton() {
        return singleton;
    }

    public synchronized void addLinstener(int type, MessageEventListener listener) {
        Set<MessageEventListener> set = listeners.get(type);
        if (set == null) {
            set = new LinkedHashSet<>();
            listeners.put(type, set);
        }
        set.add(listener);
    }

    public synchronized void removeLinstener(MessageEventListener listener) {
        for (Set<MessageEventListener> set : listeners.values()) {
            set.remove(listener);
        }
    }

    public void sendMessage(int type, RespInfo respInfo) {
        Set<MessageEventListener> set;
        synchronized (this) {
            set = listeners.get(type);
            if (set == null) {
                return;
            }
            set = new LinkedHashSet<>(set);
        }
        for (MessageEventListener listener : set) {
            listener.handleMessageEvent(type, respInfo);
        }
    }
}
