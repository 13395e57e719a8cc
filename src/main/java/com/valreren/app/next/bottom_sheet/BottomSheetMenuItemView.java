/*
 * A bottom-sheet menu row that inflates a layout holding one title text and gives itself a white
 * background with a ripple; callers set the label through setTitle.
 */
package com.valreren.app.next.bottom_sheet;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;

import com.valreren.app.R;

public class BottomSheetMenuItemView extends LinearLayout {
    private TextView titleView;

    public BottomSheetMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_bottom_sheet_bottom_sheet_menu_item_view, this, true);

        titleView = view.findViewById(R.id.title);

        // Ripple color #cdcdcd over a plain white fill; the null mask lets the ripple use the
        // content as its bounds.
        view.setBackground(AppUtils.createRippleDrawable(Color.parseColor("#cdcdcd"), new ColorDrawable(Color.WHITE), null));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
