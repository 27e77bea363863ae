/*
 * Plays one audio source at a time, from a raw resource, a Uri, or a local path or URL, and
 * reports its state to a listener. Each public init overload first releases any earlier player or
 * download. It then prepares a MediaPlayer and hands over to the private init, which wires seek
 * and completion handling, starts a polling timer and calls onInit. A string that names no
 * existing file is downloaded into a shared cache directory, and the saved file re-enters
 * init(String). Most playback state reaches the listener through timer ticks rather than
 * MediaPlayer callbacks.
 */
package garvavik.im.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import alvirix.http.DownLoadTask;
import alvirix.util.PathUtil;
import alvirix.util.XLog;

import java.io.File;

import okhttp3.Call;

import tencent.tls.tools.MD5;

public class AudioPlayer {
    private MediaPlayer mediaPlayer;
    private Context context;
    private TimerTask timerTask;
    /**
     * Static and set by the first instance constructed, so all instances share one cache
     * directory.
     */
    private static String downloadCacheDirectory;
    private OnAudioPlayerListener listener;
    private DownLoadTask downLoadTask;
    /**
     * The pending download, kept so that release and a new init can cancel it.
     */
    private Call downLoadCall;

    public interface OnAudioPlayerListener {
        void onInit(AudioPlayer audioPlayer);

        void onPlaying(AudioPlayer audioPlayer);

        void onStop(AudioPlayer audioPlayer);
    }

    public AudioPlayer(Context context) {
        this.context = context;
        if (downloadCacheDirectory == null) {
            downloadCacheDirectory = PathUtil.getExternalAppCacheDirectory(context).concat("/downloadCache");
        }
        FileTools.mkdirs(downloadCacheDirectory);
    }

    public void init(int resId, OnAudioPlayerListener onAudioPlayerListener) {
        if (mediaPlayer != null || downLoadCall != null) {
            release();
        }
        mediaPlayer = MediaPlayer.create(context, resId);
        listener = onAudioPlayerListener;
        init();
    }

    public void init(Uri uri, OnAudioPlayerListener onAudioPlayerListener) {
        if (mediaPlayer != null || downLoadCall != null) {
            release();
        }
        mediaPlayer = new MediaPlayer();
        listener = onAudioPlayerListener;
        try {
            mediaPlayer.setDataSource(context, uri);
            // prepare is synchronous, so the source is ready before the listener hears onInit.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // A source that cannot be opened is reported as stopped, not as ready.
            listener.onStop(this);
            return;
        }
        init();
    }

    public void init(String urlOrPath, OnAudioPlayerListener onAudioPlayerListener) {
        if (mediaPlayer != null || downLoadCall != null) {
            release();
        }
        // Cleared so that getNowTime and getDuration return 0 while a download is pending.
        mediaPlayer = null;
        listener = onAudioPlayerListener;
        // Any string that names no existing file is treated as a URL.
        if (!FileTools.isExist(urlOrPath)) {
            download(urlOrPath, onAudioPlayerListener);
        } else {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(urlOrPath);
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                listener.onStop(this);
                return;
            }
            init();
        }
    }

    private void init() {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                // Resumes playback after a seek only if the player was already playing; a seek
                // made while paused stays paused.
                if (isPlaying()) {
                    start();
                }
                listener.onPlaying(AudioPlayer.this);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Pauses and seeks to 0, so the finished track is ready to replay and the seek
                // callback sends one more onPlaying.
                stop();
            }
        });
        // Only one timer polls per player, so the previous one is stopped first.
        if (timerTask != null)
            timerTask.stop();
        timerTask = new TimerTask();
        timerTask.setOnTime(new TimerTask.OnTimeListener() {
            // wasPlaying holds the previous tick's state. onPlaying fires on every tick after a
            // playing tick. onStop fires once when a playing tick is followed by a non-playing
            // one.
            private boolean IsPlaying = false;
            private boolean wasPlaying = false;

            @Override
            public void onTime(Object obj) {
                if (IsPlaying) {
                    listener.onPlaying(AudioPlayer.this);
                }
                IsPlaying = isPlaying();
                if (wasPlaying && !IsPlaying) {
                    listener.onStop(AudioPlayer.this);
                }
                wasPlaying = IsPlaying;
            }
        });
        timerTask.start(100, -1);
        listener.onInit(this);
    }

    private void download(final String url, final OnAudioPlayerListener onAudioPlayerListener) {
        final String path = urlToPath(url);
        if (downLoadTask == null) {
            downLoadTask = new DownLoadTask();
        }
        // Cancels the previous download first, so only the latest request can finish into init.
        downLoadTask.cancel(downLoadCall);
        File file = new File(path);
        // A cache hit reuses the file from an earlier download of the same string.
        if (file.exists()) {
            init(path, onAudioPlayerListener);
        } else {
            XLog.e("准备下载播放  " + url + "    " + path);
            downLoadCall = downLoadTask.download(url, path, new DownLoadTask.DownLoadListener() {
                @Override
                public void onStart(String fileName, String savePath, long contentLength) {

                }

                @Override
                public void onProgress(long currentByte, long contentLength) {

                }

                @Override
                public void onSucceed(String savePath, long contentLength) {
                    // The saved file now exists, so init(String) takes the player branch. A failed
                    // download is reported as stopped.
                    init(savePath, onAudioPlayerListener);
                }

                @Override
                public void onError(int code, String error) {
                    onAudioPlayerListener.onStop(AudioPlayer.this);
                }
            });
        }
    }

    public String urlToPath(String urlOrPath) {
        // The same string always maps to the same cache file, named by MD5.toMD5 of the string's
        // bytes in the default charset.
        return downloadCacheDirectory + "/" + MD5.toMD5(urlOrPath.getBytes());
    }

    public int getNowTime() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Any exception, such as one from a null or released player, is read as not playing.
     */
    public boolean isPlaying() {
        boolean is = false;
        try {
            is = mediaPlayer.isPlaying();
        } catch (Exception ignored) {
        }
        return is;
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * A stop is a pause plus a rewind to the start, so the player stays usable afterwards.
     */
    public void stop() {
        pause();
        seek(0);
    }

    public void seek(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    public void release() {
        // A pending download would otherwise open a player after this release.
        if (downLoadTask != null) {
            downLoadTask.cancel(downLoadCall);
            downLoadCall = null;
        }
        if (timerTask != null) {
            timerTask.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }
}
