package com.valreren.app.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Compound view that builds its children in initView, called from every constructor, so they are
 * ready as soon as super() returns in a subclass.
 */
public abstract class BaseViewGroup extends LinearLayout {

    public BaseViewGroup(Context context) {
        super(context);
        initView();
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected abstract void initView();
}
