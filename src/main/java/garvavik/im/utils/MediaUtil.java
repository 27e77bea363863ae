/*
 * Keeps one process-wide player. play always stops and releases the previous AudioPlayer before it
 * creates a new one, and playingPath records which file that player belongs to, so callers can
 * toggle by path. The listener starts playback once the player reports it is ready. When a player
 * reports that it stopped, the state is cleared only if that player is still the current one.
 */
package garvavik.im.utils;

import android.content.Context;

/**
 * Plays one voice file at a time through an AudioPlayer.
 */
public class MediaUtil {
    private static MediaUtil instance;
    private AudioPlayer player;
    private String playingPath;

    public static synchronized MediaUtil getInstance() {
        if (instance == null) instance = new MediaUtil();
        return instance;
    }

    public void play(Context context, final String path) {
        stop();
        playingPath = path;
        player = new AudioPlayer(context.getApplicationContext());
        player.init(path, new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onInit(AudioPlayer audioPlayer) {
                try {
                    audioPlayer.start();
                } catch (RuntimeException e) {
                    // The file could not be prepared for playing.
                    stop();
                }
            }

            @Override
            public void onPlaying(AudioPlayer audioPlayer) {
            }

            @Override
            public void onStop(AudioPlayer audioPlayer) {
                // A late stop callback from an older player must not tear down the player that
                // replaced it.
                if (audioPlayer == player) stop();
            }
        });
    }

    public boolean isPlaying(String path) {
        // Answers only which path was last started and not yet stopped; it does not ask the player
        // itself.
        return path != null && path.equals(playingPath);
    }

    public void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException ignored) {
            }
            player = null;
        }
        playingPath = null;
    }
}
