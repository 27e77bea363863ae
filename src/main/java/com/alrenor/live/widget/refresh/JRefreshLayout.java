/*
 * Pull-to-refresh container that passes each swipe to a JRefreshListener, with itself as the
 * argument, so the handler can call refreshComplete when it is done. startRefresh shows the
 * spinner and runs the same listener from code. refreshComplete hides the spinner.
 */
package com.alrenor.live.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新容器
 */
public class JRefreshLayout extends SwipeRefreshLayout {

    public interface JRefreshListener {
        void onRefresh(JRefreshLayout refreshLayout);
    }

    private JRefreshListener listener;

    public JRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeColors(0xFF1E88E5, 0xFFFF7043);
        setOnRefreshListener(() -> {
            // With no listener set, a swipe only shows the spinner, and the spinner stays until
            // refreshComplete.
            if (listener != null) listener.onRefresh(this);
        });
    }

    public void setJRefreshListener(JRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * 显示刷新状态并回调监听
     */
    public void startRefresh() {
        // setRefreshing from code shows the spinner but does not fire the OnRefreshListener, so
        // the listener is called here directly.
        setRefreshing(true);
        if (listener != null) listener.onRefresh(this);
    }

    public void refreshComplete(boolean success) {
        setRefreshing(false);
    }
}
