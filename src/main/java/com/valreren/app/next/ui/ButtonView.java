/*
 * Button that keeps its default look until applyStyle is called, which then gives it an 8dp
 * rounded background in the theme's primary color under a gray ripple, the theme's text color and
 * text that is not forced to capitals.
 */
package com.valreren.app.next.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.common.AppUtils;
import app.common.ThemeColors;

public class ButtonView extends AppCompatButton {

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void applyStyle(ThemeColors themeColors) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(AppUtils.dpToPx(getContext(), 8));

        setAllCaps(false);

        shape.setColor(themeColors.getPrimaryColor());
        setBackground(AppUtils.createRippleDrawable(Color.GRAY, shape, null));
        setTextColor(themeColors.getTextColor());
    }
}
