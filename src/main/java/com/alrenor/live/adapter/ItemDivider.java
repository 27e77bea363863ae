/*
 * Reserves one pixel below every RecyclerView item and paints a line into that gap for each child
 * on screen. The line starts at the parent's left padding plus inset and ends at its right
 * padding.
 */
package com.alrenor.live.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px 分割线, 左侧缩进 inset 像素
 */
public class ItemDivider extends RecyclerView.ItemDecoration {

    private final int inset;
    private final Paint paint = new Paint();

    public ItemDivider(int inset) {
        this.inset = inset;
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The one-pixel bottom offset makes room for the line that onDraw paints at each child's
        // bottom edge, so the line does not cover the next item.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            // getBottom is the child's layout position and ignores translation, so during item
            // animations the line stays where the item was laid out.
            int top = parent.getChildAt(i).getBottom();
            c.drawRect(left, top, right, top + 1, paint);
        }
    }
}
