/*
 * Downloads an APK from the URL given in the start intent into an "apk" folder beside the app's
 * cache directory, then opens the package installer. IntentService runs onHandleIntent on one
 * worker thread, one intent at a time. mUrl, saveFile and mStatus are set there and read by
 * sendBroadcast, showNotification and install, so the status must be updated before those helpers
 * are called. Progress goes out both as a broadcast on ACTION_PROGRESS and as a single
 * notification that is replaced on each update.
 */
package com.alrenor.live.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.alrenor.live.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk新版本的
 */

public class UpdateService extends IntentService {

    private final String TAG = "UpdateService";

    /**
     * Action of every progress broadcast; receivers read the extras status and progress, and file
     * once the download is complete.
     */
    public static final String ACTION_PROGRESS = "UpdateService.progress.change";

    /**
     * Values sent in the status extra and used by showNotification to choose its text and tap
     * action; mStatus holds one of them.
     */
    public static final int STATUS_COMPLETE = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_DOWNLOADING = 2;


    /**
     * current apk download address
     */
    private String mUrl;

    /**
     * the apk downloaded file
     */
    private File saveFile;


    private int mStatus;

    /**
     * One Intent is reused for every broadcast, so each send overwrites its extras, and the file
     * extra stays on it once added.
     */
    private Intent progressIntent = new Intent(ACTION_PROGRESS);

    private NotificationManagerCompat mNotificationManager;

    public UpdateService() {
        super("UpdateService");
    }


    /**
     * Queues a download; the url extra is the only input that onHandleIntent reads.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("url", url);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        mUrl = intent.getStringExtra("url");
        Log.e(TAG, "onHandleIntent  " + mUrl);

        if (createSaveFolder()) {
            // createSaveFolder leaves saveFile pointing at the folder, so this line turns it into
            // the target file inside that folder.
            saveFile = new File(saveFile, "new.apk");

            // Removes the result of an earlier download so that writing starts from an empty file
            // rather than over old bytes.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            Log.e(TAG, saveFile.getAbsolutePath());
        }

        if (null == saveFile) {
            Log.e(TAG, "无法创建或找不到下载文件的目录");
            mStatus = STATUS_ERROR;
            sendBroadcast(0);
            return;
        }

        HttpURLConnection urlConnection = null;
        RandomAccessFile randomAccessFile = null;
        InputStream inputStream = null;


        try {
            URL url = new URL(mUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            // Returns -1 when the server sends no length; both the progress calculation and the
            // completion check below handle that case.
            int downloadFileLength = urlConnection.getContentLength();
            int downloadedLength = 0;
            int progress = 0;
            int notificationProgress = 0;

            // The rwd mode writes each chunk's content through to storage as it is written.
            randomAccessFile = new RandomAccessFile(saveFile, "rwd");
            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[4096];

            int length = -1;

            mStatus = STATUS_DOWNLOADING;
            while ((length = inputStream.read(buffer)) != -1) {

                randomAccessFile.write(buffer, 0, length);
                downloadedLength += length;
                // computed in long so large files do not overflow; an unknown length (-1) shows no
                // progress
                int currentProgress = downloadFileLength > 0 ? (int) (downloadedLength * 100L / downloadFileLength) : 0;
                // Broadcasts only when the whole percent changes, so a download sends at most
                // about 101 broadcasts; for example, 1,250,000 of 5,000,000 bytes gives 25.
                if (progress != currentProgress) {
                    progress = currentProgress;

                    sendBroadcast(progress);
                }

                // refresh the notification every 5 percent
                if (progress - notificationProgress >= 5) {
                    notificationProgress = progress;
                    showNotification(progress);
                }

            }

            // Without a length the download is whole once the stream ends with some bytes.
            if (downloadFileLength < 0 ? downloadedLength > 0 : downloadedLength == downloadFileLength) {
                mStatus = STATUS_COMPLETE;

                // The NEW_TASK flag that install adds is what lets a service start an activity.
                startActivity(install());
            } else {
                mStatus = STATUS_ERROR;
            }
            // The final broadcast and notification carry progress 0, so only the status tells
            // completion from error.
            sendBroadcast(0);
            showNotification(0);

        } catch (IOException e) {
            // Any network or file failure ends up here and is reported as STATUS_ERROR, whose
            // notification offers a retry.
            e.printStackTrace();
            mStatus = STATUS_ERROR;
            sendBroadcast(0);
            showNotification(0);
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (randomAccessFile != null)
                    randomAccessFile.close();
                if (urlConnection != null)
                    urlConnection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }


    /**
     * Prefers the external cache directory and falls back to the internal cache when it is
     * missing. The apk folder is placed in that directory's parent, so X/cache gives X/apk.
     * Returns true if the folder already exists or was just made.
     */
    private boolean createSaveFolder() {

        File save = getExternalCacheDir();
        if (save == null || !save.exists()) {
            save = getCacheDir();
        }

        saveFile = new File(save.getParent(), "apk");
        if (saveFile.exists())
            return true;
        return saveFile.mkdirs();
    }

    private void showNotification(int progress) {
        // A fresh builder is used on each call, and posting with the same tag and id 216 replaces
        // the previous notification instead of adding another.
        NotificationCompat.Builder mNotificationBuilder = new NotificationCompat.Builder(this);

        mNotificationBuilder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher);

        switch (mStatus) {

            case STATUS_COMPLETE:
                mNotificationBuilder.setContentText("下载完成,点击安装");

                // Tapping the notification opens the installer for saveFile.
                mNotificationBuilder.setContentIntent(PendingIntent.getActivity(this, 0, install(), 0));
                break;
            case STATUS_ERROR:
                mNotificationBuilder.setContentText("下载失败,点击重新下载");

                // Tapping the notification restarts this service with the same URL, which deletes
                // the partial file and downloads again.
                Intent intent = new Intent(UpdateService.this, UpdateService.class);
                intent.putExtra("url", mUrl);
                mNotificationBuilder.setContentIntent(PendingIntent.getService(this, 0, intent, 0));
                break;
            case STATUS_DOWNLOADING:
                mNotificationBuilder.setContentText("下载进度 (" + progress + "%)");

                // A determinate bar out of 100 that matches the percent computed in
                // onHandleIntent.
                mNotificationBuilder.setProgress(100, progress, false);
                break;
        }

        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(this);
        }

        mNotificationManager.notify("update", 216, mNotificationBuilder.build());
    }


    private void sendBroadcast(int progress) {
        progressIntent.putExtra("status", mStatus);
        progressIntent.putExtra("progress", progress);

        // The file path is added only on success, when saveFile holds the downloaded APK.
        if (mStatus == STATUS_COMPLETE) {
            progressIntent.putExtra("file", saveFile.getAbsolutePath());
        }
        sendBroadcast(progressIntent);
    }

    private Intent install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        String type = "application/vnd.android.package-archive";

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android N a file URI cannot be passed to another app. A content URI from the
        // FileProvider with authority package name plus ".fileprovider" is used instead, and the
        // read grant lets the installer open it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", saveFile);
            intent.setDataAndType(uri, type);
        } else {
            intent.setDataAndType(Uri.parse("file://" + saveFile.getAbsolutePath()), type);
        }
        return intent;
    }

}
