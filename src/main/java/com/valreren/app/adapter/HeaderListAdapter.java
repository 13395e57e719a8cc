package com.valreren.app.adapter;

import android.content.Context;

import com.valreren.app.adapter.base.BaseListAdapter;

/**
 * A list of groups, each after a header row: two row types, and header rows cannot be tapped.
 */
public abstract class HeaderListAdapter extends BaseListAdapter {

	static final int TYPE_HEADER = 0;
	static final int TYPE_ITEM = 1;

	public HeaderListAdapter(Context context) {
		super(context);
	}

	protected abstract boolean isHeader(Object item);

	@Override
	public int getItemViewType(int position) {
		return isHeader(getItem(position)) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}
}
