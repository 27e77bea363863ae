/*
 * Chat input bar whose inflated layout sits at the bottom of the activity's content frame. It
 * switches between typing text, hold-to-talk voice recording, an emoji grid and a panel of camera,
 * album and video actions. User actions go to the IChatView given at construction. Pressing the
 * talk button records AMR-NB audio into an IMFiles folder; sliding more than 40 dp up pauses it
 * and marks it for cancelling, and release or the 60 s limit ends it through up. The send and more
 * buttons swap places depending on whether the text field is empty.
 */
package garvavik.im.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.RxPermissions;

import garvavik.im.R;
import garvavik.im.adapter.EmojiAdapter;
import garvavik.im.utils.AudioRecorder;
import garvavik.im.utils.EmojiTool;
import garvavik.im.utils.FileTools;
import garvavik.im.view.IChatView;

import alvirix.tools.ViewTools;
import alvirix.util.PathUtil;
import alvirix.util.XLog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

/**
 * 聊天界面底部的输入窗体
 */

@SuppressLint("ViewConstructor")
public class SuspendedInputBox extends RelativeLayout
        implements View.OnClickListener, View.OnTouchListener, TextWatcher {

    private Context mContext;

    private View rootView;

    private RecyclerView rv_emoji;

    private View emoji_root, more_root, view_content;

    /**
     * Touching this view closes the keyboard and both panels but lets the touch pass on.
     */
    private View view_touch;

    /**
     * fl_root is the activity's content frame that hosts the inflated input layout.
     */
    public FrameLayout fl_root, fl_et;

    protected ImageView imgv_voice, imgv_keyboard, imgv_more, imgv_expression;

    protected EditText et;

    protected TextView textv_audio_recorder, textv_send;

    private TextView text_camera, text_album, text_video;

    private RecorderView mRecorderView;

    /**
     * Receives the height of view_content after each layout pass, so the same height may be
     * reported many times.
     */
    private HeightChangeListener heightChangeListener;

    private IChatView chatView;

    public interface HeightChangeListener {
        void currentHeight(int height);
    }

    /**
     * initView must run before initListener, because the listeners are set on views that initView
     * finds.
     */
    public SuspendedInputBox(Context context, IChatView chatView) {
        super(context);
        this.mContext = context;
        this.chatView = chatView;
        initView();
        initListener();
    }

    private void initListener() {
        view_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (heightChangeListener != null)
                    heightChangeListener.currentHeight(view_content.getHeight());
            }
        });
        imgv_voice.setOnClickListener(this);
        imgv_keyboard.setOnClickListener(this);
        imgv_expression.setOnClickListener(this);
        imgv_more.setOnClickListener(this);
        textv_send.setOnClickListener(this);
        textv_audio_recorder.setOnTouchListener(this);
        text_camera.setOnClickListener(this);
        text_album.setOnClickListener(this);
        text_video.setOnClickListener(this);
        view_touch.setOnTouchListener(this);
        // The field hides the emoji panel only on finger lift and restores the expression icon. It
        // returns false so the EditText still handles the touch itself (focus, cursor, keyboard).
        et.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emoji_root.isShown() && event.getAction() == MotionEvent.ACTION_UP) {
                    emoji_root.setVisibility(GONE);
                    imgv_expression.setImageResource(R.drawable.selector_expression);
                }
                more_root.setVisibility(GONE);
                return false;
            }
        });
    }

    @SuppressLint("InflateParams")
    private void initView() {
        this.fl_root = scanForActivity(mContext)
                .getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);

        // The layout is inflated with this box only as the parent for its layout params and is not
        // attached to it; it is added to fl_root further down.
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.chat_input, this, false);
        view_content = rootView.findViewById(R.id.view_content);
        view_touch = rootView.findViewById(R.id.view_touch);
        emoji_root = rootView.findViewById(R.id.emoji_root);
        more_root = rootView.findViewById(R.id.more_root);
        text_camera = rootView.findViewById(R.id.text_camera);
        text_album = rootView.findViewById(R.id.text_album);
        text_video = rootView.findViewById(R.id.text_video);
        // setCompoundDrawables draws a drawable at its own bounds, so each icon is sized to 40 dp
        // first.
        Drawable cameraIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_photo);
        cameraIcon.setBounds(0, 0, dip2px(40), dip2px(40));
        text_camera.setCompoundDrawables(null, cameraIcon, null, null);
        Drawable albumIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_image);
        albumIcon.setBounds(0, 0, dip2px(40), dip2px(40));
        text_album.setCompoundDrawables(null, albumIcon, null, null);
        Drawable videoIcon = ContextCompat.getDrawable(mContext, R.drawable.ic_video);
        videoIcon.setBounds(0, 0, dip2px(40), dip2px(40));
        text_video.setCompoundDrawables(null, videoIcon, null, null);
        ViewTools.setFocusedEffect(new View[]{text_camera, text_album, text_video});
        imgv_voice = rootView.findViewById(R.id.imgv_voice);
        imgv_keyboard = rootView.findViewById(R.id.imgv_keyboard);
        imgv_expression = rootView.findViewById(R.id.imgv_expression);
        imgv_more = rootView.findViewById(R.id.imgv_more);
        fl_et = rootView.findViewById(R.id.fl_et);
        textv_audio_recorder = rootView.findViewById(R.id.textv_audio_recorder);
        textv_send = rootView.findViewById(R.id.textv_send);
        ViewTools.setDrawable(textv_send, dip2px(4),
                0xffd6a41d);
        ViewTools.setFocusedEffect(textv_send, dip2px(4),
                0x30333333);
        et = rootView.findViewById(R.id.et);
        et.addTextChangedListener(this);
        rv_emoji = rootView.findViewById(R.id.rv_emoji);
        initEmoji();
        mRecorderView = new RecorderView(mContext);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        fl_root.addView(rootView, layoutParams);
        // Recordings are saved under an IMFiles folder in the app's external root. The folder is
        // created here, before any press can write to it.
        UploadDirectory = PathUtil.getExternalAppRootDir(mContext)
                .concat(File.separator)
                .concat("IMFiles");
        FileTools.mkdirs(UploadDirectory);
    }

    private void initEmoji() {
        // The emoji grid has seven columns, and the adapter is handed the text field.
        rv_emoji.setLayoutManager(new GridLayoutManager(mContext, 7));
        List<Integer> list = EmojiTool.emojiUnicodes(mContext);
        rv_emoji.setAdapter(new EmojiAdapter(mContext, list, et));
    }

    boolean CancelStatus = false;
    AudioRecorder audioRecorder;

    private String UploadDirectory;

    public Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgv_voice) {
            // The record-audio permission is requested on every tap of the voice icon. Voice mode
            // opens only when it is granted, and a toast shows otherwise.
            new RxPermissions(scanForActivity(mContext))
                    .request(Manifest.permission.RECORD_AUDIO)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                showAudioRecorder();
                            } else {
                                Toast.makeText(mContext, "未被授予录音权限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (id == R.id.imgv_keyboard) {
            hideAudioRecorder();
        } else if (id == R.id.textv_send) {
            hideKeyBoard();
            emoji_root.setVisibility(GONE);
            more_root.setVisibility(GONE);
            chatView.sendText();
        } else if (id == R.id.imgv_expression) {
            // This toggles the emoji panel. When it is shown, the panel is closed and the keyboard
            // brought back. When it is hidden, the keyboard, the more panel and voice mode are
            // closed first.
            if (emoji_root.isShown()) {
                emoji_root.setVisibility(GONE);
                imgv_expression.setImageResource(R.drawable.selector_expression);
                et.requestFocus();
                toggleKeyBoard();
            } else {
                hideKeyBoard();
                more_root.setVisibility(GONE);
                imgv_expression.setImageResource(R.drawable.selector_keyboard);
                hideAudioRecorder();
                // The emoji panel appears 200 ms after the keyboard hide request instead of at
                // once. The panel posts it: this box itself is never attached to a window.
                emoji_root.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emoji_root.setVisibility(VISIBLE);
                    }
                }, 200);
            }
        } else if (id == R.id.imgv_more) {
            // This toggles the more panel and, on opening, closes the keyboard and the emoji panel
            // so only one of them shows.
            if (more_root.isShown()) {
                more_root.setVisibility(GONE);
            } else {
                hideKeyBoard();
                emoji_root.setVisibility(GONE);
                more_root.setVisibility(VISIBLE);
            }
        } else if (id == R.id.text_camera) {
            chatView.sendPhoto();
            more_root.setVisibility(GONE);
        } else if (id == R.id.text_album) {
            chatView.sendImage();
            more_root.setVisibility(GONE);
        } else if (id == R.id.text_video) {
            more_root.setVisibility(GONE);
            chatView.videoAction();
        }
    }

    /**
     * Puts the talk button in place of the text field, hides the send button and both panels, and
     * fades the more button back in.
     */
    public void showAudioRecorder() {
        imgv_voice.setVisibility(GONE);
        imgv_keyboard.setVisibility(VISIBLE);
        textv_audio_recorder.setVisibility(VISIBLE);
        fl_et.setVisibility(GONE);
        hideKeyBoard();
        textv_send.setVisibility(GONE);
        ViewTools.clearFocusedEffect(textv_send);
        imgv_expression.setImageResource(R.drawable.selector_expression);
        emoji_root.setVisibility(GONE);
        more_root.setVisibility(GONE);
        imgv_more.setEnabled(true);
        imgv_more.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
    }

    /**
     * Reverses voice mode. The send button comes back with the same entrance animation as in
     * afterTextChanged, but only when the field still holds text.
     */
    private void hideAudioRecorder() {
        imgv_voice.setVisibility(VISIBLE);
        imgv_keyboard.setVisibility(GONE);
        textv_audio_recorder.setVisibility(GONE);
        fl_et.setVisibility(VISIBLE);
        et.requestFocus();
        if (!TextUtils.isEmpty(et.getText())) {
            textv_send.setVisibility(VISIBLE);
            textv_send.setAlpha(0);
            textv_send.setScaleX(0.95f);
            textv_send.setScaleY(0.95f);
            textv_send.animate().alpha(1).scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
            ViewTools.setFocusedEffect(textv_send);
            imgv_more.setEnabled(false);
            imgv_more.animate().cancel();
            imgv_more.setAlpha(0);
        }
    }

    /**
     * Uses the window token of the activity's focused view and does nothing when no view has
     * focus.
     */
    private void hideKeyBoard() {
        if (scanForActivity(mContext).getCurrentFocus() != null)
            ((InputMethodManager) scanForActivity(mContext).getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(scanForActivity(mContext).getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * toggleSoftInput flips the keyboard's current state, so a keyboard that is already open
     * closes.
     */
    public void toggleKeyBoard() {
        ((InputMethodManager) scanForActivity(mContext).getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Handles touches on both view_touch and the talk button. A down on view_touch returns false,
     * so view_touch gets none of the later events in that gesture; the talk button returns true
     * and keeps getting move and up events.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (v.getId() == R.id.view_touch) {
                    hideKeyBoard();
                    more_root.setVisibility(GONE);
                    if (emoji_root.isShown()) {
                        emoji_root.setVisibility(GONE);
                        imgv_expression.setImageResource(R.drawable.selector_expression);
                    }
                    // the touch is not consumed so it reaches the views below
                    return false;
                } else {
                    textv_audio_recorder.setText(R.string.im_voice_pressed);
                    textv_audio_recorder.setBackgroundResource(R.drawable.bg_inputbox_p);
                    mRecorderView.setStatusBackground(R.drawable.im_ic_audio_recorder);
                    mRecorderView.show();
                    // Each recording file is named by the current time in milliseconds and has no
                    // extension.
                    String path = UploadDirectory
                            .concat(File.separator)
                            .concat(String.valueOf(System.currentTimeMillis()));
                    audioRecorder = AudioRecorder.create(path, AudioRecorder.Mode_AMR_NB,
                            new AudioRecorder.OnAudioRecorderListener() {
                                @Override
                                public void onAudioRecorder(AudioRecorder audioRecorder) {
                                    // Remaining seconds, by integer division: a recorded 45,300 ms
                                    // gives (60000 - 45300) / 1000 = 14, shown as "14s". It
                                    // reaches 0 once more than 59,000 ms are recorded, and up(0)
                                    // then sends the recording, because 0 is not above the cancel
                                    // line.
                                    long time = (60000 - audioRecorder.getRecorderTime()) / 1000;
                                    if (CancelStatus) {
                                        mRecorderView.setText("");
                                    } else {
                                        mRecorderView.setText(time + "s");
                                    }
                                    if (time == 0) {
                                        up(0);
                                    }
                                }
                            });
                    audioRecorder.start();
                    // Each new press starts outside the cancel state.
                    CancelStatus = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // After the 60 s cap has sent the recording, the rest of the press does nothing.
                if (audioRecorder == null) break;
                // The y value is relative to the talk button, so a negative value means above it.
                // Crossing 40 dp upward pauses the recording and shows the cancel image, and
                // coming back resumes it. At exactly -40 dp neither branch runs.
                if (event.getY() < -dip2px(40) && !CancelStatus) {
                    audioRecorder.pause();
                    mRecorderView.setText("");
                    mRecorderView.setStatusBackground(R.drawable.im_ic_audio_recorder_cancel);
                    CancelStatus = true;
                } else if (event.getY() > -dip2px(40) && CancelStatus) {
                    audioRecorder.start();
                    mRecorderView.setStatusBackground(R.drawable.im_ic_audio_recorder);
                    CancelStatus = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends like a release, and its last y still decides between
                // sending and discarding.
                XLog.e("cancel");
                up(event.getY());
                break;
        }
        return true;
    }

    /**
     * Restores the talk button and hides the floating panel. The finger's y then decides the
     * outcome: above the 40 dp line the recording is discarded, otherwise it is stopped and sent.
     */
    private void up(float y) {
        textv_audio_recorder.setText(R.string.im_voice_default);
        textv_audio_recorder.setBackgroundResource(R.drawable.bg_inputbox);
        mRecorderView.hide();
        if (audioRecorder != null) {
            // The timer stops and the field is cleared below, so each press ends its recording
            // once, whether the 60 s cap or the finger's release comes first.
            audioRecorder.release();
            if (y < -dip2px(40)) {
                audioRecorder.cancel();
            } else {
                audioRecorder.stop();
                // Whole seconds are passed on, so 800 ms becomes 0 and is rejected as too short.
                send(audioRecorder.getPath(), audioRecorder.getRecorderTime() / 1000);
            }
            audioRecorder = null;
        }
    }

    private void send(String file_path, long time) {
        // Recordings must last at least one second, and shorter ones only show a toast.
        if (time < 1) {
            Toast.makeText(mContext, "录音过短,请重试", Toast.LENGTH_SHORT).show();
        } else {
            chatView.sendVoice(time, file_path);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text hides the send button and fades the more button in. Text only animates the
        // send button in when it is hidden, so typing further characters does not restart the
        // animation.
        if (TextUtils.isEmpty(s)) {
            textv_send.setVisibility(GONE);
            ViewTools.clearFocusedEffect(textv_send);
            imgv_more.setEnabled(true);
            imgv_more.animate().alpha(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
        } else if (!textv_send.isShown()) {
            textv_send.setVisibility(VISIBLE);
            textv_send.setAlpha(0);
            textv_send.setScaleX(0.95f);
            textv_send.setScaleY(0.95f);
            textv_send.animate().alpha(1).scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setDuration(300).start();
            ViewTools.setFocusedEffect(textv_send);
            imgv_more.setEnabled(false);
            imgv_more.animate().cancel();
            imgv_more.setAlpha(0);
        }
    }

    public void setOnHeightChangeListener(HeightChangeListener heightChangeListener) {
        this.heightChangeListener = heightChangeListener;
    }

    public Editable getText() {
        return et.getText();
    }

    public void setText(String content) {
        et.setText(content);
    }

    /**
     * Page 0 hides the bar and page 2 shows it full size. Otherwise it is scaled horizontally by
     * the offset and shifted by half the width left to scroll. For example, width 1080 with 540
     * pixels scrolled and offset 0.5 gives x = 540, a 270 px shift and a scale of 0.5.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int x = getResources().getDisplayMetrics().widthPixels - positionOffsetPixels;
        if (position == 0) {
            rootView.setVisibility(GONE);
        } else {
            rootView.setVisibility(VISIBLE);
            if (position == 2) {
                rootView.setScaleX(1);
                rootView.setTranslationX(0);
            } else {
                rootView.setScaleX(positionOffset);
                rootView.setTranslationX(x / 2);
            }
        }
    }

    /**
     * Adding 0.5 rounds to the nearest pixel: 40 dp at density 2.75 gives 110.5, which becomes
     * 110.
     */
    public int dip2px(int dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
