/*
 * Binds each SocialMedia item into a part_detail_list_item_type_1 row, with the name as title and
 * the icon of its type tinted with the theme colour. Rows are inflated once and then recycled
 * through the RowHolder kept as their tag.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.utils.Tools;

/**
 * Social media list with the same row as PartUtil.populateSocialMedia: the icon of the media's
 * type (SocialMedia.iconResources) tinted with the theme colour, and the name.
 */
public class SocialMediaListAdapter extends BaseListAdapter {

	LayoutInflater inflater;

	public SocialMediaListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);
			// The RowHolder constructor stores itself as the row's tag, which the recycled branch
			// below reads back.
			holder = new RowHolder(convertView);
			// The subtitle is hidden only at inflation, and recycled rows keep it gone because
			// nothing here shows it again.
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		SocialMedia socialMedia = (SocialMedia) getItem(position);
		holder.title.setText(socialMedia.name);
		holder.image.setImageResource(SocialMedia.iconResources.get(socialMedia.type));
		// The tint is applied on every bind, after the icon resource is set.
		Tools.applyColor(holder.image, Color.parseColor(ColorFaker.get_theme_ui_color()));
		return convertView;
	}
}
