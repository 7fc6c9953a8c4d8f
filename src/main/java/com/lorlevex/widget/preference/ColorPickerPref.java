/*
 * Preference that stores a color as an int and shows it as a small bordered swatch in the
 * preference row. Clicking the row opens a PickerDialog bound to this preference. When the dialog
 * applies a color, it writes the shared preference value and calls setColorView, which redraws the
 * swatch from the persisted int. onBindView creates the swatch view, so setColorView depends on a
 * bind having happened first.
 */
package com.lorlevex.widget.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.Preference;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorPickerPref extends Preference implements Preference.OnPreferenceClickListener {
    private ImageView mImageView;

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (defaultValue != null) {
            // A non-null default is written to storage so later getPersistedInt reads find it.
            this.persistInt((Integer) defaultValue);
        }
        super.onSetInitialValue(restoreValue, defaultValue);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The default color attribute falls back to blue when the attribute has no value.
        return a.getColor(index, Color.BLUE);
    }

    public ColorPickerPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(true);

        // Because the preference registers itself as the click listener, the preference passed to
        // onPreferenceClick is this same object.
        setOnPreferenceClickListener(this);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        PickerDialog pickerDialog = new PickerDialog(getContext(), preference, this);
        pickerDialog.show();
        return true;
    }

    @Override
    protected void onBindView(@NonNull View view) {
        super.onBindView(view);

        // A fresh ImageView on every bind replaces the one that setColorView draws into.
        mImageView = new ImageView(getContext());
        LinearLayout widgetFrameView = ((LinearLayout) view.findViewById(android.R.id.widget_frame));

        // set widget as visible
        // remove previous views (if any)
        // add image view to widget
        // set min width to 0
        // set color of bitmap
        if (widgetFrameView == null) {
            return;
        }
        widgetFrameView.setVisibility(View.VISIBLE);
        // Clearing earlier children stops repeated binds from stacking several swatches in the
        // frame.
        int count = widgetFrameView.getChildCount();
        if (count > 0) {
            widgetFrameView.removeViews(0, count);
        }
        widgetFrameView.addView(mImageView);
        widgetFrameView.setMinimumWidth(0);
        // With nothing stored, the swatch shows white.
        mImageView.setImageBitmap(generateColorBitmap(getPersistedInt(Color.WHITE)));
    }

    /**
     * Builds a square swatch 31 dp wide, so density 2 gives 62 pixels. The loop visits only cells
     * with j >= i and mirrors each color to (j, i). This covers every pixel because the bitmap is
     * square and the border test is symmetric. Pixels with either coordinate at 0, 1, w - 2 or w -
     * 1 form a 2-pixel gray frame, so for w = 62 the chosen color fills 2 through 59.
     */
    public Bitmap generateColorBitmap(int bmpcolor) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (31 * density);

        //create bitmap
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int w = bm.getWidth();
        int h = bm.getHeight();
        for (int i = 0; i < w; i++) {
            for (int j = i; j < h; j++) {
                int color;
                if (!(i > 1 && j > 1 && i < w - 2 && j < h - 2)) {
                    // draw border
                    color = Color.GRAY;
                } else {
                    color = bmpcolor;
                }
                bm.setPixel(i, j, color);
                if (i != j) {
                    bm.setPixel(j, i, color);
                }
            }
        }
        return bm;
    }

    // Sets the color view with the persisted int
    public void setColorView() {
        // mImageView is null until onBindView has run, so calling this earlier throws
        // NullPointerException.
        mImageView.setImageBitmap(generateColorBitmap(getPersistedInt(Color.WHITE)));
    }

    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }
}
