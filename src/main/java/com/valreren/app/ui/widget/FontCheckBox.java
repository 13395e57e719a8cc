/*
 * Check box whose button tint is the single theme colour string that ColorFaker returns when the
 * view is created.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.valreren.app.helper.ColorFaker;

/**
 * Check box ticked in the theme colour.
 */
public class FontCheckBox extends AppCompatCheckBox {

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Color.parseColor throws IllegalArgumentException if the theme colour string is not a
        // colour it can parse.
        setButtonTintList(ColorStateList.valueOf(Color.parseColor(ColorFaker.get_theme_ui_color())));
    }
}
