/*
 * Pages a HorizontalScrollView between full-width items, using the same logic as Gallery but
 * applied to a separate scroll view. The constructor stores the scroll view and the item count.
 * onTouchListener returns the listener the caller attaches to that scroll view. Flings step
 * mActiveFeature by one within 0..itemLength-1 and smooth-scroll there; other lifts or cancels
 * snap to the nearest page.
 */
package nz.co.selvifen.util;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class GalleryBehaviour {
    // Variables for detecting scroll and fling events
    private GestureDetector mGestureDetector;
    HorizontalScrollView scrollView;
    int itemLength;

    private static final int SWIPE_MIN_DISTANCE = 5;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    // Active feature
    private int mActiveFeature = 0;

    /**
     * Must run on a thread with a Looper, because the GestureDetector built here binds to it.
     * itemLength should match the number of pages in scrollView, since it caps forward flings.
     */
    public GalleryBehaviour(HorizontalScrollView scrollView, int itemLength) {
        this.scrollView = scrollView;
        this.itemLength = itemLength;
        mGestureDetector = new GestureDetector(new MyGestureDetector());

    }

    /**
     * Each call builds a new listener, but all of them share this object's detector and active
     * page.
     */
    public View.OnTouchListener onTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = scrollView.getScrollX();
                    // Snapping takes its page width from the view the listener is attached to,
                    // while flings use scrollView's width; the two agree when the listener is set
                    // on scrollView itself.
                    int featureWidth = v.getMeasuredWidth();
                    // Half a page is added before dividing so the offset rounds to the nearest
                    // page: width 300 and scrollX 160 give (160+150)/300 = 1.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    scrollView.smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }
            }
        };

    }

    // Gesture detection
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Get feature width
                    int featureWidth = scrollView.getMeasuredWidth();
                    // Switch right
                    mActiveFeature = (mActiveFeature < (itemLength - 1)) ? mActiveFeature + 1 : itemLength - 1;
                    // Scroll to
                    scrollView.smoothScrollTo(mActiveFeature * featureWidth, 0);


                    return true;
                }

                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Get feature width
                    int featureWidth = scrollView.getMeasuredWidth();
                    // Switch left
                    mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
                    // Scroll to
                    scrollView.smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
            }
            // Reached for short, slow or failed flings; false lets the touch listener snap the
            // release instead.
            return false;
        }
    }
}
