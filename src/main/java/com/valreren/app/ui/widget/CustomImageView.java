package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

/**
 * Image tinted with the colour of its colorFilter attribute: a literal "#RRGGBB" or a colour role
 * known to ColorFaker.getColorByString.
 */
public class CustomImageView extends AppCompatImageView {

    private String color;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readColor(attrs);
        applyColor();
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readColor(attrs);
        applyColor();
    }

    private void readColor(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        String value = a.getString(R.styleable.CustomImageView_colorFilter);
        a.recycle();
        if (value != null) {
            color = ColorFaker.getColorByString(value);
        }
    }

    /**
     * Tints the image again with the colorFilter colour (e.g. after another colour was applied).
     */
    public void applyColor() {
        if (color != null) {
            Tools.applyColor(this, Color.parseColor(color));
        }
    }
}
