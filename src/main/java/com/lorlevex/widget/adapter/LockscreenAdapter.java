package com.lorlevex.widget.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.lorlevex.widget.R;
import com.lorlevex.widget.helpers.NotificationComparator;
import com.lorlevex.widget.observer.TouchObserverHolder;
import com.lorlevex.widget.preference.PreferenceAccessor;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows each notification's RemoteViews inside a card. Swipe handling comes from the touch
 * listener in TouchObserverHolder, set on every row.
 */
public class LockscreenAdapter extends RecyclerView.Adapter<LockscreenAdapter.ViewHolder> {

    private PreferenceAccessor mPreferenceAccessor;
    private ArrayList<StatusBarNotification> mStatusBarNotifications;
    private TouchObserverHolder mObserverHolder;
    //Integers contain positions at which inflation should be done with BigContentView if available
    private ArrayList<Integer> mBigContentViewPositions;

    /**
     * Constructor for {@link LockscreenAdapter}
     * Pass {@link TouchObserverHolder} instance in order to implement swipe without using ItemTouchHelper
     *
     * Creates an empty ArrayList
     *
     * @param observerHolder that contains a {@link com.lorlevex.widget.observer.TouchObserver} subclass
     *                       which implements {@link android.view.View.OnTouchListener} necessary for
     *                       swipe detection.
     */
    public LockscreenAdapter(TouchObserverHolder observerHolder) {
        mStatusBarNotifications = new ArrayList<>();
        mBigContentViewPositions = new ArrayList<>();
        this.mObserverHolder = observerHolder;
        this.mPreferenceAccessor = new PreferenceAccessor(observerHolder.getContext());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the accessor built in the constructor with one for the list's own context.
        this.mPreferenceAccessor = new PreferenceAccessor(parent.getContext());
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lockscreen_notification_row, parent, false);
        v.setOnTouchListener(mObserverHolder.getListener());
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // A recycled card still holds the view applied for its previous position, so it is emptied
        // before the new one is added.
        if(viewHolder.cardView.getChildCount() != 0) {
            viewHolder.cardView.removeAllViews();
        }
        RemoteViews view;
        //if BigContentView is applied to this LockscreenAdapter and position i was marked as
        //has a bigContentView by LockscreenActivity, get BigContentView (if existing)
        //otherwise get regular ContentView
        if(mBigContentViewPositions.contains(i)) {
            view = mStatusBarNotifications.get(i).getNotification().bigContentView;
            if(view == null) {
                view = mStatusBarNotifications.get(i).getNotification().contentView;
            }
        } else {
            view = mStatusBarNotifications.get(i).getNotification().contentView;
        }
        //Some Views might also return null, also delete them and the corresponding StatusBarNotification
        if(view == null) {
            // A zero height hides the row. The notification is also dropped from the list, so
            // every later position moves down by one.
            ViewGroup.LayoutParams params = viewHolder.cardView.getLayoutParams();
            params.height = 0;
            viewHolder.cardView.setLayoutParams(params);
            mStatusBarNotifications.remove(i);
        } else {
            View parent = view.apply(viewHolder.cardView.getContext(), null);
            if(parent.getBackground() != null) {
                // The card's background color shows through.
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
            changeFontColor((ViewGroup) parent);
            viewHolder.cardView.addView(parent);
            ViewGroup.LayoutParams params = viewHolder.cardView.getLayoutParams();
            // A measure spec of 0 is UNSPECIFIED with no size, so the measured height is the
            // view's natural height, which the card then takes.
            parent.measure(0, 0);
            params.height = parent.getMeasuredHeight();
            viewHolder.cardView.setLayoutParams(params);
            //swipes can alter these values, reset them to default
            viewHolder.itemView.setAlpha(1f);
            viewHolder.itemView.setTranslationX(0f);
            viewHolder.itemView.setRotationY(0f);
        }
    }

