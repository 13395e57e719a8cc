/*
 * Abstract button base that inflates a layout chosen by the subclass, holding a text view and an
 * icon, then fills them from XML attributes or from setter calls. Subclasses pick the layout
 * through getLayout. Both setters write straight into text and icon, which only initView assigns,
 * so initView must have run before applyFilter or either setter is called.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.base.BaseViewGroup;

public abstract class BaseButtonView extends BaseViewGroup {

    View view;
    TextView text;
    CustomImageView icon;

    public BaseButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFilter(attrs);
    }

    public BaseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilter(attrs);
    }

    public BaseButtonView(Context context) {
        super(context);
    }

    /**
     * Walks only the attributes actually present in the XML, so a missing customIcon leaves the
     * icon hidden and a missing buttonText leaves the layout's own text. The TypedArray is
     * recycled afterwards because it is a pooled object.
     */
    private void applyFilter(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseButtonView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BaseButtonView_buttonText) {
                this.setText((a.getString(attr)));
            } else if (attr == R.styleable.BaseButtonView_customIcon) {
                this.setCustomIconDrawable(a.getDrawable(attr));
            }
        }

        a.recycle();
    }

    abstract int getLayout();

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        view = inflater.inflate(getLayout(), this, true);
        text = (TextView) view.findViewById(R.id.text);
        icon = (CustomImageView) view.findViewById(R.id.icon);
        // The icon starts hidden, and setCustomIconDrawable is the only place here that makes it
        // visible.
        icon.setVisibility(GONE);
    }

    public void setText(String textInput) {
        text.setText(textInput);
    }

    public void setCustomIconDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(VISIBLE);
    }
}
