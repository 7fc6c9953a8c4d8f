/*
 * Limits a RelativeLayout's width to its android:maxWidth attribute whenever the display is wider
 * than that limit, and otherwise lets it match its parent. The rule is applied at each measure
 * pass and again on every orientation sensor reading while the view is attached, comparing the
 * limit with the display width from Utils.getDisplayDimensions.
 */
package com.lorlevex.widget.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlevex.widget.R;
import com.lorlevex.widget.helpers.Utils;

public class MaxWidthRelativeLayout extends RelativeLayout {

    /**
     * Integer.MAX_VALUE means no limit: it is never below the display width, so the layout matches
     * its parent.
     */
    private int mMaxWidth = Integer.MAX_VALUE;
    private OrientationEventListener mOrientationEventListener;

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrArray = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.MaxWidthRelativeLayout
        );
        mMaxWidth = attrArray.getDimensionPixelSize(
                R.styleable.MaxWidthRelativeLayout_android_maxWidth,
                Integer.MAX_VALUE);

        attrArray.recycle();

        // Readings arrive as the device moves, not only on rotation; unlike onMeasure, this path
        // sets the params even when the width is unchanged.
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                float displayWidth = Utils.getDisplayDimensions(getContext()).x;

                ViewGroup.LayoutParams params = getLayoutParams();
                if (mMaxWidth < displayWidth) {
                    params.width = mMaxWidth;
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                setLayoutParams(params);
            }
        };
    }

    /**
     * The listener runs only while the view is on screen, from attach to detach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mOrientationEventListener.enable();
    }

    /**
     * The sensor listener holds this view, so it is released when the view leaves the screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        mOrientationEventListener.disable();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The new width applies to the next pass, since super has already measured with the old
        // params.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float displayWidth = Utils.getDisplayDimensions(getContext()).x;

        ViewGroup.LayoutParams params = getLayoutParams();
        int width = params.width;
        // E.g. a maxWidth of 600 px on a 1080 px display gives width 600; on a 480 px display it
        // gives MATCH_PARENT.
        if (mMaxWidth < displayWidth) {
            params.width = mMaxWidth;
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // Setting the params measures again, so only a change is set, or layout would never end.
        if (params.width != width) {
            setLayoutParams(params);
        }
    }
}
