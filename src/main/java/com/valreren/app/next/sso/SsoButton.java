/*
 * Builds a sign-in button from an inflated layout holding an icon, a title and a second text line.
 * The constructor gives the whole view a rounded white background with a 2dp border in the primary
 * color under a gray ripple, then colors the title, the text and the icon backdrop. The primary
 * color is parsed from ColorFaker on each use rather than stored. Callers fill in the texts
 * through setTitle and setText, where null hides the matching line.
 */
package com.valreren.app.next.sso;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

public class SsoButton extends LinearLayout {

    private final TextView titleView;


    private final TextView textView;


    public SsoButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching the layout to this view must happen before the findViewById calls below, since
        // the title and text views only exist once the layout is inflated into it.
        inflater.inflate(R.layout.next_sso_sso_button, this, true);

        titleView = findViewById(R.id.custom_title);
        textView = findViewById(R.id.custom_text);


        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Tools.dpToPx(getContext(), 5));
        shape.setColor(Color.WHITE);

        shape.setStroke(AppUtils.dpToPx(context, 2), getPrimaryColor());
        Drawable rect = createRippleDrawable(Color.GRAY, shape, null);
        setBackground(rect);

        styleTitle();
        styleSubtitle();
        applyIconBackground();

    }

    private void applyIconBackground() {
        View icon = findViewById(R.id.icon);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Tools.dpToPx(getContext(), 40));
        shape.setColor(getPrimaryColor());
        icon.setBackground(shape);
    }

    private void styleSubtitle() {
        textView.setTextColor(Color.GRAY);
    }

    private void styleTitle() {
        titleView.setTextColor(getPrimaryColor());
    }

    /**
     * Enabled is listed first, and a ColorStateList uses the first matching spec, so an enabled
     * view ripples in the given color and a disabled one in transparent.
     */
    public static RippleDrawable createRippleDrawable(
            int color,
            Drawable content,
            Drawable mask
    ) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_checked},
                        new int[]{android.R.attr.state_pressed}
                },
                new int[]{
                        color,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                        Color.TRANSPARENT,
                }
        );

        // A null mask leaves the ripple clipped to the content layers, which for the button is the
        // rounded shape.
        return new RippleDrawable(colorStateList, content, mask);
    }

    private int getPrimaryColor() {
        // Color.parseColor throws IllegalArgumentException when the configured string is not a
        // valid color, which would make construction fail.
        return Color.parseColor(ColorFaker.button_color());
    }

    /**
     * Null hides the text line and frees its space; any other value makes it visible again before
     * setting the text.
     */
    public void setText(String text) {
        if (text != null) {
            textView.setVisibility(VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }
    }
}
