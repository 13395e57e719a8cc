/*
 * A platform ProgressBar that takes its tint from ThemeColors. applyStyle and setThemeColors do
 * the same thing: both tint the indeterminate and the progress drawables with the theme's primary
 * colour.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import app.common.ThemeColors;

/**
 * Progress bar tinted with the theme's primary colour.
 */
public class ProgressBar extends android.widget.ProgressBar {

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyStyle(ThemeColors themeColors) {
        // A single-colour list gives the same tint in every view state.
        ColorStateList tint = ColorStateList.valueOf(themeColors.getPrimaryColor());
        setIndeterminateTintList(tint);
        setProgressTintList(tint);
    }

    public void setThemeColors(ThemeColors themeColors) {
        applyStyle(themeColors);
    }
}
