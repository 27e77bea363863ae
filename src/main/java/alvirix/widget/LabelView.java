/*
 * Draws a filled triangle over the top-right half of the view, with white text turned 45 degrees
 * along it. The triangle path is set on each size change, while colors and text size are
 * recomputed on every draw from the current size.
 */
package alvirix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 右上角三角角标 "已订阅"
 */
public class LabelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        // The corners are top-left, top-right and bottom-right, so the filled half lies above the
        // diagonal from top-left to bottom-right.
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        paint.setColor(0xFFFF7043);
        canvas.drawPath(path, paint);
        paint.setColor(0xFFFFFFFF);
        // The text size is a fifth of the shorter side, for example 20px in a 100x100 view.
        paint.setTextSize(Math.min(w, h) / 5f);
        canvas.save();
        canvas.rotate(45, w / 2f, h / 2f);
        // After the turn about the centre, the baseline sits a quarter of the shorter side above
        // the centre, moved down by a third of the text size: 50 - 25 + 6.67 = 31.67 in a 100x100
        // view.
        canvas.drawText("已订阅", w / 2f, h / 2f - Math.min(w, h) / 4f + paint.getTextSize() / 3, paint);
        canvas.restore();
    }
}
