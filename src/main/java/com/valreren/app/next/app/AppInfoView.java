/*
 * The view inflates getLayout() into itself inside the constructor. A subclass override therefore
 * runs before the subclass's own fields are initialized, so it must return a constant layout.
 */
package com.valreren.app.next.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.valreren.app.R;

/**
 * Information box inflated from getLayout(); subclasses only choose the layout.
 */
public class AppInfoView extends LinearLayout {

    public AppInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(getLayout(), this, true);
    }

    protected int getLayout() {
        return R.layout.next_app_info_view;
    }
}
