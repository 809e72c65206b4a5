package com.health.remode.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Score ring: a full ring in the circle colour, with an arc in the progress colour that starts at the
 * top and runs clockwise over progress/max of the ring.
 */
public class CirclePgBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int cricleColor = Color.LTGRAY;
    private int cricleProgressColor = Color.BLUE;
    private float roundWidth = 10;
    private int max = 100;
    private int progress;

    public CirclePgBar(Context context) {
        this(context, null);
    }

    public CirclePgBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCricleColor(int color) {
        cricleColor = color;
        invalidate();
    }

    public void setCricleProgressColor(int color) {
        cricleProgressColor = color;
        invalidate();
    }

    public void setRoundWidth(float width) {
        roundWidth = width;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is kept square and inside the view, with the stroke fully visible.
        float size = Math.min(getWidth(), getHeight()) - roundWidth;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        mOval.set(left, top, left + size, top + size);
        mPaint.setStrokeWidth(roundWidth);
        mPaint.setColor(cricleColor);
        canvas.drawArc(mOval, 0, 360, false, mPaint);
        if (max > 0 && progress > 0) {
            mPaint.setColor(cricleProgressColor);
            canvas.drawArc(mOval, -90, 360f * Math.min(progress, max) / max, false, mPaint);
        }
    }
}
