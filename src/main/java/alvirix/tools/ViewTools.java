/*
 * Static helpers for Android views: rounded or stroked backgrounds built from one shared drawable
 * resource, arc and frame-animation backgrounds, a flattened walk of a view tree, layout-parameter
 * shortcuts, process-wide unique IDs and touch listeners. Each touch helper installs a
 * View.OnTouchListener on the given view, so the focus, double-click and focused-effect helpers
 * replace one another and the last call wins. FocusedEffect adds an overlay view to the nearest
 * RelativeLayout or FrameLayout ancestor on each press, fades it in, then fades and removes it
 * when the finger lifts, the gesture is cancelled or the touch leaves the view. clearFocusedEffect
 * finds such overlays again by their tag.
 */
package alvirix.tools;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import alvirix.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewTools {

    /**
     * Holds the next ID to hand out and is shared by all threads; it starts at 1, so 0 is never
     * returned.
     */
    private static AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * 生成唯一的ID
     */
    public static int generateViewId() {

        int viewId;
        int newViewId;

        // compareAndSet fails if another thread changed the counter between get and set, and the
        // loop then re-reads it, so two concurrent callers never receive the same value in one
        // cycle.
        do {
            // id计数器的值
            viewId = viewIdCounter.get();
            // 计算新的id值，若超时有效值，则从1开始重新计算
            newViewId = viewId + 1;
            // Example: with the counter at 0x00ffffff, that value is returned and the counter goes
            // back to 1, so returned IDs run from 1 to 0x00ffffff and then repeat.
            if (newViewId > 0x00ffffff) {
                newViewId = 1;
            }
        } while (!viewIdCounter.compareAndSet(viewId, newViewId));

        // Returns the value read before the increment, not the new counter value.
        return viewId;
    }

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * 设置Drawable
     *
     * @param radius 圆角半径，按顺序是 左上、右上、右下、左下
     */
    public static void setDrawable(View view, float[] radius, int backgroundColor) {
        view.setBackgroundResource(R.drawable.breeze_drawable);
        // The cast requires the resource to inflate to a GradientDrawable; mutate() gives this
        // view its own drawable state, so the color and radii set below do not change other views
        // that use the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
        // A zero-width stroke clears any outline the resource itself defines.
        gradientDrawable.setStroke(0, 0);
        gradientDrawable.setColor(backgroundColor);
        // setCornerRadii takes an x and a y radius per corner, so each value is doubled to get
        // circular corners; radius {4, 8, 0, 0} becomes {4, 4, 8, 8, 0, 0, 0, 0}. The array needs
        // at least four entries.
        gradientDrawable.setCornerRadii(new float[]{radius[0], radius[0], radius[1], radius[1], radius[2], radius[2], radius[3], radius[3]});
    }

    /**
     * 设置Drawable
     *
     * @param radius 圆角半径
     */
    public static void setDrawable(View view, float radius, int backgroundColor) {
        // Applies the same radius to all four corners through the per-corner overload.
        setDrawable(view, new float[]{radius, radius, radius, radius}, backgroundColor);
    }

    /**
     * 设置Drawable
     *
     * @param strokeWidth     边框宽度
     * @param cornerRadius    圆角半径
     * @param backgroundColor 背景色
     * @param strokeColor     边框色
     */
    public static void setDrawable(View view, int strokeWidth, float cornerRadius, int backgroundColor, int strokeColor) {
        view.setBackgroundResource(R.drawable.breeze_drawable);
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        gradientDrawable.setColor(backgroundColor);
        // A single uniform radius replaces any per-corner radii the shared resource carries.
        gradientDrawable.setCornerRadius(cornerRadius);
    }

    /**
     * 设置带边框 并且背景色透明的 Drawable
     *
     * @param strokeWidth  边框宽度
     * @param cornerRadius 圆角半径
     * @param strokeColor  边框色
     */
    public static void setStrokeDrawable(View view, int strokeWidth, float cornerRadius, int strokeColor) {
        view.setBackgroundResource(R.drawable.breeze_drawable);
        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground().mutate();
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        // A transparent fill leaves only the stroke outline visible over whatever lies behind the
        // view.
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setCornerRadius(cornerRadius);
    }

    public static void setArcDrawable(View view, int startAngle, int sweepAngle, int color) {
        // ArcShape draws a filled wedge from startAngle through sweepAngle degrees, scaled to the
        // view's bounds; this replaces any existing background.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new ArcShape(startAngle, sweepAngle));
        shapeDrawable.getPaint().setColor(color);
        shapeDrawable.getPaint().setStyle(Paint.Style.FILL);

        // View.setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(shapeDrawable);
        }else{
            view.setBackground(shapeDrawable);
        }
    }

    public static int getColor(Context context, int color) {
        // Resources.getColor(int, Theme) exists from API 23; passing a null theme resolves the
        // plain color, and older devices use the deprecated one-argument form.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            return context.getResources().getColor(color, null);
        else
            return context.getResources().getColor(color);
    }

    public static String getString(Context context, int str) {
        return context.getResources().getString(str);
    }

    /**
     * Turns each resource ID into a Drawable in array order, then hands the array to the
     * Drawable-based overload.
     */
    private static AnimationDrawable getAnimationDrawable(Context context, int[] frameArray, int interval) {
        Drawable[] arrayDrawable = new Drawable[frameArray.length];
        int i = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            for (int frame : frameArray) {
                arrayDrawable[i++] = context.getResources().getDrawable(frame);
            }
        } else {
            for (int frame : frameArray) {
                arrayDrawable[i++] = context.getDrawable(frame);
            }
        }

        return getAnimationDrawable(arrayDrawable, interval);
    }

    private static AnimationDrawable getAnimationDrawable(Drawable[] Frame, int interval) {
        // A zero or negative interval is replaced by 17 ms per frame.
        if (interval <= 0)
            interval = 17;

        AnimationDrawable animationDrawable = new AnimationDrawable();
        // Not one-shot, so the frames loop until stopAnimationDrawable is called.
        animationDrawable.setOneShot(false);

        // Every frame gets the same duration; an empty array yields an animation with no frames.
        for (Drawable frame : Frame) {
            animationDrawable.addFrame(frame, interval);
        }

        return animationDrawable;
    }

    public static List<View> getChild(View v_root) {
        // The default leaves the root itself out of the list.
        return getChild(v_root, true);
    }

    /**
     * Depth-first, pre-order walk: nested ViewGroups are added before their own children because
     * the recursive call passes Root=false. Example: root R holding group A (which holds B) and
     * leaf C gives [A, B, C], or [R, A, B, C] with Root=false. A null root gives an empty list.
     */
    public static List<View> getChild(View v_root, boolean Root) {
        List<View> list = new ArrayList<>();

        if (v_root != null) {
            if (!Root)
                list.add(v_root);

            if (v_root instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v_root;
                final int count = vg.getChildCount();
                for (int cnt = 0; cnt < count; cnt++) {
                    View v = vg.getChildAt(cnt);
                    if (v instanceof ViewGroup) {
                        list.addAll(getChild(v, false));
                    } else {
                        list.add(v);
                    }
                }
            }
        }

        return list;
    }

    private static void startAnimationDrawable(View view, AnimationDrawable anim) {
        if (view != null) {
            // Stopping first halts an animation already running on the background before it is
            // replaced.
            stopAnimationDrawable(view);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(anim);
            } else {
                view.setBackground(anim);
            }

            // Starts only after the drawable is attached as the background.
            anim.start();
        }
    }

    public static void startAnimationDrawable(View view, int[] drawableArray, int interval) {
        startAnimationDrawable(view, getAnimationDrawable(view.getContext(), drawableArray, interval));
    }

    public static void startAnimationDrawable(View view, Drawable[] Frame, int interval) {
        startAnimationDrawable(view, getAnimationDrawable(Frame, interval));
    }

    public static void stopAnimationDrawable(View view) {
        if (view != null && view.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) view.getBackground();
            // selectDrawable(0) rewinds, so a stopped animation shows its first frame instead of
            // whichever frame was current.
            animation.stop();
            animation.selectDrawable(0);
        }
    }

    public static void setLayoutParamsFrame(View view, int width, int height) {
        // Each setLayoutParams helper builds fresh params, so margins, weights or rules held by
        // the old params are dropped.
        view.setLayoutParams(new FrameLayout.LayoutParams(width, height));
    }

    public static void setLayoutParamsLinear(View view, int width, int height) {
        view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public static void setLayoutParamsRelative(View view, int width, int height) {
        view.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
    }

    public static void setLayoutParamsGrid(View view, int width, int height) {
        // GridLayout.LayoutParams has no width/height constructor, so the size passes through a
        // MarginLayoutParams.
        view.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(width, height)));
    }

    public static void setSize(View view, int width, int height) {
        // Only edits params that already exist; a view that has none yet, such as one not yet
        // added to a parent, keeps its size unchanged.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            // requestLayout makes the changed width and height take effect on the next layout
            // pass.
            view.requestLayout();
        }
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static void setFocusedEffect(View... views) {
        for (View v : views) {
            // Each view gets square corners (radius 0) and the default overlay color.
            setFocusedEffect(v, 0f);
        }
    }

    public static void setFocusedEffect(View view, float Radius) {
        // The constructor installs a touch listener on the view, and that listener keeps the
        // effect object alive, so the instance need not be stored.
        new FocusedEffect(view, Radius);
    }

    public static void setFocusedEffect(View view, float[] Radius) {
        new FocusedEffect(view, Radius);
    }

    public static void setFocusedEffect(View view, float Radius, int BackgroundColor) {
        // Unlike the other overloads, this path first removes an existing overlay through
        // clearFocusedEffect.
        new FocusedEffect(view, Radius, BackgroundColor);
    }

    public static void setFocusedEffect(View view, float[] Radius, int BackgroundColor) {
        new FocusedEffect(view, Radius, BackgroundColor);
    }

    /**
     * Searches everything below the view's parent, the parent itself excluded, for the first view
     * tagged FocusedEffect.Tag and detaches it; the == comparison works because overlays are
     * tagged with that same String constant.
     */
    public static void clearFocusedEffect(View view) {
        if (view.getParent() != null) {
            ViewGroup vg = (ViewGroup) view.getParent();
            List<View> listView = ViewTools.getChild(vg);
            for (View v : listView) {
                if (v.getTag() == FocusedEffect.Tag) {
                    ViewParent vp = v.getParent();
                    if (vp != null)
                        ((ViewGroup) vp).removeView(v);

                    break;
                }
            }
        }
    }

    public static FrameLayout.LayoutParams getLayoutParamsFrame(View view) {
        // These getters cast without checking and throw ClassCastException when the view's params
        // are of another type.
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    public static LinearLayout.LayoutParams getLayoutParamsLinear(View view) {
        return (LinearLayout.LayoutParams) view.getLayoutParams();
    }

    public static RelativeLayout.LayoutParams getLayoutParamsRelative(View view) {
        return (RelativeLayout.LayoutParams) view.getLayoutParams();
    }

    public static ViewGroup.MarginLayoutParams getLayoutParamsMargin(View view) {
        return (ViewGroup.MarginLayoutParams) view.getLayoutParams();
    }

    public static GridLayout.LayoutParams getLayoutParamsGrid(View view) {
        return (GridLayout.LayoutParams) view.getLayoutParams();
    }

    public static void setOnFocusedListener(View view, OnFocusedListener onFocusedListener) {
        // onTouch returns false, so later MOVE and UP events reach this listener only when the
        // view's own onTouchEvent claims the DOWN, as a clickable view does.
        view.setOnTouchListener(new View.OnTouchListener() {
            // Ensures that leaving the bounds reports false only once per gesture; DOWN resets it.
            boolean Out = false;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Out = false;
                        onFocusedListener.onFocused(view, true);
                        break;

                    case MotionEvent.ACTION_UP:
                    // UP and CANCEL always report false, so after the finger has left the bounds
                    // the listener can receive false twice.
                    case MotionEvent.ACTION_CANCEL:
                        //Up
                        onFocusedListener.onFocused(view, false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        //Move
                        if (!Out && (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight())) {
                            Out = true;
                            onFocusedListener.onFocused(view, false);
                        }
                        break;
                }

                return false;
            }
        });
    }

    public interface OnFocusedListener {
        void onFocused(View view, boolean hasFocus);
    }

    public static void setOnDoubleClickListener(View view, OnDoubleClickListener onDoubleClickListener) {

        view.setOnTouchListener(new View.OnTouchListener() {
            // Time, X and Y hold the previous DOWN; Time starts at 0, so the first tap can never
            // match.
            long Time = 0;
            float X = 0;
            float Y = 0;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long time = System.currentTimeMillis();
                        float x = event.getX();
                        float y = event.getY();
                        // A double click is two DOWNs within 300 ms and within
                        // DensityTools.dipToPixel(24, ...) on each axis. Example: DOWN at t=1000
                        // (10, 10), then at t=1250 (20, 15) fires.
                        if (time - Time <= 300L && Math.abs(x - X) <= DensityTools.dipToPixel(24, view.getContext()) && Math.abs(y - Y) <= DensityTools.dipToPixel(24, view.getContext()))
                            onDoubleClickListener.onDoubleClick(view);

                        // The state is overwritten even after a match, so a quick third tap counts
                        // as another double click.
                        Time = time;
                        X = x;
                        Y = y;
                        break;
                }

                return false;
            }
        });
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View view);
    }

    private static class FocusedEffect {
        final static String Tag = "FocusedEffect";
        /**
         * ARGB overlay color used unless a constructor supplies one.
         */
        int BackgroundColor = 0x15333333;
        float[] Radius = new float[]{0, 0, 0, 0};
        /**
         * The overlay created on each press; vg_root is looked up again on each press too.
         */
        View v_effect;
        ViewGroup vg_root;
        /**
         * Makes the fade-out in cancel() start at most once per press; each DOWN resets it.
         */
        boolean IsCancel = false;
        GestureDetector gestureDetector;
        GestureListener gestureListener;

        FocusedEffect(View view, float radius) {
            init(view, new float[]{radius, radius, radius, radius});
        }

        FocusedEffect(View view, float radius, int backgroundColor) {
            clearFocusedEffect(view);
            BackgroundColor = backgroundColor;
            init(view, new float[]{radius, radius, radius, radius});
        }

        FocusedEffect(View view, float[] radius) {
            init(view, radius);
        }

        FocusedEffect(View view, float[] radius, int backgroundColor) {
            BackgroundColor = backgroundColor;
            init(view, radius);
        }

        /**
         * Climbs ancestors until a RelativeLayout or FrameLayout, where an added child can be
         * placed with setX/setY over its siblings; it returns null when the chain ends first.
         */
        private ViewGroup getParent(View view) {
            ViewParent vp = view.getParent();
            if (vp != null && (vp instanceof RelativeLayout || vp instanceof FrameLayout)) {
                vp = (ViewGroup) vp;
            } else {
                vp = vp != null ? getParent((View) vp) : null;
            }

            return (ViewGroup) vp;
        }

        private float[] getParentXY(float x, float y, View view) {
            float[] result;

            // Walks up from the touched view to vg_root, adding each intermediate parent's offset.
            // The root padding was taken off once at the start. Example: view left 10 inside a
            // parent at left 20, root padding 4: 10-4 = 6, then 6 + 20 = 26.
            if (view.getParent() == vg_root) {
                // A view directly inside vg_root already has coordinates relative to it.
                result = new float[]{x, y};
            } else {
                View parent = (View) view.getParent();
                // A zero getLeft or getTop falls back to getX or getY, which include any
                // translation.
                result = getParentXY(parent.getLeft() == 0 ? x + parent.getX() : x + parent.getLeft(), parent.getTop() == 0 ? y + parent.getY() : y + parent.getTop(), parent);
            }

            return result;
        }

        private void init(View view) {
            v_effect = new View(view.getContext());
            v_effect.setTag(Tag);
            // Starts fully transparent, so the fade-in in the touch listener begins from
            // invisible.
            v_effect.setAlpha(0);

            // The view's position, minus vg_root's left and top padding, plus each intermediate
            // parent's offset, gives the overlay's position inside vg_root.
            float[] xy = getParentXY(view.getLeft() == 0 ? view.getX() - vg_root.getPaddingLeft() : view.getLeft() - vg_root.getPaddingLeft(), view.getTop() == 0 ? view.getY() - vg_root.getPaddingTop() : view.getTop() - vg_root.getPaddingTop(), view);
            // addView must come before setSize: it gives the overlay default layout params, and
            // without them setSize would do nothing.
            vg_root.addView(v_effect);
            v_effect.setX(xy[0]);
            v_effect.setY(xy[1]);

            setDrawable(v_effect, Radius, BackgroundColor);
            // Uses the view's current width and height, so the overlay matches the view's size at
            // press time.
            setSize(v_effect, view.getWidth(), view.getHeight());
        }

        private void init(final View view, float[] OneWayRadius) {
            this.Radius = OneWayRadius;
            // One detector and listener are created per effect and reused across presses.
            if (gestureDetector == null)
                gestureDetector = new GestureDetector(view.getContext(), gestureListener = new GestureListener());

            // Replaces any touch listener the view already had.
            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    float x = event.getX();
                    float y = event.getY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //Down
                            vg_root = FocusedEffect.this.getParent(view);
                            // With no suitable ancestor nothing is shown and this DOWN also never
                            // reaches the gesture detector.
                            if (vg_root == null)
                                return false;

                            // Removes an overlay left from an earlier press, for example one
                            // pressed again before its fade-out finished.
                            if (v_effect != null) {
                                ViewParent vp = v_effect.getParent();
                                if (vp != null)
                                    ((ViewGroup) vp).removeView(v_effect);
                            }

                            FocusedEffect.this.init(view);

                            // Two-stage fade-in: 700 ms to alpha 0.5, then 500 ms to 1 when that
                            // ends; the second stage clears the listener so its own end does not
                            // start it again.
                            v_effect.animate().setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    v_effect.animate().setListener(null).setInterpolator(new DecelerateInterpolator()).alpha(1).setDuration(500).start();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).setInterpolator(new DecelerateInterpolator()).alpha(0.5f).setDuration(700).start();

                            // Resets per-press state and seeds the scroll tracker with the DOWN
                            // position.
                            gestureListener.ScrollStart = false;
                            IsCancel = false;

                            gestureListener.MoveX = x;
                            gestureListener.MoveY = y;
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            cancel();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            //Move
                            if (x < 0 || x > view.getWidth() || y < 0 || y > view.getHeight()) {
                                cancel();
                            }
                            break;
                    }

                    // Every event, DOWN included, goes to the detector so its scroll callbacks
                    // follow the whole gesture.
                    gestureDetector.onTouchEvent(event);

                    // Returns false so the view's own touch handling, such as clicks, still runs.
                    return false;
                }

                // Captures the current overlay in v_cancel, so the removal targets this overlay
                // even if a new DOWN replaces v_effect during the 750 ms fade to 0.
                private void cancel() {
                    if (IsCancel)
                        return;

                    if (v_effect != null) {
                        IsCancel = true;
                        final View v_cancel = v_effect;
                        v_cancel.animate().setListener(new Animator.AnimatorListener() {
                            // Listener-local flags, separate from FocusedEffect.IsCancel: IsStart
                            // allows removal only once the fade has begun, and IsCancel stops a
                            // second removal when both end and cancel fire.
                            boolean IsStart = false;
                            boolean IsCancel = false;

                            @Override
                            public void onAnimationStart(Animator animation) {
                                IsStart = true;
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cancel();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                cancel();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            private void cancel() {
                                if (!IsStart || IsCancel)
                                    return;

                                IsCancel = true;
                                ViewParent vp = v_cancel.getParent();
                                if (vp != null)
                                    ((ViewGroup) vp).removeView(v_cancel);
                            }
                        }).setInterpolator(new DecelerateInterpolator()).alpha(0).setDuration(750).start();
                    }

                }
            });
        }

        /**
         * distanceX and distanceY are the previous position minus the current one, so subtracting
         * them follows the finger. Example: DOWN at x=50, then a scroll with distanceX -10, gives
         * MoveX 60. When ScrollStart is set, one callback skips the update and clears the flag.
         */
        class GestureListener extends GestureDetector.SimpleOnGestureListener {
            float MoveX = 0;
            float MoveY = 0;
            boolean ScrollStart = false;

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (ScrollStart) {
                    ScrollStart = false;
                    return super.onScroll(e1, e2, distanceX, distanceY);
                } else {
                    MoveX -= distanceX;
                    MoveY -= distanceY;
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }
            }
        }
    }
}
