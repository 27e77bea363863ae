/*
 * Loads native-lib when the class initializes and exposes a native integer-keyed string lookup.
 */
package com.alrenor.live.jni;

public class JniRoot {

    static {
        System.loadLibrary("native-lib");
    }

    public static native String getKey(int key);
}
