/*
 * A LinearLayout with a rounded border that inflates its own layout into itself and then forwards
 * every child added afterwards, including children declared inside it in XML, into the inner view
 * with id mContentView. Callers get a bordered card whose contents sit inside that inner layout.
 */
package com.valreren.app.next.virtual_card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.common.AppUtils;

import com.valreren.app.R;

public class CardView extends LinearLayout {

    private final LinearLayout contentView;

    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_virtual_card_card, this);

        this.contentView = findViewById(R.id.mContentView);

        // The stroke is 3dp wide and the corners 16dp. This drawable replaces any background set
        // through XML attributes.
        final GradientDrawable border = new GradientDrawable();
        border.setStroke(AppUtils.dpToPx(getContext(), 3), Color.parseColor("#F3F4F6"));
        border.setCornerRadius(AppUtils.dpToPx(getContext(), 16));
        setBackground(border);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // contentView is still null while the constructor's inflate adds the layout's own views,
        // so those attach to this view directly. Once the field is set, all later children go into
        // it.
        if (this.contentView == null) {
            super.addView(child, index, params);
        } else {
            this.contentView.addView(child, index, params);
        }
    }

}
