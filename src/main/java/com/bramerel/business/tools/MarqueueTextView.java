/*
 * Scrolls by posting step, which derives the position from the time since startScroll rather than
 * adding a fixed amount, so a late frame jumps ahead instead of slowing the pass. startScroll must
 * come first, since it sets the period and width that step uses; a period of 0 would make the
 * modulo divide by zero.
 */
package com.bramerel.business.tools;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that can scroll from the right edge of the screen until its end leaves the left
 * edge, one pass per period, repeating until stopScroll.
 */
public class MarqueueTextView extends TextView {
    private static final int FRAME = 40;
    private int period_ms;
    private int screen_width;
    private long start;

    private Runnable step = new Runnable() {
        @Override
        public void run() {
            long passed = (SystemClock.uptimeMillis() - start) % period_ms;
            // Example: width 1000, text 500 px, period 10000 ms, 2500 ms into a pass: -1000 + 1500
            // * 2500 / 10000 = -625. At 0 ms the scroll is -1000, with the text just off the right
            // edge; near the end it is about 500, with the text just off the left edge.
            scrollTo((int) (-screen_width + (screen_width + getTextWidth()) * passed / period_ms), 0);
            postDelayed(this, FRAME);
        }
    };

    public MarqueueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pixel width of the text in the view's paint.
     */
    public int getTextWidth() {
        return (int) getPaint().measureText(getText().toString());
    }

    /**
     * period is in seconds, screen_w in pixels.
     */
    public void startScroll(int period, int screen_w) {
        // Clears any step already posted, so a restart never runs two loops at once.
        stopScroll();
        period_ms = period * 1000;
        screen_width = screen_w;
        start = SystemClock.uptimeMillis();
        post(step);
    }

    public void stopScroll() {
        removeCallbacks(step);
    }

    public void scrollToStart() {
        scrollTo(0, 0);
    }
}
