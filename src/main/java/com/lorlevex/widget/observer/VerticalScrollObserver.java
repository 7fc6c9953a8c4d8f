/*
 * Turns an upward vertical drag into progress callbacks measured against the display height.
 * OnRegistered must run first to capture that height. Each touch-down resets the gesture origin
 * and the percentage, and each move reports the upward distance and its fraction. The release
 * reports the net travel plus whether the threshold was passed.
 */
package com.lorlevex.widget.observer;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.lorlevex.widget.helpers.Utils;

public class VerticalScrollObserver implements TouchObserver {

    private ScrollListener mListener;
    private float mPercentage;
    /**
     * mFullDistance stays 0 until OnRegistered, so moves delivered before registration divide by
     * zero and report a non-finite percentage.
     */
    private float mFullDistance, mDownY;


    public VerticalScrollObserver(ScrollListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean OnTouchEventDelivered(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = motionEvent.getY();
                // Each gesture starts at 0%, so a release counts only this gesture's moves.
                mPercentage = 0;
                break;
            case MotionEvent.ACTION_UP:
                // Positive when the finger ends above the touch-down point and negative when it
                // ends below, since screen y grows downward; unlike moves, a downward result is
                // still reported.
                float travelled = mDownY - motionEvent.getY();
                // The release flag is true only when the last upward move of this gesture went
                // past 30% of the display height.
                mListener.OnRelease(travelled, mPercentage > 0.3);
                break;
            case MotionEvent.ACTION_MOVE:
                float distance = mDownY - motionEvent.getY();
                // Downward drags send no callback and leave mPercentage unchanged.
                if (distance < 0)
                    break;
                // On a 1920-pixel-high display, a 600-pixel upward drag gives 600 / 1920 = 0.3125,
                // which is above the release threshold.
                mPercentage = distance / mFullDistance;
                mListener.OnMove(distance, mPercentage);
                break;
        }
        // Every event is consumed, so this observer never stops the holder from passing the event
        // on.
        return true;
    }

    @Override
    public void OnUnregistered() {

    }

    @Override
    public void OnRegistered(Context context) {
        Point point = Utils.getDisplayDimensions(context);

        this.mFullDistance = point.y;
    }

    public interface ScrollListener {
        void OnMove(float distance, float percentage);

        void OnRelease(float distance, boolean physicalRelease);
    }
}
