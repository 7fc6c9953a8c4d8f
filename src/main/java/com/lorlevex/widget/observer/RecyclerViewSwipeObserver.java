/*
 * Gives lock screen RecyclerView items horizontal swipe-to-dismiss. Touch events for one item pass
 * through down, move, up and cancel. Once the motion exceeds the touch slop, the item follows the
 * finger. A leftward drag fades the item, while a rightward drag also slides, rotates and fades
 * every other visible item. On release, a drag past a quarter of the item's width that the
 * listener accepts animates the item off and removes its notification from LockscreenAdapter;
 * anything else springs back. mItemPressed, mSwiping and mDownX carry state between events.
 */
package com.lorlevex.widget.observer;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorlevex.widget.adapter.LockscreenAdapter;

public class RecyclerViewSwipeObserver implements TouchObserver {

    /**
     * Time in ms for travelling a full item width; each release animation uses the share of the
     * width it still has to cover.
     */
    private static final float SWIPE_DURATION = 200f;

    /**
     * mSwiping is set once the slop is crossed and cleared when the release animation ends.
     * mItemPressed spans from ACTION_DOWN to UP or CANCEL.
     */
    private boolean mSwiping = false;
    private boolean mItemPressed = false;

    /**
     * Item-local x at ACTION_DOWN; later x values add the view's translation so they stay
     * comparable with it.
     */
    private float mDownX;

    public interface OnItemSwipeListener {

        /**
         * OnStartSwiping is called on each ACTION_DOWN, before the second-pointer check.
         * OnEndSwiping is called on cancel, on an up that never became a swipe, or when the
         * release animation ends.
         */
        void OnStartSwiping();
        void OnEndSwiping();

        /**
         * Chamado quando o swipe esta em movimento, e o evento MotionEvent.ACTION_UP eh consumido
         * pela implementacao OnTouchEventDelivered().
         *
         * @param statusBarNotification
         * @param rightSwipe
         *
         * @return a verdadeiro ou falso, para confirmar o swipe do item (e respectiva remocao)
         */
        boolean OnItemSwiped(final StatusBarNotification statusBarNotification, boolean rightSwipe);

        /**
         * Chamado dps do view ser removida
         * pela implementacao OnTouchEventDelivered().
         *
         * @param statusBarNotification
         * @param rightSwipe
         *
         */
        void OnItemRemoved(final StatusBarNotification statusBarNotification, boolean rightSwipe);

    }

    private OnItemSwipeListener mListener;

    private RecyclerView mRecyclerView;

    // O limitador de quanto espaco esta em percurso para determinar se a swipe
    // esta sendo engatilhada ou nao.
    private int mSwipeSlop = -1;

    public RecyclerViewSwipeObserver(RecyclerView recyclerView) {

        this.mRecyclerView = recyclerView;
    }

    /**
     * May be null; each listener call is guarded.
     */
    public void setOnItemSwipeListener(OnItemSwipeListener listener) {

        this.mListener = listener;
    }

