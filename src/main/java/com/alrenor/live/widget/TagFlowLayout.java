/*
 * Lays out one TextView tag per adapter item, left to right, wrapping to a new row when the next
 * tag would pass the right padding. Selection is single and is stored in the adapter. Tapping an
 * unselected tag writes it there and tells the listener, and the adapter's change callback marks
 * each child selected or not. onMeasure and onLayout share one placement routine: the first only
 * for the height, the second to place the children.
 */
package com.alrenor.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenor.live.R;
import com.alrenor.live.adapter.TagFilterAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 自动换行的标签组, 单选且始终保留一个选中项
 */
public class TagFlowLayout extends ViewGroup {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    private final int gap;
    private TagFilterAdapter adapter;
    private OnSelectListener listener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // gap is 8dp in pixels. Tags get 16dp of side padding and 4dp top and bottom from it.
        gap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setAdapter(TagFilterAdapter adapter) {
        this.adapter = adapter;
        // Old tags are removed first, so calling setAdapter again rebuilds every tag.
        removeAllViews();
        int padH = gap * 2, padV = gap / 2;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tag = new TextView(getContext());
            tag.setText(adapter.getItem(i).name);
            tag.setTextSize(13);
            tag.setTextColor(getResources().getColorStateList(R.color.widget_tag_text));
            tag.setBackgroundResource(R.drawable.widget_tag);
            tag.setPadding(padH, padV, padH, padV);
            // Each tag captures its own index. The child index equals the adapter index, and
            // syncSelection relies on that.
            tag.setOnClickListener(v -> select(position));
            addView(tag);
        }
        // Selection changes made elsewhere reach the tags through this callback; the direct call
        // applies the current selection at once.
        adapter.setOnSelectionChanged(this::syncSelection);
        syncSelection();
    }

    public TagFilterAdapter getAdapter() {
        return adapter;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    private void select(int position) {
        // A tap on the selected tag is ignored, so tapping cannot clear the last selection.
        if (adapter.getSelectedList().contains(position)) return;
        adapter.setSelectedList(position);
        // The listener gets a fresh one-element set, not the adapter's own list.
        if (listener != null) listener.onSelected(new HashSet<>(Collections.singleton(position)));
    }

    private void syncSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(adapter.getSelectedList().contains(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so every tag lands on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : width;
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int height = placeChildren(maxWidth, false);
        // The width is the spec size; the height is the computed rows, capped by an AT_MOST limit
        // or replaced by an EXACTLY one.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l, true);
    }

    /**
     * 按行排列子 View, 返回所需总高度
     */
    private int placeChildren(int width, boolean layout) {
        // Example with gap 16, no padding and width 300: tags of 120 and 150 would end at 136 and
        // 302; 302 is past 300, so the second tag starts a new row.
        int right = width - getPaddingRight();
        // The first row starts one gap below the top padding.
        int x = getPaddingLeft(), y = getPaddingTop() + gap, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no space and never start a row.
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Each tag takes a gap plus its width. A row never breaks before its first tag, so a
            // tag wider than the row still gets a row of its own.
            if (x > getPaddingLeft() && x + gap + w > right) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += gap;
            if (layout) child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // The height also adds one gap under the last row.
        return y + rowHeight + gap + getPaddingBottom();
    }
}
