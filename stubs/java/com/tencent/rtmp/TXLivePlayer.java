/*
 * Stand-in of the Tencent LiteAV SDK (com.tencent.rtmp) for this project, written from its callers:
 * a player that "plays" a local file by showing it on its TXCloudVideoView and reports the play
 * begin (2004) and, after a nominal duration, the play end (2006) on the main looper.
 */
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;

public class TXLivePlayer {
    public static final int PLAY_TYPE_LOCAL_VIDEO = 6;
    public static final long NOMINAL_DURATION_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXCloudVideoView view;
    private boolean playing;

    public TXLivePlayer(Context context) {
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    /** Only local files (type 6) can be played here; anything else returns -1. */
    public int startPlay(String url, int type) {
        stopPlay(false);
        if (type != PLAY_TYPE_LOCAL_VIDEO || url == null || !new File(url).isFile()) return -1;
        playing = true;
        if (view != null) view.showFrame("\u25B6 " + new File(url).getName());
        handler.post(() -> event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN));
        // The end fires after this fixed delay, whatever the file's length; TXLivePlayer ends when
        // the media runs out.
        handler.postDelayed(() -> {
            playing = false;
            event(TXLiveConstants.PLAY_EVT_PLAY_END);
        }, NOMINAL_DURATION_MS);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        if (clearLastFrame && view != null) view.showFrame(null);
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void event(int event) {
        // The Bundle is always empty here; TXLivePlayer fills it with details of the event.
        if (listener != null) listener.onPlayEvent(event, new Bundle());
    }
}
