/*
 * Unlike the library view, this stub reads no XML attributes, so its colors, range, duration and
 * text take effect only through the setters. It draws a flat single-color bar over the lower half
 * of the view and always draws the percent label.
 */
package com.moos.library;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Stand-in for Moos' HorizontalProgressView: a plain bar that animates its progress (0-100) from
 * the start value to the end value over the given duration and draws it with a percent label.
 */
public class HorizontalProgressView extends View {

    private float startProgress = 0;
    private float endProgress = 60;
    private float progress = 0;
    private int duration = 1200;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressView(Context context) {
        this(context, null);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextSize(32);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setStartProgress(float startProgress) {
        if (startProgress < 0 || startProgress > 100) {
            throw new IllegalArgumentException("Illegal progress value, please change it!");
        }
        this.startProgress = startProgress;
        setProgress(startProgress);
    }

    public void setEndProgress(float endProgress) {
        if (endProgress < 0 || endProgress > 100) {
            throw new IllegalArgumentException("Illegal progress value, please change it!");
        }
        this.endProgress = endProgress;
        invalidate();
    }

    public void setProgressDuration(int duration) {
        this.duration = duration;
    }

    public void startProgressAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(startProgress, endProgress);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(a -> setProgress((Float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, h / 2, getWidth(), h, paint);
        paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
        canvas.drawRect(0, h / 2, getWidth() * progress / 100f, h, paint);
        canvas.drawText((int) progress + "%", getWidth() * progress / 100f * 0.9f, h / 2 - 4, paint);
    }
}
