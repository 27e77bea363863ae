/*
 * Pull-to-refresh header for PtrFrameLayout that shows a centred 25 dp loading icon. While the
 * user pulls, the icon's angle follows the pull percent. When a refresh begins, a one-second
 * linear spin starts, and it is cleared when the refresh completes.
 */
package garvavik.im.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import garvavik.im.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * IM刷新头部
 */

public class IMRefreshHeader extends FrameLayout implements PtrUIHandler {

    ImageView loadView;

    RotateAnimation rotateAnimation;

    public IMRefreshHeader(@NonNull Context context) {
        super(context);
        loadView = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dip2px(25), dip2px(25), Gravity.CENTER);
        loadView.setImageResource(R.drawable.im_ic_conversation_load);
        addView(loadView, params);

        // The icon rotates about its own centre, since both pivots are half of its size.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // A repeat count of 1 plays the turn twice, so the spin lasts at most two seconds unless
        // the refresh completes first.
        rotateAnimation.setRepeatCount(1);
        // fillAfter keeps the final angle until onUIRefreshComplete calls clearAnimation.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {


    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        loadView.startAnimation(rotateAnimation);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        loadView.clearAnimation();
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
        // The percent is capped at 1, so the icon turns at most one full circle however far it is
        // pulled; for example, 0.5 gives 180 degrees.
        float currentPercent = Math.min(1, indicator.getCurrentPercent());
        loadView.setRotation(360 * currentPercent);
    }

    public int dip2px(int dip) {
        // Adding 0.5 rounds to the nearest pixel: 25 dp at density 1.5 is 37.5 + 0.5, which gives
        // 38.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
