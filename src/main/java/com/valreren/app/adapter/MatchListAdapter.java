package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.MatchItem;

import java.util.ArrayList;

/**
 * Match items with a check mark on those whose id is in the selected list. The list is kept by
 * reference: the activity changes it on each tap and then notifies the adapter.
 */
public class MatchListAdapter extends BaseListAdapter {

	LayoutInflater inflater;
	private ArrayList<String> selected = new ArrayList<String>();

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public MatchListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	public void setSelected(ArrayList<String> selected) {
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_match, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MatchItem matchItem = (MatchItem) getItem(position);
		holder.name.setText(matchItem.name);
		holder.checkbox.setChecked(selected.contains(matchItem.id));
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		CheckBox checkbox;
	}
}
