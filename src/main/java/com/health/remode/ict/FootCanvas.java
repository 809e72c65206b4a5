/*
 * Draws one foot's pressure map as a grid of colored blocks. updateData stores an int array and a
 * side flag and asks for a redraw. onLayout sizes the blocks from the view bounds, and onDraw
 * paints 660 cells, mapping each value's low byte through a 256-entry jet palette built once in
 * the static initializer. Side 0 lays the grid out in the left half, and any other side mirrors it
 * into the right half, leaving a strip free in the middle. onLayout must run before onDraw, or the
 * block sizes are still zero.
 */
package com.health.remode.ict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class FootCanvas extends View {

    /**
     * Palette indexed 0 to 255; onDraw masks each value with 0xff, so any int selects a valid
     * entry.
     */
    private static final int[] colors;

    private int[] data;
    private int side;

    private int width;
    private int height;
    private int blockWidth;
    private int blockHeight;

    static {
        colors = getJetColors();
    }

    private final Paint paint;

    public FootCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2.0f);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until updateData supplies an array, and that array needs at least 660
        // entries.
        if (null==data) return;

        // 上下左右填充的空白
        int mergin = blockWidth*5;
        for (int index=0;index<22*30;index++){
            // x方向空出一列，保证屏幕中间空出来
            int x = width-(index%15)*blockWidth*2-mergin;
            int y = height-(index/15)*blockHeight*2-blockHeight;
            int ox;
            // In that example, side 0 turns x into ox = 50 and 330, filling the left half; any
            // other side gives 950 and 670, the mirror image in the right half.
            if (0==side)
                ox = width - x;
            else
                ox = width + x;
            Rect rect = new Rect(ox-blockWidth,
                    y-blockHeight,
                    ox+blockWidth, y+blockHeight);
            paint.setColor(colors[data[index]&0xff]);
            canvas.drawRect(rect, paint);
        }

        // The array is dropped after one draw, so a later redraw without a new updateData call
        // paints only the background.
        data = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Log.e("Long", "width "+widthMeasureSpec+" height "+heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 上下左右空白
        width = (right-left)/2;
        height = (bottom-top);
        // Half the width is split into 50 block widths: 15 cells two blocks wide, plus 20 blocks
        // for the outer margin and the middle strip.
        blockWidth = width/(15*2+20);
        // 660 values at 15 per row make 44 rows, each two block heights tall.
        blockHeight = height/(44*2);

        Log.e("Long", "layout " + width+" "+height+" "+blockWidth);
    }

    public void updateData(int[] data, int side) {
        this.data = data;
        this.side = side;
        // invalidate only schedules onDraw, which reads this same array later.
        invalidate();
    }

    private static int[] getJetColors() {
        final int numColor = 256;
        int[] color = new int[numColor];
        for (int i = 0; i < numColor; i++) {
            float r = 0, g = 0, b = 0;
            float value = i / 255.f;
            if (value < 0.125f) {
                r = 0.0f;
                g = 0.0f;
                b = (0.5f + value/0.125f*0.5f);
            } else if (value < 0.375f) {
                r = 0.0f;
                g = (value - 0.125f) / 0.25f;
                b = 1.0f;
            } else if (value < 0.625f) {
                r = (value - 0.375f) / 0.25f;
                g = 1.0f;
                b = 1.0f - (value - 0.375f) / 0.25f;
            } else if (value < 0.875f) {
                r = 1.0f;
                g = 1.0f - (value - 0.625f) / 0.25f;
                b = 0.0f;
            } else {
                r = 1.0f - (value - 0.875f) / 0.125f*0.5f;
                g = 0.0f;
                b = 0.0f;
            }
            // Alpha 1 makes every entry opaque. The scale runs dark blue, blue, cyan, yellow, red,
            // dark red: i = 0 gives blue 0.5, which argb rounds to 128, and i = 255 gives red 0.5,
            // also 128.
            color[i] = argb(1.0f, r, g, b);
        }

        return color;
    }

    private static int argb(float a, float r, float g, float b) {
        // Each channel is scaled to 0 to 255 and rounded by adding 0.5 before truncation, then
        // packed as alpha, red, green, blue from high byte to low; alpha 255 makes the int
        // negative, the usual form of an opaque Android color.
        return ((int)(a * 255.f + 0.5f) << 24)
                | ((int)(b * 255.0f + 0.5f))
                | ((int)(r * 255.0f + 0.5f) << 16)
                | ((int)(g * 255.0f + 0.5f) << 8);
    }
}
