/*
 * Footer text for JRecyclerView paging, with three states: loading, no more items, and failed with
 * tap to retry. setState stores the state and sets the text and colour together, so they always
 * match. JRecyclerView reads getState to decide whether a tap retries.
 */
package com.alrenor.live.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部的加载更多提示
 */
public class LoadMoreView extends TextView {
    public static final int LOADING = 0, NO_MORE = 1, ERROR = 2;
    private int state;

    public LoadMoreView(Context context) {
        super(context);
        // 14dp of vertical padding in pixels; there is no side padding because the text is
        // centred.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setTextSize(13);
        setState(LOADING);
    }

    public void setState(int state) {
        this.state = state;
        setText(state == LOADING ? "正在加载..." : state == NO_MORE ? "没有更多了" : "加载失败, 点击重试");
        setTextColor(state == ERROR ? 0xFFE53935 : 0xFF999999);
    }

    public int getState() {
        return state;
    }
}
