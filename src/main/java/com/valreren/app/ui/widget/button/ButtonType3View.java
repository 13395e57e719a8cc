/*
 * Button view with a fixed layout whose label, icon and background are all set in a single
 * configure call rather than read from XML attributes.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

public class ButtonType3View extends BaseViewGroup {

    View view;
    TextView text;
    View container;
    CustomImageView icon;

    public ButtonType3View(Context context) {
        super(context);
    }

    public ButtonType3View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ButtonType3View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(R.layout.button_type_3, this, true);
        text = (TextView) view.findViewById(R.id.text);
        container = view.findViewById(R.id.container);
        icon = (CustomImageView) view.findViewById(R.id.icon);
    }

    /**
     * Sets the label text and color, then passes the drawable and the text color to
     * Tools.applyColor before putting the drawable in the icon. The background color goes on the
     * inner container, not on this view. initView must already have assigned the views.
     */
    public void configure(String textInput, int textColor, int backgroundColor, Drawable drawable) {
        text.setText(textInput);
        text.setTextColor(textColor);
        Tools.applyColor(drawable, textColor);
        icon.setImageDrawable(drawable);
        container.setBackgroundColor(backgroundColor);
    }
}
