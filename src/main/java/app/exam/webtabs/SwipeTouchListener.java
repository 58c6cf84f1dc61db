/*
 * Turns raw touch events on a view into horizontal swipe and tap callbacks. Each touch is passed
 * to a GestureDetector whose inner listener checks flings for distance and speed and calls
 * onSwipeLeft or onSwipeRight. Taps go to onTap, which does nothing unless a subclass overrides
 * it.
 */
package app.exam.webtabs;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    public void onTap() {
    }

    public abstract void onSwipeLeft();

    public abstract void onSwipeRight();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's answer is returned as-is, so the view's own handling runs whenever the
        // detector does not consume the event.
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Both limits are in pixels: distance along x, and pixels per second for velocity.
         */
        private static final int SWIPE_THRESHOLD = 200;
        private static final int SWIPE_VELOCITY_THRESHOLD = 200;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves the down event unconsumed by the detector, so the view's own
            // touch handling still receives it.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // Only single-pointer flings with both events present count; multi-finger gestures are
            // ignored.
            if (e1 != null && e2 != null && e1.getPointerCount()<=1 && e2.getPointerCount()<=1){
                try {
                    // Example: starting at x 600 and ending at 350 is a 250-pixel move left, so a
                    // velocity of 300 triggers onSwipeLeft, while a 150-pixel move triggers
                    // nothing.
                    if (e1.getX() - e2.getX() > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        onSwipeLeft();
                        result = true;
                    } else if (e2.getX() - e1.getX() > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        onSwipeRight();
                        result = true;
                    }
                } catch (Exception exception) {
                }
            }
            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            // onTap runs first; the super call then reports the tap as not consumed.
            return super.onSingleTapUp(e);
        }
    }

}
