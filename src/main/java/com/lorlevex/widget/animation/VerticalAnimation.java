package com.lorlevex.widget.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lorlevex.widget.R;

/**
 * Wraps one XML animation chosen by Direction and forwards its end to an optional listener.
 */
public class VerticalAnimation {

    private View mView;
    private Context mContext;
    private Animation mAnimation;
    private Direction mDirection;

    private OnAnimationEndListener mListener;

    public enum Direction { DOWN_FROM_TOP, UP_TO_TOP, UP_FROM_BOTTOM, DOWN_TO_BOTTOM }

    /**
     * Vertical animation wrapper
     *
     * @param context current context
     * @param dir direction of the animation
     */
    public VerticalAnimation(Context context, Direction dir) {
        this.mAnimation = AnimationUtils.loadAnimation(context, getIdFromDirection(dir));
        this.mContext = context;
        this.mDirection = dir;
        this.initListener();
    }

    public void attachToView(View view) {
        this.mView = view;
    }

    /**
     * Return animation according to direction
     *
     * @return anim.xml id
     */
    private static int getIdFromDirection(Direction dir) {
        // The 0 default is never returned for a real enum value; a null dir throws
        // NullPointerException in the switch.
        int res = 0;
        switch (dir) {
            case DOWN_FROM_TOP:
                res = R.anim.down_from_top;
                break;
            case UP_TO_TOP:
                res = R.anim.up_to_top;
                break;
            case UP_FROM_BOTTOM:
                res = R.anim.up_from_bottom;
                break;
            case DOWN_TO_BOTTOM:
                res = R.anim.down_to_bottom;
                break;
        }
        return res;
    }

    /**
     * Change the direction of the animation, current Animation will be lost.
     *
     * @param dir new direction
     */
    public void setDirection(Direction dir) {
        this.mDirection = dir;
        // The freshly loaded animation has its XML duration, so a value set earlier through
        // setDuration has to be set again.
        this.mAnimation = AnimationUtils.loadAnimation(mContext, getIdFromDirection(dir));
        if(mView != null) {
            this.attachToView(mView);
        }
        // The new Animation has no listener yet, so without this the end callback would stop
        // firing.
        this.initListener();
    }

    /**
     * Get current animation direction
     *
     * @return current direction
     */
    public Direction getDirection() {
        return this.mDirection;
    }

    /**
     * Start animation
     */
    public void start() {
        if(mView == null) {
            // With no view attached, this only marks the animation as started and nothing moves on
            // screen.
            mAnimation.start();
        } else {
            mView.startAnimation(mAnimation);
        }
    }

    /**
     * Change duration of animation
     *
     * @param duration
     */
    public void setDuration(long duration) {
        mAnimation.setDuration(duration);
    }

    /**
     * Enable an action after animation ended
     *
     * @param listener
     */
    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.mListener = listener;
    }

    /**
     * Init listener, necessary for calling onAnimationEndListener
     */
    private void initListener() {
        this.mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mListener is read when the animation ends, so it may be set or replaced at any
                // time before then, including after setDirection.
                if(mListener != null) {
                    mListener.OnAnimationEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface OnAnimationEndListener {
        void OnAnimationEnd();
    }
}
