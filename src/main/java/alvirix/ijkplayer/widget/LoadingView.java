/*
 * A centered vertical column of a spinner above a white line of text on a translucent dark
 * background. show sets the text and makes the view visible; hide sets it GONE so it takes no
 * layout space.
 */
package alvirix.ijkplayer.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it, shown over the video while it loads or buffers.
 */
public class LoadingView extends LinearLayout {
    private TextView textView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Padding is 20 raw pixels, not dp; a background alpha of 100 out of 255 is about 39%
        // opaque.
        setPadding(20, 20, 20, 20);
        setBackgroundColor(Color.argb(100, 0, 0, 0));
        addView(new ProgressBar(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        addView(textView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void show(String text) {
        textView.setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
