/*
 * Turns flings into four swipe directions for a SwipeCallback and notes single taps. detector is
 * built with this listener, so events passed to it arrive here. With tapMode 2, a confirmed single
 * tap is re-sent to the activity.
 */
package com.synolia.webmaster;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    int tapMode = 2;
    boolean gesturesEnabled = true;
    /**
     * Set on each single tap up; nothing in this class clears it.
     */
    boolean tapDetected = false;
    final GestureDetector detector;
    private final Activity activity;
    /**
     * Thresholds in event pixels: an axis counts only when it moves more than minDistance at more
     * than minVelocity pixels per second, and no axis may exceed maxDistance.
     */
    private int minDistance = 100;
    private int maxDistance = 350;
    private int minVelocity = 100;
    private final SwipeCallback swipeCallback;

    public SwipeGestureListener(Activity activity, SwipeCallback swipeCallback) {
        this.activity = activity;
        this.detector = new GestureDetector(activity, this);
        this.swipeCallback = swipeCallback;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        float abs = Math.abs(e1.getX() - e2.getX());
        float abs2 = Math.abs(e1.getY() - e2.getY());
        // A fling longer than maxDistance on either axis is ignored completely.
        if (abs > ((float) this.maxDistance) || abs2 > ((float) this.maxDistance)) {
            return false;
        }
        float abs3 = Math.abs(velocityX);
        float abs4 = Math.abs(velocityY);
        boolean z = true;
        // Horizontal is checked first and wins when both axes qualify. Example: dx 150, dy 120 and
        // both velocities 500 send only left or right.
        if (abs3 > ((float) this.minVelocity) && abs > ((float) this.minDistance)) {
            if (e1.getX() > e2.getX()) {
                this.swipeCallback.onSwipe(3);
            } else {
                this.swipeCallback.onSwipe(4);
            }
        } else if (abs4 <= ((float) this.minVelocity) || abs2 <= ((float) this.minDistance)) {
            z = false;
        } else if (e1.getY() > e2.getY()) {
            this.swipeCallback.onSwipe(1);
        } else {
            this.swipeCallback.onSwipe(2);
        }
        return z;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Returns false, so the tap is only noted and not consumed.
        this.tapDetected = true;
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        if (this.tapMode == 2) {
            // the confirmed tap is sent back to the activity with a private action code
            e.setAction(-13);
            this.activity.dispatchTouchEvent(e);
        }
        return false;
    }
}
