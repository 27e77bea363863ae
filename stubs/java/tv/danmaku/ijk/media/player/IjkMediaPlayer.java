/*
 * Stand-in of ijkplayer (tv.danmaku.ijk.media.player) for this project, written from its callers.
 * It decodes nothing: a source is accepted, prepared asynchronously on the main looper, and then
 * plays a nominal 60 s, 640x360 stream whose position follows SystemClock.uptimeMillis() while
 * started. A local file that does not exist fails on prepare, as the native player would.
 */
package tv.danmaku.ijk.media.player;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private static final long DURATION = 60000;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 360;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> mOptions = new HashMap<>();
    private Uri mUri;
    private Surface mSurface;
    private int mStreamType = AudioManager.STREAM_MUSIC;
    private boolean mScreenOnWhilePlaying;
    private boolean mPrepared, mPlaying, mRendered;
    // position at the last start/pause/seek, and the uptime when playback last started
    private long mPosition, mStartedAt;
    private int mVideoWidth, mVideoHeight, mSarNum, mSarDen;

    private OnPreparedListener mOnPreparedListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;

    private final Runnable mCompletion = () -> {
        mPosition = DURATION;
        mPlaying = false;
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
    };

    /**
     * Options are only stored, and prepareAsync reads just the player-category start-on-prepared
     * one; ijkplayer hands every option to its native player.
     */
    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    private long getOption(int category, String name, long def) {
        Long value = mOptions.get(category + ":" + name);
        return value == null ? def : value;
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            AssetFileDescriptor fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            if (fd == null) throw new FileNotFoundException(uri.toString());
            fd.close();
        }
        mUri = uri;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        notifyRenderingStart();
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mStreamType = streamType;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // The flag is only stored, so nothing keeps the screen on; ijkplayer applies it through
        // the display's SurfaceHolder.
        mScreenOnWhilePlaying = screenOn;
    }

    @Override
    public void prepareAsync() {
        if (mUri == null) throw new IllegalStateException("no data source");
        final Uri uri = mUri;
        mHandler.post(() -> {
            String scheme = uri.getScheme();
            // Only a missing local file fails; a network or content source always prepares here,
            // whereas ijkplayer reports an error when it cannot open or decode the stream.
            if ((scheme == null || ContentResolver.SCHEME_FILE.equals(scheme))
                    && (uri.getPath() == null || !new File(uri.getPath()).exists())) {
                if (mOnErrorListener != null) mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, 0);
                return;
            }
            mPrepared = true;
            mVideoWidth = WIDTH;
            mVideoHeight = HEIGHT;
            mSarNum = mSarDen = 1;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            if (!mPrepared) return;
            if (mOnVideoSizeChangedListener != null)
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, WIDTH, HEIGHT, 1, 1);
            // Buffering is reported once as complete and the buffering-start and buffering-end
            // info codes are never sent; ijkplayer keeps sending updates while it loads.
            if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(this, 100);
            if (getOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1) != 0) start();
        });
    }

    @Override
    public void start() {
        if (!mPrepared || mPlaying) return;
        if (mPosition >= DURATION) mPosition = 0;
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.postDelayed(mCompletion, DURATION - mPosition);
        notifyRenderingStart();
    }

    private void notifyRenderingStart() {
        if (!mPlaying || mSurface == null || mRendered) return;
        mRendered = true;
        mHandler.post(() -> {
            if (mOnInfoListener != null) mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
    }

    @Override
    public void pause() {
        if (!mPlaying) return;
        mPosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mCompletion);
    }

    @Override
    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
        mPrepared = mPlaying = false;
    }

    @Override
    public void seekTo(long msec) {
        if (!mPrepared) return;
        // The seek lands at once, clamped to the nominal duration, whereas ijkplayer seeks
        // asynchronously.
        mPosition = Math.max(0, Math.min(msec, DURATION));
        if (mPlaying) {
            mStartedAt = SystemClock.uptimeMillis();
            mHandler.removeCallbacks(mCompletion);
            mHandler.postDelayed(mCompletion, DURATION - mPosition);
        }
    }

    @Override
    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mUri = null;
        mPrepared = mPlaying = mRendered = false;
        mPosition = 0;
        mVideoWidth = mVideoHeight = mSarNum = mSarDen = 0;
    }

    @Override
    public void release() {
        reset();
        mSurface = null;
        mOnPreparedListener = null;
        mOnVideoSizeChangedListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnBufferingUpdateListener = null;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    public long getDuration() {
        return mPrepared ? DURATION : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (!mPlaying) return mPrepared ? mPosition : 0;
        return Math.min(DURATION, mPosition + SystemClock.uptimeMillis() - mStartedAt);
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getVideoSarNum() {
        return mSarNum;
    }

    @Override
    public int getVideoSarDen() {
        return mSarDen;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }
}
