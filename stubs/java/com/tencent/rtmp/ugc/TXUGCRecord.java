/*
 * Stand-in of the Tencent LiteAV SDK (com.tencent.rtmp) for this project, written from its callers:
 * the camera recorder. The preview is shown on the TXCloudVideoView as text; a recording reports
 * its progress every 100 ms and, when stopped, writes a small video file and a cover image into the
 * app's cache dir and hands them to onRecordComplete on the main thread.
 */
package com.tencent.rtmp.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TXUGCRecord {
    private static TXUGCRecord instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TXCloudVideoView preview;
    /**
     * onRecordEvent is never called here; TXUGCRecord reports recording events to it.
     */
    private TXRecordCommon.ITXVideoRecordListener listener;
    private boolean front;
    private int quality;
    private long startTime = -1;
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (startTime < 0) return;
            if (listener != null) listener.onRecordProgress(System.currentTimeMillis() - startTime);
            handler.postDelayed(this, 100);
        }
    };

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) instance = new TXUGCRecord(context.getApplicationContext());
        return instance;
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        preview = view;
        front = config.isFront;
        quality = config.videoQuality;
        show();
        return 0;
    }

    public void stopCameraPreview() {
        if (preview != null) preview.showFrame(null);
        preview = null;
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        this.listener = listener;
    }

    public void switchCamera(boolean isFront) {
        front = isFront;
        show();
    }

    /** 0 on start; -1 when already recording, -2 without a camera preview. */
    public int startRecord() {
        if (startTime >= 0) return -1;
        if (preview == null) return -2;
        startTime = System.currentTimeMillis();
        handler.postDelayed(progress, 100);
        show();
        return 0;
    }

    public int stopRecord() {
        if (startTime < 0) return -1;
        long duration = System.currentTimeMillis() - startTime;
        startTime = -1;
        handler.removeCallbacks(progress);
        show();
        final TXRecordCommon.TXRecordResult result = write(duration);
        handler.post(() -> {
            if (listener != null) listener.onRecordComplete(result);
        });
        return 0;
    }

    private void show() {
        if (preview != null)
            preview.showFrame((front ? "front" : "back") + " camera" + (startTime >= 0 ? " \u25CF REC" : ""));
    }

    private TXRecordCommon.TXRecordResult write(long duration) {
        TXRecordCommon.TXRecordResult r = new TXRecordCommon.TXRecordResult();
        String name = "TXUGC_" + System.currentTimeMillis();
        File video = new File(context.getCacheDir(), name + ".mp4");
        File cover = new File(context.getCacheDir(), name + ".jpg");
        // The cover is a plain 90x160 image in one flat color chosen by camera side; TXUGCRecord's
        // cover is a frame of the recording.
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(front ? Color.rgb(0x42, 0x85, 0xF4) : Color.rgb(0x34, 0xA8, 0x53));
        try (FileOutputStream v = new FileOutputStream(video); FileOutputStream c = new FileOutputStream(cover)) {
            // The .mp4 holds one line of text, not video; TXUGCRecord writes an encoded recording.
            v.write(("recording " + duration + " ms, " + (front ? "front" : "back")
                    + " camera, quality " + quality + "\n").getBytes("UTF-8"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, c);
            r.videoPath = video.getAbsolutePath();
            r.coverPath = cover.getAbsolutePath();
            r.descMsg = "";
        } catch (IOException e) {
            r.retCode = -1;
            r.descMsg = e.getMessage();
        }
        bitmap.recycle();
        return r;
    }
}
