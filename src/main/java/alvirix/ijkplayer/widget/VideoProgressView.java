/*
 * Shows a semi-transparent overlay with two white text lines. The first is the current position
 * over the total duration. The second is how far, in whole seconds, the position has moved from a
 * base position. Callers pass all three values in milliseconds to setProgress on each refresh, and
 * the view keeps no playback state of its own.
 */
package alvirix.ijkplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class VideoProgressView extends LinearLayout{
    private TextView textDuration;
    private TextView textOffset;

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setPadding(20,20,20,20);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.argb(100,0,0,0));
        textDuration = new TextView(context);
        textDuration.setTextColor(Color.WHITE);
        textDuration.setTextSize(15);
        textOffset = new TextView(context);
        textOffset.setTextColor(Color.WHITE);
        textOffset.setTextSize(15);
        addView(textDuration,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        addView(textOffset,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    }

    public void setProgress(int baseprogress,int progress,int duration){
        textDuration.setText(formatTime(progress).concat("/").concat(formatTime(duration)));
        // Integer division truncates toward zero. Base 60000 with progress 75500 gives +15,
        // progress 50200 gives -9, and any move under one second shows +0.
        int offset = (progress-baseprogress)/1000;
        textOffset.setText(offset >= 0 ? "+"+String.valueOf(offset).concat("秒") : String.valueOf(offset).concat("秒"));
    }

    private String formatTime(int duration){
        // Minutes are not wrapped into hours: 3725000 ms becomes 3725 s, then 62 min and 5 s,
        // formatted as "62:05".
        int seconds = duration/1000;
        int minute = seconds/60;
        seconds = seconds%60;
        return String.format(Locale.CHINA,"%02d:%02d",minute,seconds);
    }
}
