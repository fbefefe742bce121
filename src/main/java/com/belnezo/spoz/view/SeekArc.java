/*
 * Draws a circular gauge in onDraw inside a square fitted into the padded view. Every setter that
 * changes a paint or a value calls invalidate, so the next frame shows the change. Both arcs use
 * the same oval and start angle, so the progress arc always covers the first part of the track.
 * getProgressFraction picks the calorie ratio or the progress value and clamps it to 0..1 before
 * it scales the sweep.
 */
package com.belnezo.spoz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc progress gauge of the calorie goal (MemberMineSportView, TrainingResultDialog). A track arc
 * of sweepAngle degrees, turned by arcRotation (0 = 12 o'clock, clockwise) and started at
 * startAngle, with the burnt part drawn over it: nowBurnCal / goalCal of the sweep, at most the
 * whole arc. Without a goal the progress value (0..100) is used instead. Widths are in pixels.
 */
public class SeekArc extends View {

    /**
     * Upper bound of setProgress and divisor of the fallback fraction: progress 40 draws 40 / 100
     * of the sweep.
     */
    private static final int MAX = 100;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    /**
     * All three are in degrees; the defaults draw a full circle starting at 12 o'clock.
     */
    private int arcRotation = 0;
    private int startAngle = 0;
    private int sweepAngle = 360;
    private int progress = 0;
    private boolean touchInside = true;
    /**
     * A goal of 0 or below makes the gauge fall back to progress instead of the calorie ratio.
     */
    private float goalCal = 0f;
    private float nowBurnCal = 0f;

    public SeekArc(Context context) {
        super(context);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekArc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Default look is a thin gray track under a thicker green progress stroke, which the colour
     * and width setters replace.
     */
    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(Color.GRAY);
        arcPaint.setStrokeWidth(2);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStrokeWidth(4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thicker stroke sets the inset. Taking one full stroke off the square leaves half a
        // stroke on each side, which is how far a centred stroke reaches past the oval, so neither
        // arc is clipped.
        float stroke = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // A view too small to hold the stroke draws nothing.
        if (size <= 0)
            return;
        // Centres the square: width 200, height 150, padding 10, stroke 4 give size min(180, 130)
        // - 4 = 126, left 10 + (180 - 126) / 2 = 37, top 10 + (130 - 126) / 2 = 12.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        arcRect.set(left, top, left + size, top + size);

        // Canvas angles start at 3 o'clock; the arc's 0 is 12 o'clock.
        float arcStart = startAngle + arcRotation - 90;
        canvas.drawArc(arcRect, arcStart, sweepAngle, false, arcPaint);
        // With sweepAngle 270 and a fraction of 0.4, the green arc covers 108 degrees.
        float progressSweep = getProgressFraction() * sweepAngle;
        // A zero fraction skips the second arc, so only the track shows.
        if (progressSweep > 0)
            canvas.drawArc(arcRect, arcStart, progressSweep, false, progressPaint);
    }

    private float getProgressFraction() {
        float fraction;
        // Goal 500 and 750 burnt give 1.5, which is clamped to 1 and fills the arc; 250 burnt
        // gives 0.5.
        if (goalCal > 0)
            fraction = nowBurnCal / goalCal;
        else
            fraction = (float) progress / MAX;
        if (fraction < 0)
            return 0;
        return Math.min(fraction, 1f);
    }

    public void setArcColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setArcWidth(int width) {
        arcPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setProgressWidth(int width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setArcRotation(int rotation) {
        arcRotation = rotation;
        invalidate();
    }

    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

    public void setSweepAngle(int angle) {
        sweepAngle = angle;
        invalidate();
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped: 150 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, MAX));
        invalidate();
    }

    public void setRoundedEdges(boolean isEnabled) {
        Paint.Cap cap = isEnabled ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        arcPaint.setStrokeCap(cap);
        progressPaint.setStrokeCap(cap);
        invalidate();
    }

    /**
     * Kept for the callers; the gauge is display only (they also disable it), so no touch is
     * handled.
     */
    public void setTouchInSide(boolean isEnabled) {
        touchInside = isEnabled;
    }

    public void setGoalCal(float goalCal) {
        this.goalCal = goalCal;
        invalidate();
    }

    public void setNowBurnCal(float nowBurnCal) {
        this.nowBurnCal = nowBurnCal;
        invalidate();
    }
}
