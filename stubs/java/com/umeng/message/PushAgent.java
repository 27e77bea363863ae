/*
 * Stand-in of the Umeng push SDK for this project, written from its callers: aliases are kept in
 * memory and answered through their callback; a custom message that reaches the device is handed
 * to the registered message handler on the push service's own thread.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    private static PushAgent instance;
    private final Context context;
    private final Set<String> aliases = new HashSet<>();
    private UmengMessageHandler messageHandler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The callback runs on the caller's thread before addAlias or removeAlias returns, whereas the
     * Umeng SDK answers alias calls asynchronously, after its server replies.
     */
    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean added;
        synchronized (aliases) {
            added = aliases.add(type + ":" + alias);
        }
        callBack.onMessage(added, added ? "alias added" : "alias exists");
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (aliases) {
            removed = aliases.remove(type + ":" + alias);
        }
        callBack.onMessage(removed, removed ? "alias removed" : "alias not found");
    }

    public boolean hasAlias(String alias, String type) {
        synchronized (aliases) {
            return aliases.contains(type + ":" + alias);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    /**
     * A custom (pass-through) message arriving from the push server.
     */
    public void receiveCustomMessage(String custom) {
        UmengMessageHandler handler = messageHandler;
        if (handler == null) return;
        UMessage message = new UMessage();
        message.custom = custom;
        new Thread(() -> handler.dealWithCustomMessage(context, message), "push").start();
    }
}
