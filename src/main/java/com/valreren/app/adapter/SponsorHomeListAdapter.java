/*
 * Builds the rows of the home screen's sponsor strip. Each row is an image view showing the
 * sponsor's list photo, or null when the sponsor has no photo. A tap opens SponsorDetailActivity
 * with the sponsor id and the id of the event's "sponsors" section.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Sponsor;
import com.valreren.app.utils.ImageDownloader;

/**
 * The sponsor strip of the home screen: one logo per sponsor; a tap opens the sponsor's detail.
 */
public class SponsorHomeListAdapter extends BaseListAdapter {

	/**
	 * Taken with LayoutInflater.from, so any Context works here, not only an Activity.
	 */
	LayoutInflater inflater;

	public SponsorHomeListAdapter(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_home_sponsor, parent, false);
			image = (ImageView) convertView.findViewById(R.id.image);
			// The tag holds the ImageView itself rather than a holder object, and the else branch
			// casts it back. Recycled views must therefore come from this same layout.
			convertView.setTag(image);
		} else {
			image = (ImageView) convertView.getTag();
		}

		final Sponsor sponsor = (Sponsor) getItem(position);
		// The uncropped list image keeps the whole logo, as in the sponsor lists.
		new ImageDownloader().download(
				sponsor.photo != null ? sponsor.getPhotoObject().listUncropped : null,
				image,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getExhibitorListConfig());
		// A new listener is set on every bind and replaces the one left from the view's previous
		// position, so a recycled row opens the sponsor it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SponsorDetailActivity.class);
				intent.putExtra("id", sponsor.id);
				// The section is looked up at tap time, not at bind time. When the current event
				// has no "sponsors" section, the section_id extra is put as null.
				Section section = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
				intent.putExtra("section_id", section == null ? null : section.id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
