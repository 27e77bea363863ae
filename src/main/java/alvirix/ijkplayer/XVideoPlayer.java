/*
 * Plays video through two ijkplayer instances inside a FrameLayout that has its own control bar,
 * touch gestures and a separate full-screen player, and tracks playback state as integer codes. A
 * URI set through setVideoPath, setVideoURI or setVideoDefinitions opens only once a render
 * surface exists, so openVideo runs from whichever of the two arrives last, and onPrepared then
 * seeks and starts. A definition switch moves to the other player slot and builds a new render
 * view while the old player keeps playing; the first rendered frame of the new player releases the
 * old one. A one-second timer posts progress to the seek bars and the listener. Rotating to
 * landscape moves the render view into an XFullVideoPlayer that mirrors these controls.
 */
package alvirix.ijkplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import alvirix.ijkplayer.widget.LoadingView;
import alvirix.ijkplayer.widget.VideoProgressView;
import alvirix.ijkplayer.widget.VolumeBrightView;
import alvirix.ijkplayer.widget.XMediaPlayer;
import alvirix.util.XLog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class XVideoPlayer extends FrameLayout implements IVideoPlayer, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private IRenderView mRenderView;
    /**
     * Two player slots indexed by mCurrentPlayer; the other slot holds a player only during a
     * definition switch, until the new stream renders its first frame.
     */
    private IMediaPlayer[] mMediaPlayer = new IMediaPlayer[2];
    /**
     * Surface of the current render view. It is null before onSurfaceTextureAvailable and again
     * after the surface is destroyed, and openVideo returns early while it is null.
     */
    private SurfaceTexture mSurfaceTexture;

    // states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
    private int mCurrentState = 0;
    /**
     * State the view is heading for, using the same codes as mCurrentState. onPrepared and
     * onSurfaceTextureSizeChanged start playback only when it is 3, so a pause during preparation
     * keeps the video from starting.
     */
    private int mTargetState = 0;

    /**
     * Index, 0 or 1, into mMediaPlayer of the player that the controls, callbacks and getters act
     * on.
     */
    private int mCurrentPlayer = 0;


    private View controlBar;
    private ImageButton btn_start;
    private ImageButton btn_fullscreen;
    private TextView textStart, textDuration;
    private SeekBar seekBar;

    private VolumeBrightView volumeView, brightView;
    private LoadingView loadingView;
    private VideoProgressView progressView;


    private FrameLayout renderGroup;
    /**
     * Surface size in pixels from the render callbacks; the swipe gestures scale their distances
     * by these values.
     */
    private int mRenderWidth;
    private int mRenderHeight;


    private AudioManager audioManager;
    /**
     * Position in milliseconds to seek to once the player is prepared; zero means no seek is
     * pending.
     */
    private int mSeekWhenPrepared;
    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoSarDen;
    private int mVideoSarNum;

    private Uri mUri;

    private Context mAppContext;

    private XFullVideoPlayer fullVideoPlayer;

    private GestureDetectorCompat mDetector;


    private OnProgressListener mProgressListener;


    private CountDownTimer hideTimer;

    protected Timer UPDATE_PROGRESS_TIMER;
    protected ProgressTimerTask mProgressTimerTask;

    /**
     * True while the user drags the seek bar or swipes horizontally, so timer ticks do not
     * overwrite the dragged position.
     */
    protected boolean lockProgress = false;

    /**
     * Set by switchDefinition and cleared by the first rendered frame of the new player; while it
     * is set, the timer reads progress from the old player.
     */
    private boolean switching = false;
    /**
     * Read in createPlayer, so it affects only players created after it is set; start, pause,
     * seekTo, getCurrentPosition and the progress timer also check it.
     */
    private boolean liveMode = false;

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
    }

    /**
     * Starts at -1. The first rendered frame sets it to 0 if no timer tick has changed it yet, and
     * every progress tick adds one.
     */
    private int playDuration = -1;


    public XVideoPlayer(@NonNull Context context) {
        super(context);
        initVideoView(context);
    }


    public XVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public XVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    /**
     * Inflates the layout, wires the controls and gestures, creates the first render view and
     * starts the orientation listener. The application context is kept for the audio service and
     * for the player's data source.
     */
    private void initVideoView(Context context) {
        mAppContext = context.getApplicationContext();
        audioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_xvideoplayer, this);
        renderGroup = findViewById(R.id.renderGroup);
        controlBar = findViewById(R.id.controlBar);
        btn_start = findViewById(R.id.btn_start);
        btn_fullscreen = findViewById(R.id.btn_fullscreen);
        textStart = findViewById(R.id.textStart);
        textDuration = findViewById(R.id.textDuration);
        seekBar = findViewById(R.id.seekBar);
        progressView = findViewById(R.id.progressView);
        volumeView = findViewById(R.id.volumeView);
        volumeView.setMode(VolumeBrightView.MODE_VOLUME);
        brightView = findViewById(R.id.brightView);
        brightView.setMode(VolumeBrightView.MODE_BRIGHT);
        loadingView = findViewById(R.id.loadingView);
        btn_start.setOnClickListener(this);
        btn_fullscreen.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        mDetector = new GestureDetectorCompat(context, new VideoGestureListener());
        // Adds the first render view; its surface callback opens the video later, once a URI is
        // set.
        initRenders();
        mVideoWidth = 0;
        mVideoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        mCurrentState = 0;
        mTargetState = 0;
        startOrientationChangeListener();
        // Three-second countdown whose only effect is hiding the control bar when it finishes. The
        // tick interval equals the total time, and onTick is left empty.
        hideTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                controlBar.setVisibility(GONE);
            }
        };
    }

    /**
     * Creates a fresh TextureRenderView and places it either in the full-screen player or in
     * renderGroup, then copies the known video size and aspect ratio to it. It runs at
     * construction, from restart and from changeVideoPath. The previous render view stays in place
     * until the new surface exists.
     */
    private void initRenders() {
        mRenderView = new TextureRenderView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        mRenderView.getView().setLayoutParams(lp);

        if (isLandscape()) {
            fullVideoPlayer.initPlayer(this, mRenderView);
        } else {
            renderGroup.addView(mRenderView.getView());
        }

        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
        }
        if (mVideoSarNum > 0 && mVideoSarDen > 0) {
            mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
        }
        // The callback reads and writes this view's fields, so every render view created here
        // drives the same player slots.
        mRenderView.setRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
                XLog.e("onSurfaceTextureAvailable");
                mRenderWidth = width;
                mRenderHeight = height;
                mSurfaceTexture = texture;
                // If the current slot already holds a player, it is only rebound to the new
                // surface. If the slot is empty, as at first start or after changeVideoPath, the
                // URI is opened.
                if (mMediaPlayer[mCurrentPlayer] != null) {
                    mRenderView.bindToMediaPlayer(mMediaPlayer[mCurrentPlayer]);
                } else {
                    openVideo();
                }
                // Each initRenders call adds one view here, so once the group holds more than two
                // children, the one at index 0 (the earliest added) is removed.
                if (renderGroup.getChildCount() > 2) {
                    renderGroup.removeViewAt(0);
                }
                // The full-screen player's render group is trimmed the same way while a
                // full-screen player exists.
                if (isLandscape() && fullVideoPlayer.renderGroup.getChildCount() > 2) {
                    fullVideoPlayer.renderGroup.removeViewAt(0);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
                XLog.e("onSurfaceTextureSizeChanged");
                mRenderWidth = width;
                mRenderHeight = height;
                mSurfaceTexture = texture;
                // Playback resumes here only when the target is playing and the new surface size
                // matches the video size exactly, for example a 1280x720 surface for a 1280x720
                // video. Any pending seek is applied first.
                boolean isValidState = (mTargetState == 3);
                boolean hasValidSize = (mVideoWidth == width && mVideoHeight == height);
                if (mMediaPlayer != null && isValidState && hasValidSize) {
                    if (mSeekWhenPrepared != 0) {
                        seekTo(mSeekWhenPrepared);
                    }
                    start();
                }
            }

            @Override
            public void onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
                XLog.e("onSurfaceTextureDestroyed");
                // An older render view dropped after a definition switch has no say over the
                // current player's surface.
                if (texture != mSurfaceTexture) return;
                mSurfaceTexture = null;
                // Only the surface is detached. The player keeps its state, so
                // onSurfaceTextureAvailable can bind it to a later surface.
                releaseWithoutStop();
            }
        });
    }


    /**
     * Detaches the current player from its surface without stopping or releasing it.
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer[mCurrentPlayer] != null)
            mMediaPlayer[mCurrentPlayer].setSurface(null);
    }


    /**
     * Builds an IjkMediaPlayer with mediacodec decoding and frame dropping turned on, an RV32
     * overlay format, and auto-start after preparation only in live mode. It then wraps the player
     * in XMediaPlayer, which serves it through the IMediaPlayer interface.
     */
    public IMediaPlayer createPlayer() {
        IjkMediaPlayer ijkMediaPlayer = null;
        if (mUri != null) {
            ijkMediaPlayer = new IjkMediaPlayer();
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", liveMode ? 1 : 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
        }
        return new XMediaPlayer(ijkMediaPlayer);
    }


    /**
     * 设置播放地址
     */
    @Override
    public void setVideoPath(String path) {
        // Every path goes through setVideoURI once it is parsed into a Uri.
        setVideoURI(Uri.parse(path));
    }


    /**
     * Available definitions and the selected one. switchDefinition compares against
     * currentDefinition, so setVideoDefinitions has to run first.
     */
    public List<Definition> definitions;
    public Definition currentDefinition;

    /**
     * 设置多路播放，多足清晰度
     */
    public void setVideoDefinitions(List<Definition> definitions, int currentposition) {
        this.definitions = definitions;
        // currentposition is an index into the list; an index outside it makes List.get throw.
        currentDefinition = definitions.get(currentposition);
        setVideoURI(Uri.parse(currentDefinition.getDefinitionPath()));
    }


    /**
     * Stores the URI, drops any pending seek and tries to open it. With no surface yet, openVideo
     * returns, and the surface callback opens the URI later.
     */
    @Override
    public void setVideoURI(Uri uri) {
        mUri = uri;
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }


    /**
     * 获取持续时间
     */
    @Override
    public int getDuration() {
        // Returns -1 when there is no player or the state is idle, preparing or error. Otherwise
        // it returns the player's duration in milliseconds, which onPrepared uses as the seek bar
        // maximum.
        if (isInPlaybackState()) {
            return (int) mMediaPlayer[mCurrentPlayer].getDuration();
        }
        return -1;
    }

    /**
     * 获取当前位置
     */
    @Override
    public int getCurrentPosition() {
        // Live streams always report 0, so the bar and timer show no position.
        if (isInPlaybackState() && !liveMode) {
            return (int) mMediaPlayer[mCurrentPlayer].getCurrentPosition();
        }
        return 0;
    }


    /**
     * 返回事件
     */
    public boolean onBackPressed() {
        // While the full-screen player exists, back forces portrait and reports the press as
        // consumed; otherwise it returns false for the caller to handle.
        boolean result = false;
        if (isLandscape()) {
            getAppCompatActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            result = true;
        }
        return result;
    }


    /**
     * 销毁
     */
    public void stopPlayback() {
        // A definition switch that has not shown its first frame still has the old player.
        releaseInversePlayer();
        // Stops and releases the current player and puts the play icon back. If the current slot
        // is empty, only the other slot is released.
        if (mMediaPlayer[mCurrentPlayer] != null) {
            mMediaPlayer[mCurrentPlayer].stop();
            mMediaPlayer[mCurrentPlayer].release();
            mMediaPlayer[mCurrentPlayer] = null;
            mCurrentState = 0;
            mTargetState = 0;
            audioManager.abandonAudioFocus(null);
            btn_start.setImageResource(R.drawable.ic_play);
            if (isLandscape())
                fullVideoPlayer.btn_start.setImageResource(R.drawable.ic_play);
            cancelProgressTimer();
        }
    }

    /**
     * Releases both slots, stops the timer and clears both states, so nothing starts again until
     * the next open.
     */
    public void reset() {
        releaseInversePlayer();
        cancelProgressTimer();
        mCurrentState = 0;
        mTargetState = 0;
        btn_start.setImageResource(R.drawable.ic_play);
        if (isLandscape())
            fullVideoPlayer.btn_start.setImageResource(R.drawable.ic_play);
        release(true);
    }


    /**
     * Opens mUri in the current slot once both a URI and a surface exist. release(false) frees
     * only the current slot, so during a definition switch the old player in the other slot keeps
     * playing. Listeners are attached before setDataSource and prepareAsync, so no callback
     * arrives before its listener is in place.
     */
    private void openVideo() {
        if (mUri == null || mSurfaceTexture == null) {
            return;
        }
        release(false);
        // Audio focus is requested with no listener, so focus changes are not reported back to
        // this view.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mMediaPlayer[mCurrentPlayer] = createPlayer();
            mMediaPlayer[mCurrentPlayer].setOnPreparedListener(mPreparedListener);
            mMediaPlayer[mCurrentPlayer].setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer[mCurrentPlayer].setOnCompletionListener(mCompletionListener);
            mMediaPlayer[mCurrentPlayer].setOnErrorListener(mErrorListener);
            mMediaPlayer[mCurrentPlayer].setOnInfoListener(mInfoListener);
            mMediaPlayer[mCurrentPlayer].setOnBufferingUpdateListener(mBufferingUpdateListener);

            mMediaPlayer[mCurrentPlayer].setDataSource(mAppContext, mUri);
            // The player is bound to the render view before preparation, so frames go to the
            // current surface from the start.
            mRenderView.bindToMediaPlayer(mMediaPlayer[mCurrentPlayer]);

            mMediaPlayer[mCurrentPlayer].setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer[mCurrentPlayer].setScreenOnWhilePlaying(true);
            mMediaPlayer[mCurrentPlayer].prepareAsync();
            mCurrentState = 1;
            // start playing once prepared
            mTargetState = 3;
        } catch (IOException ex) {
            // A failed data source goes through the same error path as player errors. Both states
            // end at -1, the case in which start() reopens the stream.
            ex.printStackTrace();
            mCurrentState = -1;
            mTargetState = -1;
            mErrorListener.onError(mMediaPlayer[mCurrentPlayer], IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }


    /**
     * Remembers the current position, frees the current player and builds a new render view; its
     * surface callback reopens the stream, and onPrepared seeks back.
     */
    private void restart() {
        mSeekWhenPrepared = getCurrentPosition();
        release(false);
        initRenders();
    }


    /**
     * 切换清晰度
     */
    public void switchDefinition(Definition definition) {
        // If the path is the same, nothing happens. Otherwise the loading views show the switch
        // message and the stream changes to the new path.
        if (!currentDefinition.getDefinitionPath().equals(definition.getDefinitionPath())) {
            currentDefinition = definition;
            switching = true;
            loadingView.show("清晰度切换中...");
            if (isLandscape())
                fullVideoPlayer.loadingView.show("清晰度切换中...");
            changeVideoPath(currentDefinition.getDefinitionPath());
        }
    }


    /**
     * Moves to the empty slot, sets the new URI and resumes at the seek bar position. It then
     * builds a new render view, whose surface callback finds the slot empty and calls openVideo.
     * The old player keeps running in the other slot until the new one renders.
     */
    public void changeVideoPath(String path) {
        mCurrentPlayer = getInversePosition();
        mUri = Uri.parse(path);
        // Seek bar progress is in milliseconds because onPrepared sets its maximum to the
        // duration; for example, progress 65000 resumes the new stream at 1:05.
        mSeekWhenPrepared = seekBar.getProgress();
        initRenders();
    }

    /**
     * Stores the new size and sample aspect ratio and passes them to the render view; a zero width
     * or height only updates the fields.
     */
    IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            mVideoSarNum = mp.getVideoSarNum();
            mVideoSarDen = mp.getVideoSarDen();
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                }
                requestLayout();
            }
        }
    };

    IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // Once the player is prepared, the requested orientation is released so the sensor can
            // rotate the screen.
            getAppCompatActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mCurrentState = 2;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // From here on the seek bar counts in milliseconds.
            seekBar.setMax(getDuration());
            textDuration.setText(formatTime(getDuration()));
            // During a switch the full-screen bar is left to the timer, which still follows the
            // old player.
            if (isLandscape() && !switching)
                fullVideoPlayer.updateProgress(getCurrentPosition(), getDuration());
            // A position left pending by seekTo, changeVideoPath or restart is applied before
            // playback starts.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0) {
                seekTo(seekToPosition);
            }
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                if (mRenderView != null) {
                    mRenderView.setVideoSize(mVideoWidth, mVideoHeight);
                    mRenderView.setVideoSampleAspectRatio(mVideoSarNum, mVideoSarDen);
                }
            }
            // Starts only if nothing paused or failed in between; a pause during preparation
            // leaves the target at 4.
            if (mTargetState == 3) {
                start();
            }
            loadingView.hide();
            if (isLandscape())
                fullVideoPlayer.loadingView.hide();
        }
    };

    /**
     * Resets and releases the player in the current slot and clears its state, leaving the other
     * slot untouched. With cleartargetstate the target is dropped as well, so a later surface
     * change does not start playback.
     */
    public void release(boolean cleartargetstate) {
        if (mMediaPlayer[mCurrentPlayer] != null) {
            // An empty slot, as in a definition switch, keeps the timer that follows the old player.
            cancelProgressTimer();
            mMediaPlayer[mCurrentPlayer].reset();
            mMediaPlayer[mCurrentPlayer].release();
            mMediaPlayer[mCurrentPlayer] = null;
            mCurrentState = 0;
            if (cleartargetstate) {
                mTargetState = 0;
            }
            audioManager.abandonAudioFocus(null);
        }
    }


    /**
     * Returns the other slot index: 0 gives 1, and 1 gives 0.
     */
    public int getInversePosition() {
        return mCurrentPlayer == 0 ? 1 : 0;
    }

    public IMediaPlayer getInverseMediaplayer() {
        return mMediaPlayer[getInversePosition()];
    }

    public IMediaPlayer currentMediaplayer() {
        return mMediaPlayer[mCurrentPlayer];
    }


    /**
     * Frees whatever player sits in the other slot. This runs on the new stream's first rendered
     * frame and from stopPlayback and reset.
     */
    public void releaseInversePlayer() {
        if (getInverseMediaplayer() != null) {
            getInverseMediaplayer().reset();
            getInverseMediaplayer().release();
            mMediaPlayer[getInversePosition()] = null;
        }
    }


    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            // Both states become completed. isInPlaybackState still holds, so a later start()
            // calls the player's start directly.
            mCurrentState = 5;
            mTargetState = 5;
            btn_start.setImageResource(R.drawable.ic_play);
            // The bar and time text return to zero after completion.
            seekBar.setProgress(0);
            textStart.setText(formatTime(0));
            if (isLandscape()) {
                fullVideoPlayer.btn_start.setImageResource(R.drawable.ic_play);
                fullVideoPlayer.updateProgress(0, getDuration());
            }
            cancelProgressTimer();
            // Removes the keep-screen-on flag that the first rendered frame added.
            scanForActivity(getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int arg1, int arg2) {
            XLog.e("OnInfoListener   " + arg1 + "     " + arg2);
            switch (arg1) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    // This is the first frame from the player in the current slot. Only now is the
                    // previous definition's player in the other slot freed, and switching is
                    // cleared.
                    releaseInversePlayer();
                    switching = false;
                    // Keeps the screen on while frames are shown; completion clears the flag
                    // again.
                    scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (playDuration == -1)
                        playDuration = 0;
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingView.show("缓存中...");
                    // While a switch is in progress, the full-screen loading view keeps the switch
                    // message instead.
                    if (isLandscape() && !switching)
                        fullVideoPlayer.loadingView.show("缓存中...");
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    loadingView.hide();
                    if (isLandscape())
                        fullVideoPlayer.loadingView.hide();
                    break;
                default:
                    break;
            }
            // Every info event is reported as handled.
            return true;
        }
    };
    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {
            XLog.e("onError  " + framework_err + "   " + impl_err);
            loadingView.hide();
            if (isLandscape())
                fullVideoPlayer.loadingView.hide();
            cancelProgressTimer();
            // Any player error hides the loading views, stops the timer and sets both states to
            // -1, which makes start() reopen the stream.
            mCurrentState = -1;
            mTargetState = -1;
            btn_start.setImageResource(R.drawable.ic_play);
            return true;
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Secondary progress is the buffered percent of the duration: with a 200000 ms
            // duration and 35 percent it is 70000.
            seekBar.setSecondaryProgress(getDuration() * percent / 100);
            if (isLandscape())
                fullVideoPlayer.seekBar.setSecondaryProgress(getDuration() * percent / 100);
        }
    };


    /**
     * Pauses only when playing; any other state goes through start, which can reopen the stream
     * after an error.
     */
    public void toggle() {
        if (mCurrentState == 3) {
            pause();
        } else {
            start();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // In live mode the player starts itself on prepare through the start-on-prepared option,
        // so start acts only after an error, to reopen the stream.
        if (liveMode && mCurrentState != -1) return;
        // While preparing or after an error only the loading indicator is shown; after an error the
        // stream is opened again. Setting the target state below lets onPrepared start playback.
        if (mCurrentState == 1 || mCurrentState == -1) {
            if (mCurrentState == -1) openVideo();
            loadingView.show("加载中...");
            if (isLandscape())
                fullVideoPlayer.loadingView.show("加载中...");
        } else if (isInPlaybackState()) {
            mMediaPlayer[mCurrentPlayer].start();
            mCurrentState = 3;
            btn_start.setImageResource(R.drawable.ic_pause);
            if (isLandscape())
                fullVideoPlayer.btn_start.setImageResource(R.drawable.ic_pause);
            startProgressTimer();
        }
        mTargetState = 3;
    }

    /**
     * 暂停
     */
    public void pause() {
        // Live streams cannot be paused.
        if (liveMode) return;
        if (isInPlaybackState()) {
            // Only a player that reports playing is paused, but the target becomes paused in any
            // case, so a pending prepare will not auto-start.
            if (mMediaPlayer[mCurrentPlayer].isPlaying()) {
                mMediaPlayer[mCurrentPlayer].pause();
                mCurrentState = 4;
                btn_start.setImageResource(R.drawable.ic_play);
                if (isLandscape())
                    fullVideoPlayer.btn_start.setImageResource(R.drawable.ic_play);
                cancelProgressTimer();
            }
        }
        mTargetState = 4;
    }


    /**
     * True for the prepared, playing, paused and completed states when the current slot holds a
     * player.
     */
    private boolean isInPlaybackState() {
        return (mMediaPlayer[mCurrentPlayer] != null && mCurrentState != -1 && mCurrentState != 0 && mCurrentState != 1);
    }


    /**
     * 移动到指定位置
     */
    public void seekTo(int msec) {
        // Seeking is disabled in live mode.
        if (liveMode) return;
        // The bar and time text move right away, even before the player can seek.
        seekBar.setProgress(msec);
        textStart.setText(formatTime(msec));
        if (isInPlaybackState()) {
            mMediaPlayer[mCurrentPlayer].seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            // If the player is not ready, the position waits in mSeekWhenPrepared for onPrepared
            // or for a matching surface size change.
            mSeekWhenPrepared = msec;
        }
    }

    /**
     * 格式化时间
     */
    private String formatTime(int duration) {
        // Integer division drops the milliseconds, and minutes are not wrapped into hours: 125000
        // gives 02:05 and 3725000 gives 62:05.
        int totalSeconds = duration / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }


    /**
     * 计时器
     */
    protected void startProgressTimer() {
        // No timer runs in live mode. Any old timer is cancelled first so only one ticks; the new
        // task fires at once and then every 1000 ms.
        if (liveMode) return;
        cancelProgressTimer();
        UPDATE_PROGRESS_TIMER = new Timer();
        mProgressTimerTask = new ProgressTimerTask();
        UPDATE_PROGRESS_TIMER.schedule(mProgressTimerTask, 0, 1000);
    }

    /**
     * Cancels both the Timer and its task. A cancelled Timer cannot schedule again, so
     * startProgressTimer always creates a new one.
     */
    protected void cancelProgressTimer() {
        if (UPDATE_PROGRESS_TIMER != null) {
            UPDATE_PROGRESS_TIMER.cancel();
        }
        if (mProgressTimerTask != null) {
            mProgressTimerTask.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread, so it posts its work to the view's UI thread before
     * touching widgets or players.
     */
    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    long position = 0;
                    long duration = 0;
                    // While a switch is in progress, the old player in the inverse slot still
                    // drives the progress bar, so it keeps moving until the new stream shows a
                    // frame. While the user drags or swipes, the bar keeps the dragged position.
                    if (switching && getInverseMediaplayer() != null) {
                        position = getInverseMediaplayer().getCurrentPosition();
                        duration = getInverseMediaplayer().getDuration();
                    } else if (mCurrentState == 3) {
                        // Outside a switch, only a playing player feeds the bar; in other states
                        // position and duration stay 0.
                        position = getCurrentPosition();
                        duration = getDuration();
                    }
                    if (!lockProgress) {
                        textStart.setText(formatTime((int) position));
                        seekBar.setProgress((int) position);
                    }
                    // The full-screen bar is updated even during a drag, because lockProgress
                    // covers only this view's bar.
                    if (isLandscape()) {
                        fullVideoPlayer.updateProgress((int) position, (int) duration);
                    }
                    // Counts ticks, so with the one-second period it counts the seconds the timer
                    // has run.
                    playDuration++;
                    // The listener receives position and duration in milliseconds.
                    if (mProgressListener != null)
                        mProgressListener.progress(position, duration);
                }
            });
        }
    }

    /**
     * A touch down cancels the auto-hide so the bar stays visible while a finger is on the view;
     * ACTION_UP restarts the countdown in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideTimer.cancel();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Restarts the three-second hide countdown, but only when the bar is visible.
     */
    private void startDismissControlViewTimer() {
        if (controlBar.isShown()) {
            hideTimer.cancel();
            hideTimer.start();
        }
    }

    // 0: none, 1: horizontal (seek), 2: vertical (bright / volume)
    private int scrollDirection = 0;
    /**
     * X of the gesture's down event. It decides whether a vertical swipe controls brightness (left
     * half) or volume (right half).
     */
    private float downX;
    /**
     * Value at the start of a swipe: seek bar progress in milliseconds, brightness level or stream
     * volume.
     */
    private int downProgress;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the gesture detector first. Returning true below keeps this view
        // receiving the rest of the gesture.
        mDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished horizontal swipe seeks to the previewed position; a finished vertical
                // swipe hides the level indicators.
                if (scrollDirection == 1) {
                    lockProgress = false;
                    progressView.setVisibility(GONE);
                    seekTo(seekBar.getProgress());
                } else if (scrollDirection == 2) {
                    volumeView.setVisibility(GONE);
                    brightView.setVisibility(GONE);
                }
                scrollDirection = 0;
                startDismissControlViewTimer();
                break;
        }
        return true;
    }

    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Gestures do nothing while the current slot has no player.
            if (mMediaPlayer[mCurrentPlayer] == null) {
                return false;
            }
            // The direction is chosen once per gesture: the first axis to move more than 50 pixels
            // from the down point wins, and horizontal is checked first.
            if (scrollDirection == 0) {
                if (Math.abs((e1.getX() - e2.getX())) > 50) {
                    scrollDirection = 1;
                    lockProgress = true;
                    downProgress = seekBar.getProgress();
                    progressView.setVisibility(VISIBLE);
                } else if (Math.abs(e1.getY() - e2.getY()) > 50) {
                    scrollDirection = 2;
                    // Compared against the integer half of the render width; for example, a width
                    // of 1080 gives 540.
                    if (downX <= mRenderWidth / 2) {// bright
                        brightView.setVisibility(VISIBLE);
                        downProgress = brightView.getProgress();
                    } else {// volume
                        volumeView.setVisibility(VISIBLE);
                        downProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            }

            if (scrollDirection == 1) {
                // A swipe across the full render width moves 120 seconds: 540 pixels right on a
                // 1080-wide surface adds 0.5 × 120 × 1000 = 60000 ms, clamped to 0 through the bar
                // maximum.
                int add = (int) (((e2.getX() - e1.getX()) / mRenderWidth * 120) * 1000);
                int progress = downProgress + add;
                progress = Math.max(0, Math.min(progress, seekBar.getMax()));
                seekBar.setProgress(progress);
                textStart.setText(formatTime(progress));
                progressView.setProgress(downProgress, progress, seekBar.getMax());
            } else if (scrollDirection == 2) {
                if (downX <= mRenderWidth / 2) {// bright 亮度
                    // An upward swipe raises brightness: half the render height adds 127 (0.5 ×
                    // 255, truncated), and the result stays within 1 to 255.
                    int add = (int) (((e1.getY() - e2.getY()) / mRenderHeight) * 255);
                    int progress = Math.max(1, Math.min(add + downProgress, 255));
                    brightView.setProgress(progress);
                } else {// volume
                    // Volume scales the same way by the stream maximum: with a maximum of 15, a
                    // swipe up a third of the height adds 5, clamped to 0 through the maximum.
                    int add = (int) (((e1.getY() - e2.getY()) / mRenderHeight) * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                    int progress = downProgress + add;
                    progress = Math.max(0, Math.min(progress, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
                    volumeView.setProgress(progress);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mMediaPlayer[mCurrentPlayer] == null) {
                return false;
            }
            // Double tap pauses or resumes based on the player's own playing flag.
            if (mMediaPlayer[mCurrentPlayer].isPlaying()) {
                pause();
            } else {
                start();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // The bar toggles only once a player is prepared; in either case the hide countdown
            // restarts if the bar is shown.
            if (isInPlaybackState()) {
                if (controlBar.isShown()) {
                    controlBar.setVisibility(GONE);
                } else {
                    controlBar.setVisibility(VISIBLE);
                }
            }
            startDismissControlViewTimer();
            return super.onSingleTapConfirmed(e);
        }
    }


    /**
     * Receives position and duration in milliseconds on each progress tick, on the UI thread.
     */
    public interface OnProgressListener {
        void progress(long current, long duration);
    }


    public void setOnProgressListener(OnProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Returns -1 before any tick or first frame, otherwise the count kept in playDuration.
     */
    public int getPlayDuration() {
        return playDuration;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            if (mCurrentState != 3) {
                start();
            } else {
                pause();
            }
        } else if (id == R.id.btn_fullscreen) {
            // Locking stops the sensor listener from undoing the landscape request while the
            // device is still held upright.
            lockOrientation = true;
            getAppCompatActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        }
        startDismissControlViewTimer();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the time text follows a drag; the seek itself happens in onStopTrackingTouch.
        if (fromUser) {
            if (isInPlaybackState())
                textStart.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lockProgress = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hands the bar back to the timer and seeks to where the drag ended.
        lockProgress = false;
        seekTo(seekBar.getProgress());
        startDismissControlViewTimer();
    }

    private OrientationEventListener orientationEventListener;

    /**
     * Watches the device angle. Readings of 0 to 45, 315 and above, and 135 to 225 count as near
     * portrait; an unknown angle reported as negative fails the first test.
     */
    private void startOrientationChangeListener() {
        orientationEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The requested orientation goes back to the sensor only when the device is held
                // near portrait, the configuration is portrait, the lock is off, and the
                // orientation is not already unspecified.
                if ((((orientation >= 0) && (orientation <= 45)) || (orientation >= 315) ||
                        (orientation >= 135) && (orientation <= 225))
                        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        && !lockOrientation
                        && getAppCompatActivity(getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    getAppCompatActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                }
            }
        };
        orientationEventListener.enable();
    }

    // The sensor listener runs only while the view is in a window.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        orientationEventListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationEventListener.disable();
    }

    /**
     * True at construction and after the full-screen button is pressed, and cleared when the
     * configuration turns portrait. While it is true, the sensor listener leaves the requested
     * orientation alone.
     */
    boolean lockOrientation = true;


    /**
     * Reports whether the full-screen player exists, not the device's actual orientation.
     */
    public boolean isLandscape() {
        return fullVideoPlayer != null;
    }


    /**
     * Landscape moves playback into the full-screen player and hides the system bars. Portrait
     * unlocks the sensor listener, moves the render view back and restores the window.
     */
    public void configurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            btn_fullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
            startWindowFullscreen();
            fullScreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            lockOrientation = false;
            btn_fullscreen.setImageResource(R.drawable.ic_fullscreen);
            exitWindowFullscreen();
            fullScreen(false);
        }
    }

    /**
     * 退出全屏
     */
    private void exitWindowFullscreen() {
        ((ViewGroup) mRenderView.getView().getParent()).removeView(mRenderView.getView());
        // With the render view already detached, the full-screen player is removed from the
        // activity content, its hide timer stopped and the field cleared. isLandscape therefore
        // turns false before the render view returns to renderGroup.
        ViewGroup vp = (ViewGroup) (scanForActivity(getContext())).findViewById(Window.ID_ANDROID_CONTENT);
        final View old = vp.findViewById(R.id.FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
            fullVideoPlayer.hideTimer.cancel();
            fullVideoPlayer = null;
        }
        renderGroup.addView(mRenderView.getView());
    }

    /**
     * 全屏
     */
    private void startWindowFullscreen() {
        // Any earlier view with the full-screen id is removed first. The render view is then
        // detached so it can go to a new XFullVideoPlayer that fills the activity content.
        ViewGroup vp = (ViewGroup) scanForActivity(getContext()).findViewById(Window.ID_ANDROID_CONTENT);
        final View old = vp.findViewById(R.id.FULLSCREEN_ID);
        if (old != null) {
            vp.removeView(old);
        }
        ((ViewGroup) mRenderView.getView().getParent()).removeView(mRenderView.getView());
        fullVideoPlayer = new XFullVideoPlayer(getContext());
        fullVideoPlayer.setId(R.id.FULLSCREEN_ID);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vp.addView(fullVideoPlayer, lp);
        // initPlayer receives this view and the render view; the progress is then copied over so
        // the full-screen bar starts at the current position.
        fullVideoPlayer.initPlayer(this, mRenderView);
        fullVideoPlayer.updateProgress(getCurrentPosition(), getDuration());
    }


    /**
     * 全屏显示
     */
    @SuppressLint("InlinedApi")
    public void fullScreen(boolean fullscreen) {
        // Entering full screen adds the window's fullscreen and no-limits flags and hides the
        // status and navigation bars in sticky immersive mode. Leaving clears those flags and
        // shows the system bars again.
        Window window = scanForActivity(getContext()).getWindow();
        if (fullscreen) {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);


            setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE |
                    SYSTEM_UI_FLAG_FULLSCREEN |
                    SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        } else {
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Unwraps support ContextThemeWrapper layers until an AppCompatActivity is found; any other
     * kind of context gives null.
     */
    public AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Walks through any ContextWrapper to any Activity, returning null when none is found.
     */
    public Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

}
