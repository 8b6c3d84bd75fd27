/*
 * Draws a round countdown: a translucent disc, a white ring whose sweep is progress over
 * progressMax, and progress as centred text. Each setter stores its value and calls invalidate so
 * that onDraw runs with the new numbers. Stroke width and text size are set in density-independent
 * units. For example, on a density 2 screen the stroke is 6 px and the text is 28 px.
 */
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round countdown of the video: a ring that empties as the seconds pass, with the seconds left in
 * its middle.
 */
public class CircleProgress extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progressMax = 0;
    private int progress = 0;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0x99000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        invalidate();
    }

    /**
     * The seconds left.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by the full stroke width so that the ring's stroke, which is centred
        // on the path, is not clipped at the view's edges.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, backgroundPaint);
        // With no maximum set, the ring is skipped so that no sweep is computed from a zero
        // divisor.
        if (progressMax > 0) {
            // The arc starts at -90 degrees, the top of the circle, and runs clockwise. For
            // example, progress 5 of 20 sweeps 90 degrees.
            canvas.drawArc(bounds, -90, 360f * progress / progressMax, false, ringPaint);
        }
        // Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline until
        // the glyphs sit centred on the middle.
        canvas.drawText(String.valueOf(progress), getWidth() / 2f,
                getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
