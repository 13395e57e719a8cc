/*
 * LinearLayout that paints itself with a rounded background that has two states: a fill color
 * while idle and a shadow color while pressed. The idle color comes from ColorFaker.button_color
 * unless the XML sets buttonColor. Every constructor builds the background at once.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class CustomButtonView extends LinearLayout {

    public CustomButtonView(Context context, AttributeSet attrs, int defStyle, int defStyleDef) {
        super(context, attrs, defStyle, defStyleDef);
        applyBackground(attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBackground(attrs);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground(attrs);
    }

    public CustomButtonView(Context context) {
        super(context);
        applyBackground(null);
    }

    private void applyBackground(AttributeSet attrs) {
        // This default is used when attrs is null, as with the one-argument constructor, or when
        // buttonColor is absent.
        String color = ColorFaker.button_color();

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomButtonView);

            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.CustomButtonView_buttonColor) {
                    color = a.getString(attr);
                }
            }
            a.recycle();
        }

        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable gradientDrawableBg = new GradientDrawable();
        gradientDrawableBg.setCornerRadius(Tools.dpToPx(getContext(), 5));
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // malformed buttonColor makes construction fail.
        gradientDrawableBg.setColor(Color.parseColor(color));

        GradientDrawable gradientDrawableSelected = new GradientDrawable();
        gradientDrawableSelected.setCornerRadius(Tools.dpToPx(getContext(), 5));
        gradientDrawableSelected.setColor(Color.parseColor(ColorFaker.button_shadow_color()));
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state. The pressed entry must therefore be added first, or it would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawableSelected);
        drawable.addState(new int[]{}, gradientDrawableBg);
        setBackgroundDrawable(drawable);
    }
}
