/*
 * Detects vertical flings on the observed view and reports them as a swipe up or a swipe down.
 * Registration builds a gesture detector around an inner fling listener. Each delivered event
 * first records its view on that listener and then goes to the detector. The detector calls
 * onFling with the gesture's start and end events.
 */
package com.lorlevex.widget.observer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VerticalSwipeObserver implements TouchObserver {
    private VerticalSwipeListener mVerticalSwipeListener;
    /**
     * The detector and the fling listener exist only after OnRegistered, so delivering events
     * before registration dereferences null fields.
     */
    private GestureDetector mGestureDetector;
    private FlingListener mFlingListener;

    public VerticalSwipeObserver(VerticalSwipeListener swipeListener) {
        this.mVerticalSwipeListener = swipeListener;
    }

    @Override
    public boolean OnTouchEventDelivered(View view, MotionEvent motionEvent) {
        // The view is stored before the detector runs, so an onFling raised by this event reports
        // the view it came from.
        mFlingListener.setView(view);
        mGestureDetector.onTouchEvent(motionEvent);
        // The detector's result is ignored and the event is always reported as consumed, so the
        // holder keeps passing it on.
        return true;
    }

    @Override
    public void OnRegistered(Context context) {
        mFlingListener = new FlingListener();
        mGestureDetector = new GestureDetector(context, mFlingListener);
    }

    @Override
    public void OnUnregistered() {

    }


    private class FlingListener extends GestureDetector.SimpleOnGestureListener {
        View mView;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        public void setView(View view) {
            this.mView = view;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The threshold is in pixels and velocity is ignored; since y grows downward, e1 at y
            // 100 and e2 at y 150 give +50 and a swipe down, while e2 at y 98 gives -2 and no
            // swipe.
            int swipeMinDistance = 4;

            if (e2.getY() - e1.getY() > swipeMinDistance) {
                mVerticalSwipeListener.OnSwipeDown(mView);
                return true;
            } else if (e2.getY() - e1.getY() < -swipeMinDistance) {
                mVerticalSwipeListener.OnSwipeUp(mView);
                return true;
            }
            // Flings whose vertical travel stays within 4 pixels either way are left unhandled.
            return false;
        }
    }

    public interface VerticalSwipeListener {
        void OnSwipeDown(View view);

        void OnSwipeUp(View view);
    }
}
