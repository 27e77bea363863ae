/*
 * Shows an app-update prompt, leaves the download itself to the subclass's onUpdate, and follows
 * its progress through broadcasts. While the dialog is showing, a receiver for
 * UpdateService.ACTION_PROGRESS is registered. Each broadcast sets mStatus, and refreshState
 * rebuilds the text and buttons for that status. Once the download is complete, the update button
 * installs the file named in the broadcast, after checking that the archive belongs to this app.
 * show and dismiss register and unregister the receiver, so they are meant to run in pairs.
 */
package com.alrenor.live.widget;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alrenor.live.R;
import com.alrenor.live.service.UpdateService;

import alvirix.util.DensityUtil;
import alvirix.widget.selector.SelectorButton;

import java.io.File;

public abstract class UpdateDialog extends Dialog {

    private static final int STATUS_FORCE_UPDATE = -2;
    private static final int STATUS_COMMON = -1;
    @BindView(R.id.lin_btn)
    View lin_btn;
    @BindView(R.id.view_line)
    View view_line;
    @BindView(R.id.btn_cancel)
    View btn_cancel;
    @BindView(R.id.btn_update)
    SelectorButton btn_update;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_content)
    TextView tv_content;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    /**
     * Holds either the local force-update status or the last status broadcast by UpdateService.
     */
    private int mStatus = 1;

    /**
     * Set only by a completion broadcast; install refuses a null path.
     */
    private String path;

    private IntentFilter intentFilter = new IntentFilter(UpdateService.ACTION_PROGRESS);

    public UpdateDialog(@NonNull Context context) {

        super(context, R.style.dialog_tran);
        setContentView(R.layout.dialog_update);
        ButterKnife.bind(this);
        // The back key can close the dialog but outside touches cannot; forceUpdate switches
        // cancelling off entirely.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setBody(String title, String content) {

        tv_title.setText(title);
        tv_content.setText(content);
    }

    public void forceUpdate() {
        mStatus = STATUS_FORCE_UPDATE;
        // Hides the cancel button and its divider so only the update button remains.
        refreshState();
    }

    @OnClick(R.id.btn_cancel)
    public void onCancel(View v) {
        dismiss();
    }

    @OnClick(R.id.btn_update)
    public void onUpdate(View v) {

        // After a completed download the same button installs; otherwise it hides the buttons and
        // hands the download to the subclass.
        if (mStatus == UpdateService.STATUS_COMPLETE) {
            install(path);
        } else {
            lin_btn.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
            tv_content.setText("正在下载:");
            onUpdate();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the registration in show.
        getContext().unregisterReceiver(updateReceiver);
    }

    @Override
    public void show() {
        super.show();
        getContext().registerReceiver(updateReceiver, intentFilter);
    }

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a status extra keeps the current one, and any status not listed
            // below changes nothing on screen.
            mStatus = intent.getIntExtra("status", mStatus);
            int progress = intent.getIntExtra("progress", 0);

            switch (mStatus) {
                case UpdateService.STATUS_COMPLETE:
                    path = intent.getStringExtra("file");
                    refreshState();
                    break;
                case UpdateService.STATUS_ERROR:
                    progressBar.setVisibility(View.GONE);
                    refreshState();
                    break;
                case UpdateService.STATUS_DOWNLOADING:
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                    tv_content.setText("正在下载:" + progress + "%");
                    break;
            }

        }
    };

    private void refreshState() {

        int radius = DensityUtil.dip2px(5, getContext());
        switch (mStatus) {
            case STATUS_FORCE_UPDATE:
                setCancelable(false);
                btn_cancel.setVisibility(View.GONE);
                view_line.setVisibility(View.GONE);
                btn_update.setS_radius_array(new float[]{0, 0, radius, radius});
                break;
            case UpdateService.STATUS_COMPLETE:
                // Buttons are shown again so the user can tap to install.
                lin_btn.setVisibility(View.VISIBLE);
                tv_content.setText("下载完成,点击安装");
                btn_update.setText("开始安装");
                btn_update.setS_radius_array(new float[]{0, 0, radius, radius});
                break;
            case UpdateService.STATUS_ERROR:
                // Buttons return so the update button can start a new download through onUpdate.
                lin_btn.setVisibility(View.VISIBLE);
                tv_content.setText("下载失败,点击重新下载");
                btn_update.setS_radius_array(new float[]{0, 0, radius, radius});
                btn_update.setText("重新下载");
                break;
            case UpdateService.STATUS_DOWNLOADING:
                lin_btn.setVisibility(View.GONE);
                break;
        }
    }


    public abstract void onUpdate();


    private void install(String path) {
        // Only an archive whose package name equals this app's is opened.
        if (!isOwnPackageArchive(path)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Lets the installer start from any context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(path));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        }

        getContext().startActivity(intent);
    }

    private boolean isOwnPackageArchive(String path) {
        if (path == null) {
            return false;
        }
        // Returns null when the file cannot be parsed as a package, which is treated as not this
        // app's.
        PackageInfo info = getContext().getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && getContext().getPackageName().equals(info.packageName);
    }
}
