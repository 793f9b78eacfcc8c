/*
 * Draws a clockwise progress ring over a floating action button. setProgress stores the current
 * value and schedules a redraw, setTotalProgress sets the scale, and onDraw sweeps an arc from the
 * top in proportion to progress over the stored total.
 */
package com.miritix.headline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

public class CounterFloatingActionButton extends FloatingActionButton {
    public CounterFloatingActionButton(Context context) {
        super(context);
        initPaint();
    }

    public CounterFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CounterFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private Long progress = 0L;//应当为0
    private Double totalProgress = 0D;//应当为0
    private RectF arcBounds;//圆弧范围
    private float radius;
    private Paint progressPaint;//画弧的画笔

    public Double getTotalProgress() {
        return totalProgress;
    }


    private void initPaint() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#E54258"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(10f);

        arcBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float x = getWidth() / 2;
        float y = getHeight() / 2;
        // Integer half-width minus 12 keeps the 10-pixel stroke inside the view: a 168-pixel
        // button gives centre 84, radius 72 and bounds from 12 to 156.
        radius = getWidth() / 2 - 12;
        if (progress > 0) {
            arcBounds.left = x - radius;
            arcBounds.top = y - radius;
            arcBounds.right = x - radius + 2 * radius;
            arcBounds.bottom = y - radius + 2 * radius;
            // The -90 start angle is twelve o'clock; progress 50 over a stored total of 100 sweeps
            // 180 degrees, half the ring. Nothing is drawn while progress is zero or below.
            canvas.drawArc(arcBounds, -90, (float) ((double)progress / totalProgress * 360), false, progressPaint);
        }
    }


    public void setProgress(Long progress) {
        this.progress = progress;
        // postInvalidate lets callers update progress from a non-UI thread.
        postInvalidate();
    }

    public void setTotalProgress(Double totalProgress) {
        // Stores 200 less than the value passed, so setTotalProgress(300) gives a total of 100; no
        // redraw is scheduled here, so the new scale appears on the next invalidation.
        this.totalProgress =  totalProgress - 200;
    }

    public long getProgress() {
        return progress;
    }
}
