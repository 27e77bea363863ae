/*
 * Builds a black full-screen frame that holds a centred VideoView, and plays the file at the
 * intent's path with a media controller. The activity finishes when playback completes or fails,
 * and it shows a toast when playback fails.
 */
package garvavik.im.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

/**
 * Full-screen player of the local video in the String extra "path"; it closes at the end.
 */
public class IMVideoActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        String path = getIntent().getStringExtra("path");
        // Nothing can play without a path, so the activity closes at once. The view has already
        // been created by this point, so onDestroy can still call it.
        if (path == null) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(mp -> finish());
        videoView.setOnErrorListener((mp, what, extra) -> {
            Toast.makeText(this, "无法播放该视频", Toast.LENGTH_SHORT).show();
            finish();
            // Returning true marks the error as handled, so the VideoView neither shows its own
            // error dialog nor calls the completion listener.
            return true;
        });
        videoView.setVideoPath(path);
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every close, including the early finish, so the player's resources are always
        // released.
        videoView.stopPlayback();
    }
}
