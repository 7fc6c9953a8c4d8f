/*
 * Handles taps on the lock screen RecyclerView's items. Each touch event is handed to a
 * GestureDetector. A confirmed single tap switches the tapped card between the notification's
 * contentView and bigContentView, cross-fading the two while animating the card's height. A double
 * tap opens PopWidgetsActivity when a widget id is stored for the package. OnRegistered must run
 * before the first touch event because it creates the detector and the preference readers. Which
 * positions are expanded is recorded in LockscreenAdapter, and mView carries the last touched item
 * into the tap callbacks.
 */
package com.lorlevex.widget.observer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlevex.widget.R;
import com.lorlevex.widget.adapter.LockscreenAdapter;
import com.lorlevex.widget.preference.PreferenceAccessor;
import com.lorlevex.widget.ui.PopWidgetsActivity;

public class RecyclerViewClickObserver implements TouchObserver {

    /**
     * Set from the start of a cross-fade until the old view is removed; single taps are ignored
     * meanwhile, so a card never holds more than two content views.
     */
    private boolean mIsAnimating;

    /**
     * Item view from the most recent touch event; the gesture callbacks use it to find the card
     * and its adapter position.
     */
    private View mView;

    private Context mContext;

    private LockscreenAdapter mLockscreenAdapter;

    private PreferenceAccessor mPreferenceAccessor;
    private PreferenceAccessor mWidgetPreferenceAccessor;

    private GestureDetector mGestureDetector;

    private RecyclerView mRecyclerView;

    public RecyclerViewClickObserver(RecyclerView rv) {

        this.mRecyclerView = rv;

    }

    /**
     * Returns true for every event so the detector receives the full sequence; ACTION_DOWN is
     * needed for taps and double taps to be recognised.
     */
    @Override
    public boolean OnTouchEventDelivered(View view, MotionEvent event) {

        this.mView = view;

        mGestureDetector.onTouchEvent(event);

        return true;
    }

    @Override
    public void OnRegistered(Context context) {

        this.mContext = context;

        this.mGestureDetector = new GestureDetector(mContext, new TapListener());

        this.mPreferenceAccessor = new PreferenceAccessor(context);

        this.mWidgetPreferenceAccessor = new PreferenceAccessor(context, "widgetconf");

    }

    @Override
    public void OnUnregistered() {

    }

    /**
     * Precondition: out is root's only child and has been laid out, since its width and height are
     * read. After the animation root keeps a fixed height equal to in's measured height rather
     * than wrapping its content.
     */
    private void animateInAndOut(final ViewGroup root, final View in, final View out) {

        mIsAnimating = true;

        // in is measured at out's width, so wrapping text counts, with an UNSPECIFIED height,
        // giving its natural height. Example: out at 120 px and in measuring 300 px animates the
        // height 120 to 300 over 500 ms.
        in.measure(View.MeasureSpec.makeMeasureSpec(out.getWidth(), View.MeasureSpec.EXACTLY), 0);

        float inHeight = in.getMeasuredHeight();
        float outHeight = out.getHeight();

        int duration = 500;

        // in is added while out is still attached, so both views are visible during the fade.
        root.addView(in);

        ViewGroup.LayoutParams params = root.getLayoutParams();

        // Pins root to out's current height so adding in does not make the card jump before the
        // height animation starts.
        params.height = (int)outHeight;

        root.setLayoutParams(params);

        ValueAnimator animator = ValueAnimator.ofInt((int) outHeight, (int) inHeight);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                ViewGroup.LayoutParams params = root.getLayoutParams();

                params.height = (Integer) animation.getAnimatedValue();

                root.setLayoutParams(params);

            }

        });

        animator.setDuration(duration);
        animator.start();

        in.setAlpha(0f);

        in.animate()
            .alpha(1f)
            .setDuration(duration);

        out.animate()
            .setDuration(duration)
            .alpha(0f).withEndAction(new Runnable() {

            @Override
            public void run() {

                // out is removed and taps are accepted again only after its fade-out ends.
                root.removeView(out);

                mIsAnimating = false;

            }
        });

    }

    /**
     * Deixa a fonte colorida como o usuario define.
     *
     * @param layout
     */
    private void changeFontColor(ViewGroup layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {

            View view = layout.getChildAt(i);

            if (view instanceof ViewGroup) {

                changeFontColor((ViewGroup) view);
            }

            else if (view instanceof TextView) {

                TextView tv = (TextView) view;

                tv.setTextColor(mPreferenceAccessor.getInt("color_lockscreen_font"));

            }
        }
    }

    /**
     * Uses onSingleTapConfirmed rather than a plain tap-up, so the first tap of a double tap does
     * not also expand or collapse the card.
     */
    public class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (!mIsAnimating) {

                mLockscreenAdapter = ((LockscreenAdapter) mRecyclerView.getAdapter());

                final CardView cardView = ((CardView) mView.findViewById(R.id.lockscreen_notification_card));

                final int id = mRecyclerView.getChildPosition(mView);

                // Collapsed: expands to bigContentView. If the notification has none, nothing
                // changes and the position stays collapsed.
                if (!mLockscreenAdapter.hasBigContentViewAttached(id)) {

                    StatusBarNotification sbn = mLockscreenAdapter.getNotificationAt(id);

                    if (sbn.getNotification().bigContentView != null) {

                        final View v = sbn.getNotification().bigContentView.apply(mContext, null);

                        changeFontColor((ViewGroup) v);

                        if (v.getBackground() != null) v.setBackgroundColor(Color.TRANSPARENT);

                        // The card's first child is the view currently shown, and it is faded out.
                        animateInAndOut(cardView, v, cardView.getChildAt(0));

                        // The adapter state flips only when a new view was actually animated in.
                        mLockscreenAdapter.setIsBigContentViewAt(id);

                    }
                }

                else {

                    // Expanded: returns to contentView. If that is null the card stays expanded.
                    StatusBarNotification sbn = mLockscreenAdapter.getNotificationAt(id);

                    if (sbn.getNotification().contentView != null) {

                        final View v = sbn.getNotification().contentView.apply(mContext, null);

                        changeFontColor((ViewGroup)v);

                        if (v.getBackground() != null) v.setBackgroundColor(Color.TRANSPARENT);

                        animateInAndOut(cardView, v, cardView.getChildAt(0));

                        mLockscreenAdapter.removeBigContentViewFromPosition(id);

                    }
                }
            }

            return true;
        }

        /**
         * Runs regardless of mIsAnimating; with no stored widget id for the package it only defers
         * to the default handler, which returns false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            mLockscreenAdapter = ((LockscreenAdapter) mRecyclerView.getAdapter());

            int id = mRecyclerView.getChildPosition(mView);

            StatusBarNotification sbn = mLockscreenAdapter.getNotificationAt(id);

            if (mWidgetPreferenceAccessor.getInt("widget" + sbn.getPackageName()) != PreferenceAccessor.VALUE_NOT_FOUND) {

                Intent intent = new Intent(mContext, PopWidgetsActivity.class);

                intent.putExtra("packageName", sbn.getPackageName());

                mContext.startActivity(intent);

            }

            return super.onDoubleTap(e);
        }

    }

}
