/*
 * Callback contract for observers that receive each touch event together with its view.
 */
package com.lorlevex.widget.observer;

import android.view.MotionEvent;
import android.view.View;

public interface TouchObserver extends BaseObserver {
    boolean OnTouchEventDelivered(View view, MotionEvent event);
}
