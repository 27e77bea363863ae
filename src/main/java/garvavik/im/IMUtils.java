/*
 * Thin helpers over TIMManager and TIMGroupManager. login reports its outcome later: either
 * callback builds a LoginData, and post sends it on RxBus under LOGIN_STATE from the main thread.
 * It sends at once when already on the main thread and through a main-looper Handler otherwise.
 * logout and joinGroup only log their outcome, through a callback built by log.
 */
package garvavik.im;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;

import alvirix.rxbus.RxBus;
import alvirix.util.XLog;

public class IMUtils {
    /**
     * Subscribers pick out login outcomes on RxBus by this code.
     */
    public static final int LOGIN_STATE = 121;

    /** Logs in to IM; the outcome is sent as a LoginData on RxBus code 121 from the main thread. */
    public static void login(String identifier, String userSig) {
        TIMManager.getInstance().login(identifier, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                XLog.e("IM login failed " + code + " " + desc);
                // The SDK error code travels in LoginData; a success sends 0.
                post(new LoginData(false, code));
            }

            @Override
            public void onSuccess() {
                post(new LoginData(true, 0));
            }
        });
    }

    public static void logout() {
        TIMManager.getInstance().logout(log("logout"));
    }

    /** Joins the chat group "group_" + id of a live lesson; being a member already is fine. */
    public static void joinGroup(int id) {
        TIMGroupManager.getInstance().applyJoinGroup("group_" + id, "", log("join group_" + id));
    }

    private static void post(final LoginData data) {
        // When the SDK already calls back on the main thread, the event is sent at once without an
        // extra post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            RxBus.get().send(LOGIN_STATE, data);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> RxBus.get().send(LOGIN_STATE, data));
        }
    }

    /**
     * Both outcomes are written with XLog.e; a failure also carries the SDK code and text.
     */
    private static TIMCallBack log(final String what) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                XLog.e("IM " + what + " failed " + code + " " + desc);
            }

            @Override
            public void onSuccess() {
                XLog.e("IM " + what + " done");
            }
        };
    }
}
