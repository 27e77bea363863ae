/*
 * Implements IMediaPlayer by forwarding each call unchanged to one IjkMediaPlayer, held for the
 * wrapper's lifetime. The listener setters do not pass the caller's listener through directly.
 * Each one wraps it in a lambda that forwards the event's arguments but puts this wrapper in place
 * of the player argument. A null listener clears the wrapped player's listener.
 */
package alvirix.ijkplayer.widget;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Delegates to the wrapped IjkMediaPlayer. Listeners are told about this wrapper, the object the
 * caller knows, not about the wrapped player.
 */
public class XMediaPlayer implements IMediaPlayer {
    private final IjkMediaPlayer mPlayer;

    public XMediaPlayer(IjkMediaPlayer player) {
        // A null argument makes the wrapper create its own player.
        mPlayer = player != null ? player : new IjkMediaPlayer();
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void seekTo(long msec) {
        mPlayer.seekTo(msec);
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void release() {
        // mPlayer is final, so once it is released this wrapper cannot be given a new player.
        mPlayer.release();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        // Duration and position are returned as long here, unlike IVideoPlayer's int getters.
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public int getVideoSarNum() {
        return mPlayer.getVideoSarNum();
    }

    @Override
    public int getVideoSarDen() {
        return mPlayer.getVideoSarDen();
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        // this inside the lambda is the wrapper, so a listener that calls back into the player
        // goes through it; each call replaces the previously set listener.
        mPlayer.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // Size events carry the width, the height and the sample aspect ratio as num and den,
        // matching what TextureRenderView's setters take.
        mPlayer.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, w, h, num, den) -> listener.onVideoSizeChanged(this, w, h, num, den));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        // The listener's boolean return is passed back to the wrapped player unchanged.
        mPlayer.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        mPlayer.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        // percent is forwarded exactly as the wrapped player reports it.
        mPlayer.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }
}
