/*
 * Single tappable row that shows a related video's title. The constructor inflates the row layout
 * and sets a white background with a gray ripple so that taps give feedback. setState only changes
 * the title text. OnVideoClickListener is the callback through which the parent list reports a
 * tapped video's title and iframe.
 */
package com.valreren.app.next.app.section.exhibitor;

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
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

public class VideoRelatedItemView extends LinearLayout {

    private final TextView titleView;

    public VideoRelatedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_video_related_item_view, this, true);
        titleView = root.findViewById(R.id.title);

        // One white ColorDrawable is passed as both drawable arguments of createRippleDrawable,
        // with gray as the ripple color.
        ColorDrawable bgColor = new ColorDrawable();
        bgColor.setColor(Color.WHITE);
        this.setBackground(AppUtils.createRippleDrawable(Color.GRAY, bgColor, bgColor));
    }

    public void setState(ExhibitorResponseItem.Video item) {
        // Can be called repeatedly; it replaces only the title and leaves the background and click
        // handling as they are.
        titleView.setText(item.title);
    }

    public interface OnVideoClickListener {
        void onClick(String title, String iframe);
    }
}
