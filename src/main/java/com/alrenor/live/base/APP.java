/*
 * Application setup: stores the application context in a static field, initialises emoji support,
 * and forwards push custom messages to the bus.
 */
package com.alrenor.live.base;

import android.app.Application;
import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import alvirix.rxbus.RxBus;
import garvavik.im.utils.EmojiTool;

public class APP extends Application {
    /**
     * Assigned in onCreate, so it is null until the application has been created.
     */
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        EmojiTool.init(this);
        // 推送的自定义消息是未读消息数量的JSON
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                // Sends the raw custom string with event code 106, without parsing it here.
                RxBus.get().send(106, msg.custom);
            }
        });
    }
}