    @Override
    public boolean OnTouchEventDelivered(final View v, MotionEvent event) {

        // Read on the first event, when the RecyclerView's context is available; the value is
        // scaled for screen density.
        if (mSwipeSlop < 0) {

            mSwipeSlop = ViewConfiguration.get(mRecyclerView.getContext()).getScaledTouchSlop();
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                if (mListener != null) mListener.OnStartSwiping();

                // A second ACTION_DOWN while an item is pressed is rejected with false, after
                // OnStartSwiping has already been called.
                if (mItemPressed) {

                    // Multi-item swipes vetadas
                    return false;
                }

                mItemPressed = true;
                mDownX = event.getX();

                break;

            case MotionEvent.ACTION_CANCEL:

                // Nada como reverter...
                v.setAlpha(1);
                v.setTranslationX(0);

                // A right swipe also moved the other items, so they are restored too.
                for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                    View view = mRecyclerView.getChildAt(i);

                    if (!view.equals(v)) {

                        view.setAlpha(1);
                        view.setTranslationX(0);
                        view.setRotationY(0);
                    }
                }

                mSwiping = false;
                mItemPressed = false;

                if (mListener != null) mListener.OnEndSwiping();

                break;

            case MotionEvent.ACTION_UP: {

                // Position, adapter and notification are captured before animating, so the end
                // action removes the item that was released even if views change meanwhile.
                final int position = mRecyclerView.getChildPosition(v);

                final LockscreenAdapter adapter = ((LockscreenAdapter) mRecyclerView.getAdapter());

                final StatusBarNotification sbn = adapter.getNotificationAt(position);

                if (mSwiping) {

                    // Event x is relative to the translated view, so adding the translation gives
                    // a position in the unmoved frame, comparable to mDownX.
                    float x = event.getX() + v.getTranslationX();
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);

                    // A deltaX of exactly 0 counts as a right swipe.
                    final boolean rightSwipe = !(deltaX < 0);

                    boolean removeItem = true;

                    // The listener is consulted only past the quarter threshold; below it
                    // removeItem stays true, but the threshold test that follows fails anyway.
                    // v.getWidth() / 4 uses integer division.
                    if (mListener != null && deltaXAbs > v.getWidth() / 4) {

                        removeItem = mListener.OnItemSwiped(sbn, rightSwipe);
                    }

                    float finalAlpha;
                    float endX;
                    long duration;

                    if (deltaXAbs > v.getWidth() / 4 && removeItem) {

                        // cruza um quarto do campo, remove a item sem apreciacoes.
                        finalAlpha = 0f;
                        endX = deltaX < 0? -v.getWidth() : v.getWidth();

                        // Example: width 400 and deltaX 250 give 250 > 100, fraction 0.625,
                        // duration (1 - 0.625) * 200 = 75 ms, endX 400.
                        float finalFraction = deltaXAbs / v.getWidth();

                        duration = (int) ((1 - finalFraction) * SWIPE_DURATION);

                        removeItem = true;

                    }

                    else {

                        // nao cruza um quarto do campo, restaure a posicao da item.
                        finalAlpha = 1f;
                        endX = 0f;

                        // Example: width 400 and deltaX 60 give fraction 0.85 and duration 0.15 *
                        // 200 = 30 ms, so a short drag snaps back quickly.
                        float finalFraction = 1 - deltaXAbs / v.getWidth();

                        duration = (int) ((1 - finalFraction) * SWIPE_DURATION);

                        removeItem = false;

                    }

                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                        View view = mRecyclerView.getChildAt(i);

                        if (!view.equals(v)) {

                            // Only a right-swipe removal sends the other items out, shifted by
                            // -1.5 * endX, for example -600 px at width 400. Every other case
                            // restores them.
                            if (removeItem && rightSwipe) {

                                view.animate().setDuration(duration).rotationY(90f).alpha(0f).translationX(-1.5f * endX);

                            }

                            else {

                                view.animate().setDuration(duration).rotationY(0).alpha(1f).translationX(0);
                            }
                        }
                    }

                    // The list is disabled until the end action runs and re-enables it.
                    mRecyclerView.setEnabled(false);

                    final boolean finalRemoveItem = removeItem;

                    v.animate().setDuration(duration).alpha(finalAlpha).translationX(endX).withEndAction(new Runnable() {

                        @Override
                        public void run() {

                            if (finalRemoveItem) {

                                // The adapter entry is removed before OnItemRemoved and before
                                // RecyclerView is told with notifyItemRemoved.
                                adapter.removeNotificationAt(position);

                                if (mListener != null) mListener.OnItemRemoved(sbn, rightSwipe);
                                adapter.notifyItemRemoved(position);

                            }

                            else {

                                v.setAlpha(1f);
                                v.setTranslationX(0f);
                            }

                            mSwiping = false;

                            mRecyclerView.setEnabled(true);

                            if (mListener != null) mListener.OnEndSwiping();

                        }

                    });
                }

                // A touch that never became a swipe ends here.
                else if (mListener != null) mListener.OnEndSwiping();

                // Cleared at once, so a new press is accepted even while the release animation
                // still runs; mSwiping is cleared only in the end action.
                mItemPressed = false;

                break;
            }

            case MotionEvent.ACTION_MOVE: {

                float x = event.getX() + v.getTranslationX();
                float deltaX = x - mDownX;

                boolean rightSwipe = !(deltaX < 0);

                float deltaXAbs = Math.abs(deltaX);

                if (!mSwiping) {

                    if (deltaXAbs > mSwipeSlop) {

                        mSwiping = true;
                        // Stops the RecyclerView and its ancestors from intercepting the rest of
                        // the gesture, for example as a vertical scroll.
                        mRecyclerView.requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (mSwiping) {

                    // Share of the item width not yet dragged. Example: width 400 and deltaX 100
                    // give 0.75, so the other items fade to 0.75, rotate 22.5 degrees and shift
                    // -150 px.
                    float finalFraction = 1 - deltaXAbs / v.getWidth();

                    if (rightSwipe) {

                        v.setTranslationX(x - mDownX);

                        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {

                            View view = mRecyclerView.getChildAt(i);

                            if (!view.equals(v)) {

                                view.setTranslationX(-1.5f * (x - mDownX));

                                view.setRotationY(90f * (1 - finalFraction));

                                view.setAlpha(finalFraction);
                            }
                        }
                    }

                    else {

                        // A left drag moves and fades only the touched item.
                        v.setTranslationX(x - mDownX);
                        v.setAlpha(finalFraction);

                    }
                }

                break;
            }

        }

        // Every event is consumed except the rejected second ACTION_DOWN.
        return true;
    }

    @Override
    public void OnRegistered(Context context) {

    }

    @Override
    public void OnUnregistered() {

    }
}
