/*
 * Horizontal scroll view that pages between items. setFeatureItems fills a single horizontal row
 * with one inflated layout per item. It then installs a touch listener that passes every event to
 * a gesture detector. A fling that qualifies moves mActiveFeature one step left or right, kept
 * inside the item range, and smooth-scrolls to that page. Any other lift or cancel snaps to the
 * page nearest the current scroll offset. Both paths share mActiveFeature and take the view's
 * measured width as the page width, so page positions are multiples of that width.
 */
package nz.co.selvifen.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import nz.co.brivator.R;

public class Gallery extends HorizontalScrollView {
    // Variables for detecting scroll and fling events
    private GestureDetector mGestureDetector;
    /**
     * Horizontal travel in pixels, between the down and up events, that a fling needs in either
     * direction.
     */
    private static final int SWIPE_MIN_DISTANCE = 5;
    /**
     * Minimum horizontal fling speed, in pixels per second as GestureDetector reports it.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;

    // Gallery items
    private String[] mItems = null;
    // Active feature
    private int mActiveFeature = 0;


    // Constructors
    public Gallery(Context context) {
        super(context);
    }

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Gallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Load the items in the gallery view
     *
     * @param items List of items to load
     */
    public void setFeatureItems(String[] items) {
        LinearLayout internalWrapper = new LinearLayout(getContext());
        internalWrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView accepts only one direct child, so this method can run only once per
        // instance; a second call fails here.
        addView(internalWrapper);
        mItems = items;

        BitMapLoader loader;
        Resources res = getResources();
        loader = new BitMapLoader();
        for (int i = 0; i < items.length; i++) {
            RelativeLayout featureLayout = (RelativeLayout) inflate(getContext(), R.layout.image_load_view, null);
            RelativeLayout r1 = (RelativeLayout) inflate(getContext(), R.layout.image_load_view, null);

            internalWrapper.addView(featureLayout);
        }

        // The listener is attached to the gallery itself, so v below is this view and its measured
        // width is one page.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A fling that was recognised has already scrolled; returning true keeps the up
                // event from also snapping.
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Adding half a page before integer division rounds to the nearest page: with
                    // width 400 and scrollX 700, (700+200)/400 = 2, so the view settles at 800.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });



        // Created after the listener is set but before any touch can arrive; building it needs a
        // thread with a Looper, as the UI thread has.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }

    // Gesture detection
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Get feature width
                    int featureWidth = getMeasuredWidth();
                    // Switch right
                    mActiveFeature = (mActiveFeature < (mItems.length - 1)) ? mActiveFeature + 1 : mItems.length - 1;
                    // Scroll to
                    smoothScrollTo(mActiveFeature * featureWidth, 0);


                    return true;
                }

                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Get feature width
                    int featureWidth = getMeasuredWidth();
                    // Switch left
                    mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
                    // Scroll to
                    smoothScrollTo(mActiveFeature * featureWidth, 0);
                    return true;
                }
            } catch (Exception e) {
                Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
             }
            // Reached for movement that is too short or too slow, and after a logged failure;
            // false makes the detector report the up event as unhandled, so the touch listener
            // snaps instead.
            return false;
        }
    }
}
