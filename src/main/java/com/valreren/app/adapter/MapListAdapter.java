package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Map;
import com.valreren.app.utils.ImageDownloader;

/**
 * Map list with the same row as the maps of a detail screen (PartUtil): a static map picture for
 * maps with a location, the map's own image otherwise, and the name; plus the category colour.
 */
public class MapListAdapter extends BaseListAdapter {

	LayoutInflater inflater;
	private final String categoryId;

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public MapListAdapter(Context context, String categoryId) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
		this.categoryId = categoryId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);
			holder = new RowHolder(convertView);
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		Map map = (Map) getItem(position);
		holder.title.setText(map.name);
		// Same picture as PartUtil.populateMaps: a 298x298 static map at zoom 15 centred on the
		// map's location, or the map's own list image.
		String url;
		if (map.hasLocation()) {
			url = "https://maps.google.com/maps/api/staticmap?center=" + map.latitude + "," + map.longitude + "&zoom=15&size=298x298&sensor=false&key=YOUR_GOOGLE_MAPS_API_KEY";
		} else {
			url = map.getImageObject().list;
		}
		new ImageDownloader().download(
				url,
				holder.image,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getMapListConfig());
		CategoryColor.apply(holder.color, map, categoryId);
		return convertView;
	}
}
