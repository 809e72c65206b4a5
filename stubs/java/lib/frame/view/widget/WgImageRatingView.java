// Stands in for the lib.frame framework: a five-star rating bar; a tap sets the rating.
package lib.frame.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class WgImageRatingView extends View {
    private static final int STARS = 5;
    private final Paint on = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint off = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingChangedListener listener;

    public WgImageRatingView(Context context) {
        this(context, null);
    }

    public WgImageRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        on.setColor(Color.rgb(255, 170, 0));
        off.setColor(Color.LTGRAY);
    }

    public float getRating() {
        return rating;
    }

    public void setOnRatingChangedListener(OnRatingChangedListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float r = Math.max(1, Math.min(STARS, (int) (e.getX() * STARS / getWidth()) + 1));
            if (r != rating) {
                rating = r;
                invalidate();
                if (listener != null) listener.ratingChanged(r);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) STARS;
        float r = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < STARS; i++) {
            star.reset();
            float cx = cell * i + cell / 2f, cy = getHeight() / 2f;
            for (int k = 0; k < 10; k++) {
                double a = Math.PI / 5 * k - Math.PI / 2;
                float rr = k % 2 == 0 ? r : r * 0.45f;
                float x = cx + (float) (rr * Math.cos(a)), y = cy + (float) (rr * Math.sin(a));
                if (k == 0) star.moveTo(x, y);
                else star.lineTo(x, y);
            }
            star.close();
            canvas.drawPath(star, i < rating ? on : off);
        }
    }

    public interface OnRatingChangedListener {
        void ratingChanged(float rating);
    }
}
