/*
 * Stand-in for the pattern-lock widget of the com.eftimoff.patternview library, which no registry
 * serves: a grid of cells the user draws a path across. Only the members the app calls.
 */
package com.eftimoff.patternview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records the cells a finger crosses, in order, and reports the finished pattern when the finger
 * lifts. The pattern string gives each cell as a three-digit row and column, "row-col", joined by
 * "&". The grid has five rows and five columns, numbered from 0.
 */
public class PatternView extends View {

    public interface OnPatternDetectedListener {
        void onPatternDetected();
    }

    private static final int GRID_SIZE = 5;

    private final List<int[]> cells = new ArrayList<>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternDetectedListener listener;
    private boolean tactileFeedback = true;
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(0xFFFFFFFF);
        dotPaint.setColor(0xFFFFFFFF);
        pathPaint.setStrokeWidth(12);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setColor(0xFFFFFFFF);
    }

    public void setOnPatternDetectedListener(OnPatternDetectedListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
        invalidate();
    }

    public void setPathColor(int color) {
        pathPaint.setColor(color);
        invalidate();
    }

    public String getPatternString() {
        StringBuilder pattern = new StringBuilder();
        for (int[] cell : cells) {
            if (pattern.length() > 0) {
                pattern.append('&');
            }
            pattern.append(String.format(Locale.US, "%03d-%03d", cell[0], cell[1]));
        }
        return pattern.toString();
    }

    private void clearPattern() {
        removeCallbacks(clearRunnable);
        cells.clear();
        invalidate();
    }

    /** Clears the drawn pattern after the given delay in milliseconds, so the user can see it. */
    public void clearPattern(long delay) {
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, delay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int side = Math.min(width, height == 0 ? width : height);
        setMeasuredDimension(side, side);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!cells.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Adds the cell under the point when the point lies inside its circle and it isn't taken. */
    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / (float) GRID_SIZE;
        float cellHeight = getHeight() / (float) GRID_SIZE;
        if (cellWidth <= 0 || cellHeight <= 0) {
            return;
        }
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        if (row < 0 || row >= GRID_SIZE || column < 0 || column >= GRID_SIZE) {
            return;
        }
        float dx = x - (column + 0.5f) * cellWidth;
        float dy = y - (row + 0.5f) * cellHeight;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        if (dx * dx + dy * dy > radius * radius) {
            return;
        }
        for (int[] cell : cells) {
            if (cell[0] == row && cell[1] == column) {
                return;
            }
        }
        cells.add(new int[]{row, column});
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) GRID_SIZE;
        float cellHeight = getHeight() / (float) GRID_SIZE;
        float radius = Math.min(cellWidth, cellHeight) / 3;
        for (int i = 1; i < cells.size(); i++) {
            int[] from = cells.get(i - 1);
            int[] to = cells.get(i);
            canvas.drawLine((from[1] + 0.5f) * cellWidth, (from[0] + 0.5f) * cellHeight,
                    (to[1] + 0.5f) * cellWidth, (to[0] + 0.5f) * cellHeight, pathPaint);
        }
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int column = 0; column < GRID_SIZE; column++) {
                float cx = (column + 0.5f) * cellWidth;
                float cy = (row + 0.5f) * cellHeight;
                canvas.drawCircle(cx, cy, radius, circlePaint);
                canvas.drawCircle(cx, cy, radius / 4, dotPaint);
            }
        }
    }
}
