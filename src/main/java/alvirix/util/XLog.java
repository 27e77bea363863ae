/*
 * Error logging under one fixed tag.
 */
package alvirix.util;

import android.util.Log;

public class XLog {
    private static final String TAG = "XLog";

    public static void e(String msg) {
        // String.valueOf turns a null message into the text "null", so the log call always gets a
        // string.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void exception(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }
}
