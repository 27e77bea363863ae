package alvirix.widget.refresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down-to-refresh container: one content child (from XML) and a header view above it. The
 * pull starts when the listener's checkCanDoRefresh allows it; releasing past the header's height
 * refreshes, holding the header in view until refreshComplete().
 */
public class NiftyRefreshLayout extends ViewGroup {
    public static final byte STATUS_INIT = 1, STATUS_PREPARE = 2, STATUS_LOADING = 3, STATUS_COMPLETE = 4;
    private static final float RESISTANCE = 1.7f;

    public interface NiftyUIHandler {
        void onUIReset(NiftyRefreshLayout frame);

        void onUIRefreshPrepare(NiftyRefreshLayout frame);

        void onUIRefreshBegin(NiftyRefreshLayout frame);

        void onUIRefreshComplete(NiftyRefreshLayout frame);

        void onUIPositionChange(NiftyRefreshLayout frame, boolean isUnderTouch, byte status, NiftyIndicator indicator);
    }

    public interface OnNiftyRefreshListener {
        boolean checkCanDoRefresh(NiftyRefreshLayout frame, View content, View header);

        void onRefreshBegin(NiftyRefreshLayout frame);
    }

    private final List<NiftyUIHandler> handlers = new ArrayList<>();
    private final NiftyIndicator indicator = new NiftyIndicator();
    private final int touchSlop;
    private OnNiftyRefreshListener listener;
    private View header, content;
    private byte status = STATUS_INIT;
    private float downY, lastY, pos;
    private boolean dragging;
    private ValueAnimator animator;

    public NiftyRefreshLayout(Context context) {
        this(context, null);
    }

    public NiftyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View view) {
        if (header != null) removeView(header);
        header = view;
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(view);
    }

    public void addNiftyUIHandler(NiftyUIHandler handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public void setOnNiftyRefreshListener(OnNiftyRefreshListener listener) {
        this.listener = listener;
    }

    /** Whether the view can still scroll towards its top. */
    public boolean canChildScrollUp(View view) {
        return view != null && view.canScrollVertically(-1);
    }

    public void refreshComplete() {
        if (status != STATUS_LOADING) return;
        status = STATUS_COMPLETE;
        for (NiftyUIHandler h : handlers) h.onUIRefreshComplete(this);
        animateTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) content = getChildAt(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        indicator.headerHeight = header == null ? 0 : header.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = indicator.currentPos;
        if (header != null)
            header.layout(0, offset - header.getMeasuredHeight(), header.getMeasuredWidth(), offset);
        if (content != null)
            content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || header == null || content == null || status == STATUS_LOADING)
            return super.dispatchTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getY();
                dragging = false;
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - lastY;
                lastY = e.getY();
                if (!dragging) {
                    boolean pullDown = e.getY() - downY > touchSlop;
                    if (indicator.currentPos > 0 && Math.abs(e.getY() - downY) > touchSlop
                            || pullDown && listener != null && listener.checkCanDoRefresh(this, content, header)) {
                        dragging = true;
                        if (animator != null) animator.cancel();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    break;
                }
                moveTo(pos + dy / RESISTANCE, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return dragging || super.dispatchTouchEvent(e);
    }

    private void release() {
        if (indicator.currentPos >= indicator.headerHeight && indicator.headerHeight > 0) {
            status = STATUS_LOADING;
            for (NiftyUIHandler h : handlers) h.onUIRefreshBegin(this);
            if (listener != null) listener.onRefreshBegin(this);
            animateTo(indicator.headerHeight);
        } else {
            animateTo(0);
        }
    }

    private void animateTo(int target) {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(pos, target).setDuration(200);
        animator.addUpdateListener(a -> moveTo((Float) a.getAnimatedValue(), false));
        animator.start();
    }

    private void moveTo(float to, boolean underTouch) {
        pos = Math.max(0, to);
        int delta = (int) pos - indicator.currentPos;
        if (delta == 0) return;
        int old = indicator.currentPos;
        indicator.currentPos = (int) pos;
        header.offsetTopAndBottom(delta);
        content.offsetTopAndBottom(delta);
        invalidate();
        if (old == 0 && status == STATUS_INIT) {
            status = STATUS_PREPARE;
            for (NiftyUIHandler h : handlers) h.onUIRefreshPrepare(this);
        }
        for (NiftyUIHandler h : handlers) h.onUIPositionChange(this, underTouch, status, indicator);
        if (indicator.currentPos == 0 && status != STATUS_LOADING) {
            status = STATUS_INIT;
            for (NiftyUIHandler h : handlers) h.onUIReset(this);
        }
    }
}
