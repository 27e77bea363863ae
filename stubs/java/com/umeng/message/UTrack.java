/*
 * Stand-in of the Umeng push SDK for this project: the alias callback type.
 */
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
