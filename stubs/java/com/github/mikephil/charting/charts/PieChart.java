/*
 * Draws plainly, with a fixed hole size and no values on the slices. The library can label each
 * slice with its value or percentage and draws the description label, which this stub never does.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * Stand-in for MPAndroidChart's PieChart: holds the data, colours and centre text and draws the
 * slices plainly (from the top, clockwise, grown by the Y animation phase), a hole with a
 * translucent ring, the centre text, and the legend labels when the legend is enabled.
 */
public class PieChart extends View {

    private PieData data;
    private CharSequence centerText = "";
    private int centerTextColor = Color.BLACK;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private boolean usePercentValues;
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ChartAnimator animator = new ChartAnimator(a -> invalidate());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /**
     * Only stored: no slice values are drawn here, so unlike the library, where this switches
     * slice labels to percentages, it has no visible effect.
     */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * The description is returned for configuration but never drawn, whatever its enabled flag
     * says.
     */
    public Description getDescription() {
        return description;
    }

    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        animator.animateY(durationMillis, easing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(32);
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        float legendHeight = legend.isEnabled() ? 40 : 0;
        float radius = Math.min(getWidth(), getHeight() - legendHeight) / 2f * 0.9f;
        float cx = getWidth() / 2f;
        float cy = (getHeight() - legendHeight) / 2f;
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float sum = data.getYValueSum();
        float angle = 270f;
        for (int i = 0; i < set.getEntryCount() && sum > 0; i++) {
            float sweep = set.getEntryForIndex(i).getValue() / sum * 360f * animator.getPhaseY();
            paint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        paint.setColor(transparentCircleColor);
        paint.setAlpha(transparentCircleAlpha);
        canvas.drawCircle(cx, cy, radius * 0.55f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius * 0.5f, paint);
        paint.setColor(centerTextColor);
        canvas.drawText(centerText.toString(), cx, cy, paint);
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(24);
            float x = 10;
            for (int i = 0; i < set.getEntryCount(); i++) {
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, getHeight() - 30, x + 20, getHeight() - 10, paint);
                paint.setColor(legend.getTextColor());
                String label = String.valueOf(set.getEntryForIndex(i).getLabel());
                canvas.drawText(label, x + 26, getHeight() - 12, paint);
                x += 40 + paint.measureText(label);
            }
        }
    }
}
