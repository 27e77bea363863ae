/*
 * Shows a short toast with the application context, so it can be called without an activity.
 */
package com.alrenor.live.util;

import com.alrenor.live.base.APP;

public class Toast {

    public static void show(String msg) {
        android.widget.Toast.makeText(APP.mContext, msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
