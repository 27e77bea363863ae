/*
 * Filters taps so subclasses receive onNoDoubleClick only when more than 333 ms have passed since
 * the last tap that got through.
 */
package alvirix.listener;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 333;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {

        // 实现方式是，记录各个点击事件的时间，只有在差值大于MIN_CLICK_DELAY_TIME(默认333毫秒)
        // 的情况下，才判断为是一次有效的点击事件

        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
            // Dropped taps do not update the timestamp.
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    public abstract void onNoDoubleClick(View v);
}
