package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.ImageDownloader;

/**
 * Sponsors grouped by tag as SponsorListFragment lays them out: a String row holds the id of the
 * tag the following sponsors belong to and shows the tag's name ("" is the untitled group of
 * sponsors without a tag); sponsor rows show logo and name. Sponsor rows can be picked in the
 * contextual action mode to be added to or removed from the favourites.
 */
public class SponsorListAdapter extends HeaderListAdapter implements SelectableListAdapterInterface<Sponsor> {

	LayoutInflater inflater;
	private final FavouriteSelection selection = new FavouriteSelection();

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public SponsorListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	protected boolean isHeader(Object item) {
		return item instanceof String;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == TYPE_HEADER) {
				convertView = inflateHeader(inflater, parent);
				holder.title = (TextView) convertView.findViewById(R.id.title);
			} else {
				convertView = inflater.inflate(R.layout.part_detail_list_item_type_3, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = getItem(position);
		if (type == TYPE_HEADER) {
			holder.title.setText(getTagName((String) item));
		} else {
			Sponsor sponsor = (Sponsor) item;
			holder.title.setText(sponsor.name);
			new ImageDownloader().download(
					sponsor.photo != null ? sponsor.getPhotoObject().listUncropped : null,
					holder.image,
					valrerenContext.getCurrentAppEvent(),
					valrerenContext.getPhotoManager().getExhibitorListConfig());
			selection.paint(convertView, sponsor);
		}
		return convertView;
	}

	/**
	 * The name of the tag (Tag2) with that id; "" for the group without a tag or an unknown tag.
	 */
	private String getTagName(String tagId) {
		if (tagId.length() == 0) {
			return "";
		}
		Tag2 tag = valrerenContext.getDatabaseManager().getTag2Repository().findOneById(tagId);
		return tag == null || tag.name == null ? "" : tag.name;
	}

	@Override
	public FavouriteSelection getSelection() {
		return selection;
	}

	static class ViewHolder {
		TextView title;
		ImageView image;
	}
}
