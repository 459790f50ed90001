/*
 * Draws a stroked arc inside the view's bounds. In progress mode the arc starts at the top and
 * sweeps clockwise by the progress fraction. In spin mode a quarter arc turns and redraws itself
 * every 30 ms. setProgress leaves spin mode and spin enters it; both ask for a redraw.
 */
package com.alvara.zncommonutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a progress from 0 to 1, or spins while the progress is unknown.
 */
public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress = 0;
    private boolean spinning = false;
    private float angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 6 dp stroke, converted to pixels for the screen's density.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF4B82E5);
    }

    public void setProgress(float progress) {
        spinning = false;
        this.progress = progress;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the whole stroke inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (spinning) {
            canvas.drawArc(bounds, angle, 90, false, paint);
            // The arc moves 10° each frame, so one turn takes 36 frames, about 1.08 s at 30 ms per
            // frame.
            angle = (angle + 10) % 360;
            // Each spin frame schedules the next one; the loop stops only when a frame draws in
            // progress mode.
            postInvalidateDelayed(30);
        } else {
            // The arc starts at -90°, which is 12 o'clock. Progress 0.25 sweeps 90°, ending at 3
            // o'clock.
            canvas.drawArc(bounds, -90, 360 * progress, false, paint);
        }
    }
}
