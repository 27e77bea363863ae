/*
 * Stand-in of the Tencent LiteAV SDK (com.tencent.rtmp) for this project, written from its callers:
 * the render surface shows, as text, what the camera or the player is putting on it.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Renders no video, unlike the SDK's view: frames arrive as text shown on black, and hardware
 * decoding only tags that text.
 */
public class TXCloudVideoView extends FrameLayout {
    private final TextView screen;
    private boolean hardwareDecode;

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        screen.setTextColor(Color.WHITE);
        addView(screen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    /** What is rendered now; null shows nothing. */
    public void showFrame(String frame) {
        screen.setText(frame == null ? null : hardwareDecode ? frame + " (HW)" : frame);
    }

    public CharSequence getFrame() {
        return screen.getText();
    }

    public void onDestroy() {
        screen.setText(null);
    }
}
