/*
 * Shows the splash layout, then routes to MainActivity when a UserAccount is stored and to
 * LoginActivity otherwise. On Android M and later it first requests the phone-state and
 * external-storage write permissions not yet granted, and a denial closes the splash with a
 * message. A launcher start into a task that is already running finishes at once instead. Routing
 * waits for an RxCounter that onDestroy disposes.
 */
package com.alrenor.live.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.response.account.UserAccount;

import alvirix.util.RxCounter;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private final int REQUEST_PHONE_PERMISSIONS = 0;
    private Disposable counter;

    @Override
    protected int getContentView() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initVariable() {
        // When the task already holds activities and this is a launcher MAIN start, finishing
        // returns the user to the existing task rather than starting the flow over.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        List<String> permissionsList = new ArrayList<String>();
        // Below M, permissions are granted at install, so routing starts directly. On M and later
        // only the missing ones are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // With nothing to ask for, routing starts immediately.
            if (permissionsList.size() == 0) {
                initAfter();
            } else {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_PHONE_PERMISSIONS);
            }
        } else {
            initAfter();
        }
    }

    private void initAfter() {
        // Once the counter completes, the stored account decides between main and login, and the
        // splash always finishes. Closing the splash first disposes the counter.
        counter = RxCounter.tick(2L)
                .doOnComplete(() -> {
                    UserAccount userAccount = UserAccount.load();
                    if (userAccount != null) {
                        startActivity(MainActivity.class);
                    } else {
                        startActivity(LoginActivity.class);
                    }
                    finish();
                })
                .subscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // counter is null when the splash finished before initAfter ran, as in the task-root exit
        // or while a permission request is still pending.
        if (counter != null) counter.dispose();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PHONE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty. Every permission asked
                // for must be granted.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    initAfter();
                } else {
                    // A denial shows a message and closes the splash, with no retry.
                    Toast.makeText(this, "您需要开启权限,并重启应用", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
