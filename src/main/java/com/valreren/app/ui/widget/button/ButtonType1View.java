/*
 * Button view whose content comes from the button_type_1 layout; its constructors pass straight
 * through to BaseButtonView.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.valreren.app.R;

/**
 * Button drawn from button_type_1 (text and icon).
 */
public class ButtonType1View extends BaseButtonView {

    public ButtonType1View(Context context) {
        super(context);
    }

    public ButtonType1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonType1View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Overrides BaseButtonView.getLayout to return the button_type_1 layout resource.
     */
    @Override
    int getLayout() {
        return R.layout.button_type_1;
    }
}
