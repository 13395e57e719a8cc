package com.valreren.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;

/**
 * The views of a part_detail_list_item row (title, subtitle, image and category colour), kept as
 * the row's tag.
 */
class RowHolder {

	final TextView title;
	final TextView subtitle;
	final ImageView image;
	final View color;

	RowHolder(View row) {
		title = (TextView) row.findViewById(R.id.title);
		subtitle = (TextView) row.findViewById(R.id.subtitle);
		image = (ImageView) row.findViewById(R.id.image);
		color = row.findViewById(R.id.color);
		row.setTag(this);
	}
}
