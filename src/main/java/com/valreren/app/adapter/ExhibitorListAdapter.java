package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.utils.ImageDownloader;

/**
 * Exhibitor list with the same row as the exhibitors of a detail screen (PartUtil): logo and name,
 * plus the category colour. Rows can be picked in the contextual action mode to be added to or
 * removed from the favourites.
 */
public class ExhibitorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface<Exhibitor> {

	LayoutInflater inflater;
	private final String categoryId;
	private final FavouriteSelection selection = new FavouriteSelection();

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public ExhibitorListAdapter(Context context, String categoryId) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
		this.categoryId = categoryId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_detail_list_item_type_3, parent, false);
			holder = new RowHolder(convertView);
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		Exhibitor exhibitor = (Exhibitor) getItem(position);
		holder.title.setText(exhibitor.name);
		// The uncropped list image is used so the logo is not cut to the list crop; without a
		// photo the default image is shown.
		new ImageDownloader().download(
				exhibitor.photo != null ? exhibitor.getPhotoObject().listUncropped : null,
				holder.image,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getExhibitorListConfig());
		CategoryColor.apply(holder.color, exhibitor, categoryId);
		selection.paint(convertView, exhibitor);
		return convertView;
	}

	@Override
	public FavouriteSelection getSelection() {
		return selection;
	}
}
