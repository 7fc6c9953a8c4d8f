/*
 * Modal editor for one color preference: four 0 to 255 sliders for red, green, blue and alpha,
 * with a live swatch preview. The constructor loads the stored color into mValue. onCreate mirrors
 * that color onto the sliders before attaching listeners. Each slider change rebuilds mValue from
 * all four sliders and redraws the preview. Apply writes mValue under the preference's key, asks
 * the owning ColorPickerPref to redraw its swatch and closes the dialog. Closing without Apply
 * leaves the stored color unchanged.
 */
package com.lorlevex.widget.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorlevex.widget.R;

/**
 * Dialog for picking colors.
 *
 */
public class PickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private SeekBar mRedSeekBar;
    private SeekBar mGreenSeekBar;
    private SeekBar mBlueSeekBar;
    private SeekBar mAlphaSeekBar;
    private ImageView mPreviewImageView;

    /**
     * Holds the color that Apply will save; because it starts as the stored color, pressing Apply
     * without touching a slider writes the same value back.
     */
    private int mValue = 0;

    private Preference mPreference;
    private ColorPickerPref mColorPickerPref;

    public PickerDialog(Context context, Preference preference, ColorPickerPref colorPickerPref) {
        super(context);
        this.mPreference = preference;
        this.mColorPickerPref = colorPickerPref;
        // A missing key reads as black here, while ColorPickerPref's swatch falls back to white.
        mValue = mPreference.getSharedPreferences().getInt(mPreference.getKey(), Color.BLACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colordialog);

        mRedSeekBar = (SeekBar) findViewById(R.id.seekBar_red);
        mGreenSeekBar = (SeekBar) findViewById(R.id.seekBar_green);
        mBlueSeekBar = (SeekBar) findViewById(R.id.seekBar_blue);
        mAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar_alpha);
        mPreviewImageView = (ImageView) findViewById(R.id.color_picker_preview);
        Button applyButton = (Button) findViewById(R.id.button_apply_colodialog);

        // Reads the same stored value as the constructor, so the sliders and the preview start
        // from the color mValue already holds.
        int color = mPreference.getSharedPreferences().getInt(mPreference.getKey(), Color.BLACK);

        mPreviewImageView.setImageBitmap(generateColorBitmap(color));

        // 255 matches the 8-bit range of each channel that Color packs into an int.
        mRedSeekBar.setMax(255);
        mGreenSeekBar.setMax(255);
        mBlueSeekBar.setMax(255);
        mAlphaSeekBar.setMax(255);

        // set progress of seekbars
        mAlphaSeekBar.setProgress(Color.alpha(color));
        mGreenSeekBar.setProgress(Color.green(color));
        mRedSeekBar.setProgress(Color.red(color));
        mBlueSeekBar.setProgress(Color.blue(color));

        // assign specified OnSeekBarChangeListener
        mRedSeekBar.setOnSeekBarChangeListener(this);
        mGreenSeekBar.setOnSeekBarChangeListener(this);
        mBlueSeekBar.setOnSeekBarChangeListener(this);
        mAlphaSeekBar.setOnSeekBarChangeListener(this);

        // Save color on preference
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The value is stored before setColorView reads the persisted int, so the swatch
                // redraws with the new color.
                mPreference.getSharedPreferences().edit().putInt(mPreference.getKey(), mValue).commit();
                mColorPickerPref.setColorView();
                dismiss();
            }
        });
    }

    // Method to generate the color preview bitmap
    public Bitmap generateColorBitmap(int bmpcolor) {
        // get actual screen density (0.75, 1, 1.5, 2, 3, 4)
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (31 * density); // 31dp

        //create bitmap
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int w = bm.getWidth();
        int h = bm.getHeight();
        // Same drawing as ColorPickerPref.generateColorBitmap: a 31 dp square with a 2-pixel gray
        // frame, filled by mirroring the j >= i triangle onto the other half.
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

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // All four sliders are read instead of using progress, because each change needs every
        // channel; alpha 255, red 255, green 0 and blue 0 give 0xFFFF0000, opaque red.
        int red = mRedSeekBar.getProgress();
        int green = mGreenSeekBar.getProgress();
        int blue = mBlueSeekBar.getProgress();
        int alpha = mAlphaSeekBar.getProgress();


        mValue = Color.argb(alpha, red, green, blue);
        // A new preview bitmap is allocated on every slider step.
        mPreviewImageView.setImageBitmap(generateColorBitmap(mValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
