/*
 * Fans one view's touch events out to an ordered list of touch observers. The holder is installed
 * as the view's touch listener through getListener. Registration gives each observer the holder's
 * context. onTouch then passes every event to the observers in registration order until one
 * declines it.
 */
package com.lorlevex.widget.observer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class TouchObserverHolder implements BaseObserverHolder, View.OnTouchListener {

    private ArrayList<TouchObserver> mObservers = new ArrayList<>();
    private Context mContext;

    public TouchObserverHolder(Context context) {
        mContext = context;
    }

    @Override
    public void registerObserver(BaseObserver baseObserver) {
        // The cast makes registering anything but a TouchObserver throw ClassCastException before
        // the observer is added or notified; a successful add is followed by OnRegistered with the
        // stored context.
        mObservers.add((TouchObserver) baseObserver);
        baseObserver.OnRegistered(mContext);
    }

    @Override
    public void unregisterObserver(BaseObserver baseObserver) {
        mObservers.remove(mObservers.indexOf(baseObserver));
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void unregisterAllObservers() {
        mObservers.clear();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        for (TouchObserver observer : mObservers) {
            // The first observer that returns false ends the loop, so later observers never see
            // that event and the view is told it was not consumed; with no observers the event
            // counts as consumed.
            if (!observer.OnTouchEventDelivered(view, motionEvent))
                return false;
        }
        return true;
    }

    public View.OnTouchListener getListener() {
        return this;
    }
}
