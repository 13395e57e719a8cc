package com.valreren.app.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import com.valreren.app.application.ValrerenContext;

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
}
