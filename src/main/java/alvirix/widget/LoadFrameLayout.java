/*
 * Frame layout whose constructor adds three state views: a progress bar, an empty-data text and an
 * inflated error layout. Because the constructor runs before the XML children are attached, these
 * state views come first. Each show method passes either one state view or null (for content) to
 * show, which makes that choice visible and hides everything else.
 */
package alvirix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import alvirix.lib.R;

/**
 * 加载/内容/空/错误 四种状态切换, 内容为 XML 中的子 View, 错误页含 R.id.btnTryAgain
 */
public class LoadFrameLayout extends FrameLayout {
    /**
     * Compared by identity in show to tell the state views apart from content children.
     */
    private final View loadingView, emptyView, errorView;

    public LoadFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView empty = new TextView(context);
        empty.setText("暂无数据");
        empty.setTextColor(0xFF999999);
        empty.setGravity(Gravity.CENTER);
        emptyView = empty;
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        errorView = LayoutInflater.from(context).inflate(R.layout.load_error, this, false);
        addView(errorView);
        // At this point only the three state views exist, so this call hides all of them; XML
        // children added later keep their own visibility.
        showContentView();
    }

    public void showLoadingView() {
        show(loadingView);
    }

    public void showContentView() {
        // null selects content: every non-state child is shown and all three state views are
        // hidden.
        show(null);
    }

    public void showEmptyView() {
        show(emptyView);
    }

    public void showErrorView() {
        show(errorView);
    }

    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean state = child == loadingView || child == emptyView || child == errorView;
            // A state view is visible only when it is the target, and a content child only when
            // the target is null; for example, showEmptyView shows emptyView and hides the
            // progress bar, the error view and every content child.
            child.setVisibility((state ? child == target : target == null) ? VISIBLE : GONE);
        }
    }
}
