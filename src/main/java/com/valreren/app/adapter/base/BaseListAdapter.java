package com.valreren.app.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter over a list of rows kept in the order given by executeCompare; subclasses only
 * write getView (and the compare when the rows have an order).
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected ValrerenContext valrerenContext = ValrerenContext.getInstance();
    protected List items = new ArrayList();

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with a copy of the given list, then sorts them.
     */
    public void setItems(List<?> items) {
        this.items = new ArrayList(items);
        sort();
    }

    /**
     * Stable: rows that compare equal keep their order.
     */
    protected void sort() {
        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return executeCompare(o1, o2);
            }
        });
    }

    protected int executeCompare(Object o1, Object o2) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A group's header row (list_item_section), its title on the day-header colour.
     */
    protected View inflateHeader(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.list_item_section, parent, false);
        view.findViewById(R.id.title).setBackgroundColor(Color.parseColor(ColorFaker.list_header_day_background()));
        return view;
    }

    /**
     * Tints a row's status bullet read or unread.
     */
    protected void tintStatus(ImageView status, boolean read) {
        if (read) {
            Tools.applyColor(status, context.getResources().getColor(R.color.color_read));
        } else {
            Tools.applyColor(status, Color.parseColor(ColorFaker.color_unread()));
        }
    }
}
