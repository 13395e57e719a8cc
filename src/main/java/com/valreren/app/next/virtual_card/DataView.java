/*
 * A label-and-value row that starts hidden and becomes visible the first time it is given
 * non-empty text. Setting only the label never shows it.
 */
package com.valreren.app.next.virtual_card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valreren.app.R;

public class DataView extends LinearLayout {

    private final TextView labelView;
    private final TextView textView;

    public DataView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_virtual_card_data, this);

        setVisibility(GONE);

        this.labelView = findViewById(R.id.mLabel);
        this.textView = findViewById(R.id.mText);
    }

    public void setLabel(String label) {
        this.labelView.setText(label);
    }

    public void setText(String text) {
        // Null or empty text leaves the visibility as it is, so a row that is already showing
        // stays visible when it is later cleared.
        if (text != null && !text.isEmpty()) {
            setVisibility(VISIBLE);
        }
        this.textView.setText(text);
    }

}
