/*
 * Text view that reads its colours and a required-field marker from XML attributes. It can also
 * add that marker to, or remove it from, the end of its text. The colour attributes are applied
 * once in the constructor, while the marker is used later by setRequired.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valreren.app.R;
import com.valreren.app.helper.ColorFaker;

/**
 * Label whose text and background colours come from the customTextColor and
 * customTextBackgroundColor attributes (literal colours or ColorFaker roles); setRequired(true)
 * appends the requiredSymbol attribute ("*" by default).
 */
public class FontTextView extends AppCompatTextView {

    /**
     * Marker appended by setRequired; "*" unless the requiredSymbol attribute replaces it.
     */
    private String requiredSymbol = "*";
    private boolean required = false;

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // getIndexCount covers only the attributes actually set in the XML, so colours not given
        // keep the defaults from the theme or style.
        final int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.FontTextView_customTextColor) {
                // The attribute value is passed through ColorFaker.getColorByString first, then
                // parsed as a colour.
                setTextColor(Color.parseColor(ColorFaker.getColorByString(a.getString(attr))));
            } else if (attr == R.styleable.FontTextView_customTextBackgroundColor) {
                setBackgroundColor(Color.parseColor(ColorFaker.getColorByString(a.getString(attr))));
            } else if (attr == R.styleable.FontTextView_requiredSymbol) {
                requiredSymbol = a.getString(attr);
            }
        }
        a.recycle();
    }

    public void setRequired(boolean required) {
        // Returning when the state is unchanged stops the marker from being added twice by
        // repeated setRequired(true) calls.
        if (this.required == required) {
            return;
        }
        this.required = required;
        String text = getText().toString();
        if (required) {
            // For example, "Name" becomes "Name *" with the default marker.
            setText(text + " " + requiredSymbol);
        } else if (text.endsWith(" " + requiredSymbol)) {
            // This removes the marker and the space before it: "Name *" has length 6, and 6 - 1 -
            // 1 leaves "Name". If the text was replaced meanwhile and no longer ends with the
            // marker, it is left alone, though the flag is still cleared.
            setText(text.substring(0, text.length() - requiredSymbol.length() - 1));
        }
    }
}
