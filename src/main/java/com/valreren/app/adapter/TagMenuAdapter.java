package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag filter menu: row 0 is "all tags" (no filter), rows 1..n are the tags. The active row uses
 * list_item_tag, the others list_item_tag_off.
 */
public class TagMenuAdapter extends BaseListAdapter {

    /**
     * A tag as shown in the filter menu and in the detail tags widget.
     */
    public interface TagMenuAdapterInterface {
        String getId();

        String getName();
    }

    private String activeTag;

    public TagMenuAdapter(Context context) {
        super(context);
    }

    /**
     * Entries without an id stand for "all tags", which is always row 0, so they are left out.
     */
    @Override
    public void setItems(List<?> items) {
        List<Object> tags = new ArrayList<>();
        for (Object item : items) {
            if (!(item instanceof TagMenuAdapterInterface) || ((TagMenuAdapterInterface) item).getId() != null) {
                tags.add(item);
            }
        }
        super.setItems(tags);
    }

    public void setActiveTag(String tagId) {
        this.activeTag = tagId;
    }

    protected String getDefaultAllTagsName() {
        return context.getString(R.string.all_tags);
    }

    @Override
    public int getCount() {
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagMenuAdapterInterface tag = (TagMenuAdapterInterface) getItem(position);
        boolean active = tag == null ? activeTag == null : tag.getId().equals(activeTag);

        View view = LayoutInflater.from(context).inflate(active ? R.layout.list_item_tag : R.layout.list_item_tag_off, parent, false);
        TextView text = (TextView) view.findViewById(R.id.tag);
        text.setText(tag == null ? getDefaultAllTagsName() : tag.getName());
        return view;
    }
}
