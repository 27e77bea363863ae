/*
 * Full-screen overlay for an XVideoPlayer: it inflates a layout holding a render container, a
 * control bar with play, orientation, definition and seek controls, and volume, brightness,
 * progress and loading overlays. initPlayer must run before touches or clicks arrive, because
 * several handlers use videoPlayer; it attaches the render view and builds the definition menu.
 * Touches go through a gesture detector: horizontal drags preview a seek that is applied on
 * release, vertical drags set brightness on the left half or volume on the right, single taps
 * toggle the controls and system bars, and double taps toggle playback. A three-second timer hides
 * the controls after each interaction, and lockProgress stops periodic progress updates from
 * overwriting a seek that is still being chosen.
 */
package alvirix.ijkplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Build;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import alvirix.ijkplayer.widget.LoadingView;
import alvirix.ijkplayer.widget.VideoProgressView;
import alvirix.ijkplayer.widget.VolumeBrightView;
import alvirix.util.DensityUtil;
import alvirix.widget.selector.SelectorButton;

import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for its own buttons and as the seek bar listener, so all control
 * events end up in this class.
 */
public class XFullVideoPlayer extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public FrameLayout renderGroup;
    private View controlBar;
    public ImageButton btn_start, btn_fullscreen;
    private TextView textStart, textDuration;
    private TextView text_code;
    private LinearLayout definitionLayout;
    public SeekBar seekBar;

    private VolumeBrightView volumeView;
    private VolumeBrightView brightView;
    public LoadingView loadingView;

    private VideoProgressView progressView;

    private GestureDetectorCompat mDetector;

    private AudioManager audioManager;

    @Nullable
    private List<Definition> definitionList;

    /**
     * 视频播放器
     */
    private XVideoPlayer videoPlayer;

    public XFullVideoPlayer(@NonNull Context context) {
        super(context);
        initVideoView(context);
    }

    public XFullVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public XFullVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    private void initVideoView(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_xvideoplayer_full, this);
        renderGroup = findViewById(R.id.renderGroup);
        controlBar = findViewById(R.id.controlBar);
        // Pads the right edge by the navigation bar height, which is 0 unless
        // DensityUtil.hasImmersive holds, so the controls stay clear of the space the bar can
        // take.
        controlBar.setPadding(0, 0, navigationBarHeight(), 0);
        // The bar starts hidden and appears after a single tap or when the system bars return.
        controlBar.setVisibility(GONE);
        btn_start = findViewById(R.id.btn_start);
        btn_fullscreen = findViewById(R.id.btn_fullscreen);

        textStart = findViewById(R.id.textStart);
        textDuration = findViewById(R.id.textDuration);
        text_code = findViewById(R.id.text_code);

        seekBar = findViewById(R.id.seekBar);

        progressView = findViewById(R.id.progressView);

        volumeView = findViewById(R.id.volumeView);
        volumeView.setMode(VolumeBrightView.MODE_VOLUME);
        brightView = findViewById(R.id.brightView);
        brightView.setMode(VolumeBrightView.MODE_BRIGHT);
        ((LayoutParams) brightView.getLayoutParams()).rightMargin = navigationBarHeight() + dip2px(10);

        loadingView = findViewById(R.id.loadingView);

        btn_start.setOnClickListener(this);
        btn_fullscreen.setOnClickListener(this);
        text_code.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Fed every event from onTouchEvent; VideoGestureListener turns those events into seek,
        // volume, brightness and tap actions.
        mDetector = new GestureDetectorCompat(context, new VideoGestureListener());

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        // Interval and total are both 3000 ms, so onTick has nothing to do and only onFinish
        // matters. startDismissControlViewTimer starts it and any ACTION_DOWN cancels it.
        hideTimer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                fullScreen(true);
                controlBar.setVisibility(GONE);
                if (definitionLayout != null)
                    definitionLayout.setVisibility(GONE);
            }
        };

        // Only an exact visibility of SYSTEM_UI_FLAG_VISIBLE (0) shows the control bar; any other
        // flag value leaves it as it is.
        setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The system bars came back, so the control bar is shown with them.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE)
                    controlBar.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * True while the seek bar thumb is held or a horizontal swipe is previewing a position;
     * updateProgress then changes only the duration and the maximum.
     */
    protected boolean lockProgress = false;

    /**
     * Stores the player, rebuilds the definition menu if needed, adds the render view and sets the
     * play or pause icon. With no current media player the icon is left unchanged.
     */
    public void initPlayer(XVideoPlayer videoPlayer, IRenderView iRenderView) {
        this.videoPlayer = videoPlayer;

        initDefinition();

        renderGroup.addView(iRenderView.getView());
        // Uses the display size rather than renderGroup's, so gesture distances are scaled against
        // the whole screen.
        mRenderWidth = getResources().getDisplayMetrics().widthPixels;
        mRenderHeight = getResources().getDisplayMetrics().heightPixels;
        if (videoPlayer.currentMediaplayer() != null)
            if (videoPlayer.currentMediaplayer().isPlaying()) {
                btn_start.setImageResource(R.drawable.ic_pause);
            } else {
                btn_start.setImageResource(R.drawable.ic_play);
            }
    }

    /**
     * Both values are milliseconds. The maximum is set before the progress so the bar does not
     * clamp a position beyond an older, smaller maximum.
     */
    public void updateProgress(int progress, int duration) {
        textDuration.setText(formatTime(duration));
        seekBar.setMax(duration);
        if (!lockProgress) {
            textStart.setText(formatTime(progress));
            seekBar.setProgress(progress);
        }
    }

    /**
     * Minutes are not folded into hours: 125000 ms gives "02:05" and 3725000 ms gives "62:05".
     * Locale.CHINA formats plain ASCII digits.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60;
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    public CountDownTimer hideTimer;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cancels the hide timer at the start of each touch so the controls stay up during the
        // gesture; ACTION_UP or a button handler starts it again.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            hideTimer.cancel();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * X of the last ACTION_DOWN; it decides whether a vertical drag controls brightness (left
     * half) or volume (right half).
     */
    private float downX;
    /**
     * Value at the start of the current drag: a seek position in ms, a brightness of 1 to 255, or
     * a stream volume index.
     */
    private int downProgress;
    private static final int MODE_PLAYER_PROGRESS = 1;
    private static final int MODE_VOLUME_OR_BRIGHT = 2;
    /**
     * 0 while no direction is chosen; onTouchEvent resets it to 0 on up or cancel.
     */
    private int scrollDirection = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event goes to the detector first; returning true afterwards keeps the rest of the
        // gesture coming to this view.
        mDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A swipe seek is applied only on release, so seekTo runs once per swipe rather
                // than on every move.
                if (scrollDirection == MODE_PLAYER_PROGRESS) {
                    lockProgress = false;
                    progressView.setVisibility(GONE);
                    videoPlayer.seekTo(seekBar.getProgress());
                } else if (scrollDirection == MODE_VOLUME_OR_BRIGHT) {
                    volumeView.setVisibility(GONE);
                    brightView.setVisibility(GONE);
                }
                scrollDirection = 0;
                // Runs after every release; it does nothing while the control bar is hidden.
                startDismissControlViewTimer();
                break;
        }

        return true;
    }

    private int mRenderWidth;
    private int mRenderHeight;

    /**
     * Turns detector callbacks into player actions; every callback that needs the media player
     * returns false when there is none.
     */
    private class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (videoPlayer.currentMediaplayer() == null) {
                return false;
            }

            // The direction is fixed once a drag passes 50 px and is kept until release;
            // horizontal wins when both pass, so dx 60 and dy 80 gives a seek.
            if ((scrollDirection == 0)) {
                float diffX = Math.abs(e1.getX() - e2.getX());
                float diffY = Math.abs(e1.getY() - e2.getY());

                if (diffX > 50) {
                    scrollDirection = MODE_PLAYER_PROGRESS;
                    lockProgress = true;
                    downProgress = seekBar.getProgress();
                    progressView.setVisibility(VISIBLE);
                } else if (diffY > 50) {
                    scrollDirection = MODE_VOLUME_OR_BRIGHT;

                    //音量或亮度
                    if (downX <= (mRenderWidth / 2)) {
                        //左侧
                        brightView.setVisibility(VISIBLE);
                        // Brightness starts from the brightness view's current value.
                        downProgress = brightView.getProgress();
                    } else {
                        //右侧
                        volumeView.setVisibility(VISIBLE);
                        // Volume starts from the current music stream index, not from the view.
                        downProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
            }

            if (scrollDirection == MODE_PLAYER_PROGRESS) {
                //播放进度
                float per = (e2.getX() - e1.getX()) / mRenderWidth;
                // A drag across the full screen width moves 120 s. On a 1920 px wide screen a 480
                // px drag right gives per 0.25, so 30000 ms is added to downProgress; a leftward
                // drag subtracts.
                int t = (int) (per * 120 * 1000) + downProgress;
                // Clamped to 0..max, so a swipe past either end stops at the start or the end.
                t = Math.max(0, Math.min(t, seekBar.getMax()));
                seekBar.setProgress(t);
                textStart.setText(formatTime(t));
                progressView.setProgress(downProgress, t, seekBar.getMax());
            } else if (scrollDirection == MODE_VOLUME_OR_BRIGHT) {
                // e1.y minus e2.y is positive for upward drags, so dragging up raises the value on
                // both sides.
                if (downX <= (mRenderWidth / 2)) {
                    //左侧，调节亮度
                    int bright = (int) ((e1.getY() - e2.getY()) / mRenderHeight * 255) + downProgress;
                    // With a 1080 px height, dragging up 540 px adds 127 (0.5 × 255, truncated).
                    // The floor is 1, not 0.
                    bright = Math.max(1, Math.min(bright, 255));
                    brightView.setProgress(bright);
                } else {
                    // Scaled by the stream maximum: with a maximum of 15, dragging up half the
                    // height adds 7 (7.5 truncated), and the result is clamped to 0..15.
                    int volume = (int) ((e1.getY() - e2.getY()) / mRenderHeight * audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + downProgress;
                    volume = Math.max(0, Math.min(volume, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
                    volumeView.setProgress(volume);
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (videoPlayer.currentMediaplayer() == null) {
                return false;
            }

            // Double tap toggles between pause and start based on the media player's own playing
            // state.
            if (videoPlayer.currentMediaplayer().isPlaying()) {
                videoPlayer.pause();
            } else {
                videoPlayer.start();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // An open definition menu takes priority: the first tap only closes it. Later taps
            // toggle the control bar together with the immersive system bars.
            if (definitionLayout != null && definitionLayout.isShown())
                definitionLayout.setVisibility(GONE);
            else if (controlBar.isShown()) {
                fullScreen(true);
                controlBar.setVisibility(GONE);
            } else {
                fullScreen(false);
                controlBar.setVisibility(VISIBLE);
            }
            startDismissControlViewTimer();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * Cancelling before start makes each call restart a full three seconds instead of keeping an
     * older deadline.
     */
    private void startDismissControlViewTimer() {
        if (controlBar.isShown()) {
            hideTimer.cancel();
            hideTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            videoPlayer.toggle();
            startDismissControlViewTimer();
        } else if (id == R.id.btn_fullscreen) {
            // Leaves full screen by asking the hosting activity for portrait orientation.
            getAppCompatActivity(getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (id == R.id.text_code) {
            // A null menu means the player has no definitions or an empty list, so the label does
            // nothing beyond restarting the timer.
            if (definitionLayout != null) {
                if (definitionLayout.isShown()) {
                    definitionLayout.setVisibility(GONE);
                } else {
                    definitionLayout.setVisibility(VISIBLE);
                }
            }
            startDismissControlViewTimer();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the label here; programmatic changes from updateProgress and from
        // swipes set the text themselves.
        if (fromUser) {
            textStart.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops updateProgress from moving the thumb while the user drags it.
        lockProgress = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        lockProgress = false;
        // Seeks once, to the final thumb position, when the drag ends.
        videoPlayer.seekTo(seekBar.getProgress());
        startDismissControlViewTimer();
    }

    @SuppressLint("InlinedApi")
    public void fullScreen(boolean enable) {
        if (enable) {
            int flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            videoPlayer.setSystemUiVisibility(flag);
        } else {
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            videoPlayer.setSystemUiVisibility(flag);
        }
    }


    /**
     * Unwraps the support ContextThemeWrapper chain recursively. Any other context that is not an
     * AppCompatActivity, or null, gives null.
     */
    public AppCompatActivity getAppCompatActivity(Context context) {
        if (context == null) return null;
        if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextThemeWrapper) {
            return getAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
        }
        return null;
    }

    /**
     * Reads the platform dimension navigation_bar_height, but only when DensityUtil.hasImmersive
     * holds; otherwise the result is 0.
     */
    public int navigationBarHeight() {
        int navigationBarHeight = 0;
        if (DensityUtil.hasImmersive(getContext())) {
            int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    public int dip2px(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5, so 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Rebuilds the menu only when the player's list is not equal to the one last used, so calling
     * initPlayer again with the same list keeps the existing view.
     */
    private void initDefinition() {
        if (videoPlayer.definitions == null)
            return;
        text_code.setText(videoPlayer.currentDefinition.getDefinitionName());
        // The old menu is removed before the new one is built, so at most one menu is attached to
        // this layout.
        if ((definitionList == null) || !definitionList.equals(videoPlayer.definitions)) {
            if (definitionLayout != null) {
                removeView(definitionLayout);
                definitionLayout = null;
            }
            definitionList = videoPlayer.definitions;

            if ((definitionList == null) || (definitionList.size() == 0))
                return;

            definitionLayout = new LinearLayout(getContext());
            definitionLayout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable definitionBg = new GradientDrawable();
            definitionBg.setCornerRadius(dip2px(5));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                definitionLayout.setBackground(definitionBg);
            } else {
                definitionLayout.setBackgroundDrawable(definitionBg);
            }
            for (int i = 0; i < definitionList.size(); i++) {
                SelectorButton btnCode = new SelectorButton(getContext());
                btnCode.setText(definitionList.get(i).getDefinitionName());
                btnCode.setS_solid_color(Color.WHITE);
                btnCode.setS_solid_pressed_color(Color.parseColor("#FFF0F0F0"));
                // A single button is rounded on every corner. Otherwise the first gets its first
                // two radii and the last its last two, matching the 5 dp rounded background;
                // middle buttons stay square.
                if ((i == 0) && (definitionList.size() == 1)) {
                    btnCode.setS_radius(dip2px(5));
                } else if ((i == 0) && (definitionList.size() > 1)) {
                    btnCode.setS_radius_array(new float[]{dip2px(5), dip2px(5), 0, 0});
                } else if (i == definitionList.size() - 1) {
                    btnCode.setS_radius_array(new float[]{0, 0, dip2px(5), dip2px(5)});
                }
                definitionLayout.addView(btnCode, ViewGroup.LayoutParams.MATCH_PARENT, dip2px(30));
                // A 1 px divider goes between buttons but not after the last.
                if (i != definitionList.size() - 1) {
                    //分割线
                    View line = new View(getContext());
                    line.setBackgroundColor(Color.LTGRAY);
                    definitionLayout.addView(line, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                }

                // Copies the loop index into a final local so the anonymous listener can capture
                // it.
                final int finalI = i;
                btnCode.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoPlayer != null) {
                            // Switching definition also closes the menu and returns to immersive
                            // mode.
                            videoPlayer.switchDefinition(definitionList.get(finalI));
                            definitionLayout.setVisibility(GONE);
                            fullScreen(true);
                        }
                    }
                });
            }
            // The menu is 80 dp wide and anchored bottom-end, 45 dp up. Its right margin clears
            // the navigation bar plus 30 dp, the same rule used for brightView.
            LayoutParams layoutParams = new LayoutParams(dip2px(80), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.bottomMargin = dip2px(45);
            layoutParams.rightMargin = navigationBarHeight() + dip2px(30);
            addView(definitionLayout, layoutParams);
            // Built hidden; the definition label toggles it.
            definitionLayout.setVisibility(GONE);
        }
    }
}
