/*
 * Keeps at most one ProgressDialog in a static field: show dismisses any open dialog before
 * showing a new non-cancelable one, and stop dismisses it and drops the reference.
 */
package alvirix.behavior;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time. While lock is set, answers to requests leave it open.
 */
public class LoadingDialog {
    public static boolean lock;
    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        show(activity, "加载中...");
    }

    public static void show(Activity activity, String msg) {
        stop();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // Not cancelable, so only stop() closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
