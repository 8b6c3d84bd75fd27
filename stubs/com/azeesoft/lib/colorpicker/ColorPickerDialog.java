/*
 * Stand-in for the colour picker dialog of the com.azeesoft.lib.colorpicker library, which no
 * registry serves. Only the members the app calls.
 */
package com.azeesoft.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Picks a colour by hue, saturation and value on three sliders, with a swatch showing the
 * result. "Pick" hands the colour and its hex value ("#AARRGGBB") to the listener and closes.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorPickedListener {
        void onColorPicked(int color, String hexVal);
    }

    private final SeekBar hue;
    private final SeekBar saturation;
    private final SeekBar value;
    private final TextView swatch;
    private OnColorPickedListener listener;

    private ColorPickerDialog(Context context) {
        super(context);
        setTitle("Pick a colour");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        swatch = new TextView(context);
        swatch.setMinHeight(padding * 3);
        layout.addView(swatch);
        hue = addSlider(layout, 360);
        saturation = addSlider(layout, 100);
        value = addSlider(layout, 100);
        saturation.setProgress(100);
        value.setProgress(100);

        Button pick = new Button(context);
        pick.setText("Pick");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int color = getColor();
                if (listener != null) {
                    listener.onColorPicked(color, String.format(Locale.US, "#%08X", color));
                }
                dismiss();
            }
        });
        layout.addView(pick);
        setContentView(layout);
        showColor();
    }

    public static ColorPickerDialog createColorPickerDialog(Context context) {
        return new ColorPickerDialog(context);
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    private SeekBar addSlider(LinearLayout layout, int max) {
        SeekBar slider = new SeekBar(getContext());
        slider.setMax(max);
        slider.setOnSeekBarChangeListener(this);
        layout.addView(slider);
        return slider;
    }

    private int getColor() {
        return Color.HSVToColor(new float[]{hue.getProgress(), saturation.getProgress() / 100f,
                value.getProgress() / 100f});
    }

    private void showColor() {
        int color = getColor();
        swatch.setBackgroundColor(color);
        swatch.setText(String.format(Locale.US, "#%08X", color));
        swatch.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showColor();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
