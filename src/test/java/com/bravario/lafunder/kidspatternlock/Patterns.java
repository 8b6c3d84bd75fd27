/*
 * Test helper that replays a pattern string as one touch gesture on a PatternView: a down on the
 * first cell, a move on each later cell, and an up on the last, all sharing one down time. Each
 * cell is touched at its centre in a 5 by 5 grid laid over the view's current size.
 */
package com.bravario.lafunder.kidspatternlock;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.eftimoff.patternview.PatternView;

/** Draws patterns on a PatternView the way a finger does, cell by cell. */
final class Patterns {

    static final String SECRET = "001-000&002-000&003-000&004-000&004-001&004-002&004-003&003-003"
            + "&002-003&001-003&001-002&001-001&002-001&003-001&003-002&002-002";
    static final String L_SHAPE = "000-000&001-000&002-000&002-001&002-002";
    static final String Z_SHAPE = "000-000&000-001&000-002&001-001&002-000&002-001&002-002";

    private Patterns() {
    }

    /** Draws the pattern given as a pattern string ("row-col" cells joined by '&'). */
    static void draw(PatternView view, String pattern) {
        // A view that has not been laid out has zero width, which would put every touch at 0,0, so
        // it is sized to 500 by 500 first.
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 500, 500);
        }
        String[] cells = pattern.split("&");
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            String[] rowCol = cells[i].split("-");
            // For example, cell 002-001 on a 500 px view gives x = 1.5 * 100 = 150 and y = 2.5 *
            // 100 = 250.
            float x = (Integer.parseInt(rowCol[1]) + 0.5f) * view.getWidth() / 5;
            float y = (Integer.parseInt(rowCol[0]) + 0.5f) * view.getHeight() / 5;
            touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            if (i == cells.length - 1) {
                // The up event is sent at the last cell's position, so the gesture ends on that
                // cell.
                touch(view, down, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Every event carries the gesture's down time, and it is recycled after dispatch to return
        // it to MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