    /**
     * Updates the internal data set with new one. Calls notifyDataSetChange when all notifications
     * have been updated and prepared.
     * Removes not clearable notifications if mPreferenceAccessor.getBoolean returns false, and keeps
     * only the latest notification of the same notification space.
     *
     * @param statusBarNotifications Data set containing new notifications.
     * @param handler is needed as calling notifyDataSetChanged outside of UI thread causes an exception
     */
    public void updateDataSet(final ArrayList<StatusBarNotification> statusBarNotifications, Handler handler) {
        // The list passed in is edited in place, so the caller's list shrinks and is re-sorted as
        // well. It replaces the shown list only on the handler's thread, so rows are never bound
        // from a list that is still changing.
        boolean retry    = false;
        // Non-clearable notifications are kept unless this preference is explicitly false.
        boolean showNotDismissible = mPreferenceAccessor.getBoolean("show_not_clearable_notifications", true);
        //Look up for same notifications and not clearable notifications
        outerLoop:
        for(int i = 0; i < statusBarNotifications.size(); i++) {

            if(i < 0) {
                i = 0;
            }

            StatusBarNotification notification1 = statusBarNotifications.get(i);

            // A notification without a content view has no row to show, so it is dropped here
            // rather than while its row is bound.
            if((!notification1.isClearable() && !showNotDismissible) || notification1.getNotification().contentView == null) {
                // Stepping i back means the element that shifts into position i is checked next.
                statusBarNotifications.remove(i);
                i--;
                continue outerLoop;
            }

            for(int j = i+1; j < statusBarNotifications.size(); j++) {
                StatusBarNotification notification2 = statusBarNotifications.get(j);
                if(NotificationComparator.isSameNotificationSpace(notification1, notification2)) {
                    // Of two notifications in the same space, one is removed: j when isFirstLatest
                    // says notification1 is the latest, otherwise i.
                    int index = NotificationComparator.isFirstLatest(notification1, notification2) ? j : i;
                    statusBarNotifications.remove(index);
                    retry = true;
                    // notification1 has left the list, so it must not be compared any further.
                    if (index == i) {
                        break;
                    }
                }
            }
            // After any removal, position i is scanned again against the shorter list, so pairs
            // skipped when elements shifted are still found.
            if(retry) {
                i--;
                retry = false;
            }
        }
        //Sort notifications
        Collections.sort(statusBarNotifications, new NotificationComparator());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mStatusBarNotifications = statusBarNotifications;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Get the {@link StatusBarNotification} at the given position
     *
     * @param position
     * @return
     */
    public StatusBarNotification getNotificationAt(int position) {
        return mStatusBarNotifications.get(position);
    }

    /**
     * Removes notification from list if all positions up to index are available in list
     *
     * @param index of notification
     * @return true, if notification has been removed from list, otherwise false
     */
    public boolean removeNotificationAt(int index) {
        // Returns false when index is at or past the end. With size 3, index 2 is removed and
        // index 3 returns false.
        if(mStatusBarNotifications.size() < index+1) {
            return false;
        } else {
            // Flags follow their notifications: the removed one's flag goes and later ones move
            // down by one.
            mStatusBarNotifications.remove(index);
            removeBigContentViewFromPosition(index);
            for(int i = 0; i < mBigContentViewPositions.size(); i++) {
                if(mBigContentViewPositions.get(i) > index) {
                    mBigContentViewPositions.set(i, mBigContentViewPositions.get(i) - 1);
                }
            }
            return true;
        }
    }

    /**
     * Stores position as BigContentView attached
     *
     * @param position
     */
    public void setIsBigContentViewAt(int position) {
        // Duplicates are not prevented; the same position can be stored more than once.
        mBigContentViewPositions.add(position);
    }

    /**
     * Checks whether position has BigContentView to be inflated
     *
     * @param position
     * @return true if position has BigContentView, otherwise false.
     */
    public boolean hasBigContentViewAttached(int position) {
        return mBigContentViewPositions.contains(position);
    }

    /**
     * Removes BigContentView flag from position
     *
     * @param position
     */
    public void removeBigContentViewFromPosition(int position) {
        for(int i = 0; i < mBigContentViewPositions.size(); i++) {
            // The Integer is unboxed, so values are compared, and remove(int) then removes by list
            // index, not by value. Stepping i back checks the element that shifts into slot i.
            if(mBigContentViewPositions.get(i) == position) {
                mBigContentViewPositions.remove(i--);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mStatusBarNotifications.size();
    }

    /**
     * Changes font color of every textView to preference
     *
     * @param layout
     */
    private void changeFontColor(ViewGroup layout) {
        for(int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if(view instanceof ViewGroup) {
                changeFontColor((ViewGroup) view);
            } else if(view instanceof TextView) {
                ((TextView) view).setTextColor(mPreferenceAccessor.getInt("color_lockscreen_font"));
            }
        }
    }

    /**
     * Cache view holder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;

        public ViewHolder(View v) {
            super(v);
            cardView  = (CardView) v.findViewById(R.id.lockscreen_notification_card);
            PreferenceAccessor preferenceAccessor = new PreferenceAccessor(v.getContext());
            // The color is read once per holder, so a changed preference only affects holders
            // created afterwards.
            this.cardView.setCardBackgroundColor(preferenceAccessor.getInt("color_card_background"));
        }
    }

}
