/*
 * Floating status panel for voice recording, filled from conversation_touch. show and hide add it
 * to and remove it from the hosting activity's content frame, centred at its wrapped size. The
 * caller sets the status label's text and background while a recording runs. The context must be
 * an Activity or wrap one.
 */
package garvavik.im.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import garvavik.im.R;

public class RecorderView extends FrameLayout {

    public FrameLayout fl_root;

    private TextView textv_audio_recorder_status;

    private Context mContext;
    private LayoutParams params;

    public RecorderView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.mContext = context;
        // The activity's content frame is kept here, since the panel is added to it and not to the
        // caller's layout.
        this.fl_root = scanForActivity(mContext)
                .getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);
        LayoutInflater.from(mContext).inflate(
                R.layout.conversation_touch, this, true);
        textv_audio_recorder_status = findViewById(R.id.textv_audio_recorder_status);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public void show() {
        // show must alternate with hide, because adding a view that already has a parent throws
        // IllegalStateException.
        fl_root.addView(this, params);
    }

    public void hide() {
        fl_root.removeView(this);
    }

    public void setText(String text) {
        textv_audio_recorder_status.setText(text);
    }

    public void setStatusBackground(int resId) {
        textv_audio_recorder_status.setBackgroundResource(resId);
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it finds an Activity, and returns
     * null if the chain ends without one.
     */
    public Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());

        return null;
    }
}
