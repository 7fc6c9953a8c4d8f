/*
 * Shows a hand image sliding along a straight path as a gesture hint. The Builder collects start
 * and end offsets, a duration and a repeat flag. setTargetLayout creates the hand ImageView and
 * adds it, hidden, to the given layout, and build wraps a TranslateAnimation around it. start
 * makes the hand visible and runs the animation, and the hand is hidden again when the animation
 * ends. setTargetLayout must be called before build, otherwise the target is null and start or
 * stop throws NullPointerException.
 */
package com.lorlevex.widget.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lorlevex.widget.R;

public class GestureAnimation {

    private View mTarget;
    private Animation mAnimation;

    private GestureAnimation(Animation animation, View target) {
        this.mAnimation = animation;
        this.mTarget = target;
        this.mAnimation.setInterpolator(new AccelerateInterpolator());
        this.mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without repeat, the hand disappears after a single pass.
                mTarget.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void start() {
        mTarget.setVisibility(View.VISIBLE);
        mTarget.startAnimation(mAnimation);
    }

    /**
     * Hides the hand at once and detaches the animation from the view, so a later start begins
     * from the first frame.
     */
    public void stop() {
        mTarget.setVisibility(View.GONE);
        mAnimation.cancel();
        mTarget.clearAnimation();
    }

    public static class Builder {
        /**
         * Unset fields stay 0, so an axis that is never set does not move and an unset duration
         * ends at once.
         */
        private float mStartX;
        private float mStartY;
        private float mEndX;
        private float mEndY;
        private long mDuration;
        private boolean mRepeatInfinite;
        private Context mContext;
        private ImageView mView;

        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * Values go to TranslateAnimation as absolute pixel offsets from the view's laid-out
         * position. For example, movementX(0, 200) slides the hand 200 px to the right.
         */
        public Builder movementX(float fromX, float toX) {
            this.mStartX = fromX;
            this.mEndX = toX;
            return this;
        }
        public Builder movementY(float fromY, float toY) {
            this.mStartY = fromY;
            this.mEndY = toY;
            return this;
        }

        /**
         * Every call adds a new ImageView to the layout. Calling it twice leaves the first image
         * in the layout while the builder only animates the second.
         */
        public Builder setTargetLayout(ViewGroup layout) {
            mView = new ImageView(mContext);
            mView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hand));
            layout.addView(mView);
            mView.setVisibility(View.GONE);
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public Builder setRepeatInfinite(boolean repeatInfinite) {
            mRepeatInfinite = repeatInfinite;
            return this;
        }

        public GestureAnimation build() {
            Animation animation = new TranslateAnimation(mStartX, mEndX, mStartY, mEndY);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(mDuration);
            // The constructor sets its own listener, so the repeat listener is set after it and
            // takes over hiding the image at the end.
            GestureAnimation gestureAnimation = new GestureAnimation(animation, mView);
            // With infinite repeat, onAnimationEnd fires only when the animation is cancelled or
            // cleared.
            if(mRepeatInfinite) {
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.RESTART);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // At each restart the hand jumps back to its start position fully
                        // transparent, then fades back in over 500 ms.
                        mView.setAlpha(0f);
                        mView.animate().alpha(1.0f).setDuration(500).start();
                    }
                });
            }
            return gestureAnimation;
        }
    }
}
