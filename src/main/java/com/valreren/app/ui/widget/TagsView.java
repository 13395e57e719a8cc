/*
 * Compound view showing a title over a set of tag chips, or an empty-state message in place of the
 * chips when there are no tags. The child views are looked up once in initView, and the setters
 * then only fill them.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.base.BaseViewGroup;

import java.util.ArrayList;

/**
 * A title and one chip (list_item_tag) per tag, or the empty text when there are none
 * (layout ui_tags_view: title, tags, no_items_message).
 */
public class TagsView extends BaseViewGroup {

    private TextView title;
    private ViewGroup tags;
    private TextView emptyText;

    public TagsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the BaseViewGroup constructor, before this class's constructor body runs. The
     * three fields therefore must not get initializers, because those would run afterwards and
     * replace the views found here.
     */
    @Override
    protected void initView() {
        setOrientation(VERTICAL);
        // Passing true attaches the inflated layout directly to this view, so findViewById on the
        // returned view finds its children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.ui_tags_view, this, true);
        title = (TextView) view.findViewById(R.id.title);
        tags = (ViewGroup) view.findViewById(R.id.tags);
        emptyText = (TextView) view.findViewById(R.id.no_items_message);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTags(ArrayList<String> values, String emptyTextValue) {
        // Old chips are removed first, so each call replaces the tags rather than adding to them.
        tags.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (String value : values) {
            // Inflating with the container as parent but without attaching keeps the chip's layout
            // params; addView then attaches it.
            View chip = inflater.inflate(R.layout.list_item_tag, tags, false);
            ((TextView) chip.findViewById(R.id.tag)).setText(value);
            tags.addView(chip);
        }
        emptyText.setText(emptyTextValue);
        // An empty list shows the empty message and hides the chip container, and any other list
        // does the reverse.
        emptyText.setVisibility(values.isEmpty() ? VISIBLE : GONE);
        tags.setVisibility(values.isEmpty() ? GONE : VISIBLE);
    }
}
