/*
 * Draws a press-and-hold record button: a grey outer circle and a white inner circle whose radii
 * move apart on press and back on release, plus a green arc that fills as recording progresses. A
 * touch down runs scaleAnimator in grow mode. When growing completes, onStart fires and
 * progressAnimator runs for max seconds. A release, a touch cancel, cancel(), or progress reaching
 * 1 runs shrink mode, and its first frame calls onStop if recording had started. Radii are kept in
 * dp and converted to pixels only when drawn.
 */
package com.alrenor.live.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RecordButton extends View {

    private Paint mCirclePaint;
    private Paint mProgressPaint;

    /**
     * Resting radii in dp.
     */
    private final int DEFAULT_INSIDE = 25;
    private final int DEFAULT_OUTER = 35;

    /**
     * Distance in dp that the outer circle grows and the inner circle shrinks at full press.
     */
    private float INCREASE = 10;

    /**
     * Offset already reached when an animation starts, so a reversal mid-way continues from the
     * current size instead of jumping.
     */
    private float currentIncrease = 0;

    /**
     * Milliseconds for the full 10 dp change; partial changes get a proportional share.
     */
    private final int scaleDuration = 100;

    private float insideRadius = DEFAULT_INSIDE;

    private float outerRadius = DEFAULT_OUTER;

    /**
     * 0 means shrinking back to rest, 1 means growing to full press.
     */
    private int scaleMode;

    /**
     * Fraction of the arc drawn, from 0 to 1.
     */
    private float progress;

    private float mWidth,mHeight;

    private boolean isStart = false;

    /**
     * Recording length in seconds.
     */
    private int max = 10;

    private ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1);

    private ValueAnimator progressAnimator = ValueAnimator.ofFloat(0, 1);

    private RecordListener mRecordListener;

    public RecordButton(Context context) {
        super(context);
        initView(context);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(dp2px(4));
        mProgressPaint.setColor(Color.parseColor("#1b931d"));

        scaleAnimator.setDuration(scaleDuration);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            if (scaleMode == 0) {
                // At value 0 the radii keep the current offset, and at 1 they reach the defaults;
                // with currentIncrease 6, outer goes from 41 to 35 and inner from 19 to 25.
                outerRadius = DEFAULT_OUTER + (1 - value) * (currentIncrease);
                insideRadius = DEFAULT_INSIDE - (1 - value) * (currentIncrease);
                // The first shrink frame ends a running recording; the listener callback, progress
                // reset and progress cancel all happen only when a listener is set.
                if (isStart) {
                    isStart = false;
                    if (mRecordListener != null) {
                        mRecordListener.onStop();
                        progress = 0;
                        progressAnimator.cancel();
                    }
                }
            } else if (scaleMode == 1) {
                // At value 0 the outer radius is DEFAULT_OUTER plus currentIncrease, and at 1 it
                // is 45; with currentIncrease 4, outer goes from 39 to 45 and inner from 21 to 15.
                outerRadius = DEFAULT_OUTER +INCREASE - (1 - value) * (INCREASE - currentIncrease);
                insideRadius = DEFAULT_INSIDE -INCREASE + (1 - value) *  (INCREASE - currentIncrease);
                // Recording starts only when the grow reaches value 1, so a release before then
                // never calls onStart.
                if (value == 1 && !isStart) {
                    isStart = true;
                    if(mRecordListener!=null){
                        mRecordListener.onStart();
                        progressAnimator.start();
                    }

                }
            }
            invalidate();
        });

        // max is in seconds; the animator needs milliseconds.
        progressAnimator.setDuration(max * 1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
            // A full circle ends the recording through shrink's first frame, the same path a
            // release takes.
            if (progress == 1) {
                // shrinks from the size reached, as a release does
                shrink();
            }
        });
    }

    private void shrink() {
        scaleAnimator.cancel();
        scaleMode = 0;
        currentIncrease = outerRadius - DEFAULT_OUTER;
        // Duration scales with the distance left; an offset of 5 dp gives 5*100/10 = 50 ms.
        scaleAnimator.setDuration((long) (currentIncrease*scaleDuration/INCREASE));
        scaleAnimator.start();
    }

    /**
     * Unlike shrink, recording state is cleared first, so the shrink frame sees isStart false and
     * onStop is not called.
     */
    public void cancel(){
        scaleAnimator.cancel();
        scaleMode = 0;
        isStart = false;
        progress = 0;
        progressAnimator.cancel();
        currentIncrease = outerRadius - DEFAULT_OUTER;
        scaleAnimator.setDuration((long) (currentIncrease*scaleDuration/INCREASE));
        scaleAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed 90 dp square, regardless of the measure specs passed in.
        mWidth = dp2px(90);
        mHeight = dp2px(90);
        setMeasuredDimension((int) mWidth, (int)mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制画笔
        mCirclePaint.setColor(0xFFCCCCCC);
        canvas.drawCircle(mWidth / 2,mHeight / 2, dp2px(outerRadius), mCirclePaint);

        mCirclePaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(mWidth / 2,mHeight / 2, dp2px(insideRadius), mCirclePaint);
        if (progress > 0) {
            // The arc's bounds sit 2 dp inside the outer circle's edge.
            float left = mWidth/2 - dp2px(outerRadius - 2);
            float top = mHeight / 2 - dp2px(outerRadius - 2);
            float right = mWidth/2 + dp2px(outerRadius - 2);
            float bottom = mHeight / 2 + dp2px(outerRadius - 2);

            RectF rectF = new RectF(left,top,right,bottom);
            float angle = progress * 360;
            // A start angle of -90 begins the arc at twelve o'clock and sweeps clockwise.
            canvas.drawArc(rectF, -90, angle, false, mProgressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleAnimator.cancel();
                scaleMode = 1;
                currentIncrease = outerRadius - DEFAULT_OUTER;
                // Grow time covers only the remaining distance: 100 ms from rest, 40 ms from an
                // offset of 6 dp.
                scaleAnimator.setDuration((long) ((INCREASE - currentIncrease)*scaleDuration/INCREASE));
                scaleAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                shrink();
                break;
        }

        // Every event is consumed so the later ACTION_UP or ACTION_CANCEL reaches this view.
        return true;
    }


    /**
     * dp转成px
     * @return 转成结果
     */
    private float dp2px(float dip) {
        return getResources().getDisplayMetrics().density * dip + 0.5f;
    }

    public void setMax(int max){
        this.max = max;
        // The new duration applies to the next run of the progress animation.
        progressAnimator.setDuration(max * 1000);
    }

    public void setOnRecordListener(RecordListener mRecordListener) {
        this.mRecordListener = mRecordListener;
    }


    public interface RecordListener{
        void onStart();
        void onStop();
    }
}
