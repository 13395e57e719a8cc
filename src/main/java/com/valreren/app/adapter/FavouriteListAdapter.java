/*
 * Shows the user's favourites of several kinds in one list, with Header rows between the groups.
 * The classType map turns each item's exact class into a row type. getView inflates one of four
 * layouts by that type, keeps the views in a ViewHolder tag, and then binds the fields for that
 * kind of item. Header rows cannot be tapped. Every other row is painted by the shared
 * FavouriteSelection, which holds the rows picked in the contextual action mode.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Exhibitor;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;

/**
 * The user's favourites of several kinds in one list, each group after a Header row, in the order
 * given. Rows can be picked in the contextual action mode to be removed from the favourites.
 */
public class FavouriteListAdapter extends BaseListAdapter implements SelectableListAdapterInterface<IdInterface> {

	/**
	 * Type ids must fall in 0 to getViewTypeCount() - 1, which is 0 to 5 for the six classes in
	 * classType.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_SPEAKER = 1;
	private static final int TYPE_AGENDA_ITEM = 2;
	private static final int TYPE_EXHIBITOR = 3;
	private static final int TYPE_ATTENDEE = 4;
	private static final int TYPE_SPONSOR = 5;

	/**
	 * Row type of each class shown; FavouriteListActivity picks the detail screen by it (1 speaker,
	 * 2 agenda item, 3 exhibitor, 4 attendee, 5 sponsor). Every row must be of one of these exact
	 * classes.
	 */
	public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {
		{
			put(Header.class, TYPE_HEADER);
			put(Speaker.class, TYPE_SPEAKER);
			put(AgendaItem.class, TYPE_AGENDA_ITEM);
			put(Exhibitor.class, TYPE_EXHIBITOR);
			put(Attendee.class, TYPE_ATTENDEE);
			put(Sponsor.class, TYPE_SPONSOR);
		}
	};

	LayoutInflater inflater;
	private final FavouriteSelection selection = new FavouriteSelection();

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public FavouriteListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getItemViewType(int position) {
		// Looks up the exact runtime class; a class missing from the map gives null, and unboxing
		// it throws NullPointerException.
		return classType.get(getItem(position).getClass());
	}

	@Override
	public int getViewTypeCount() {
		// Six entries give six view types; a class added with a new id raises the count to match.
		return classType.size();
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The default branch serves both exhibitors and sponsors: type_3 row with the subtitle
			// hidden, which stays hidden because binding never sets a subtitle for those types.
			switch (type) {
				case TYPE_HEADER:
					convertView = inflateHeader(inflater, parent);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					break;
				case TYPE_SPEAKER:
					convertView = inflater.inflate(R.layout.list_item_type_1, parent, false);
					holder.title = (TextView) convertView.findViewById(R.id.name);
					holder.subtitle = (TextView) convertView.findViewById(R.id.title);
					holder.image = (ImageView) convertView.findViewById(R.id.photoList);
					break;
				case TYPE_ATTENDEE:
					convertView = inflater.inflate(R.layout.list_item_attendee, parent, false);
					holder.title = (TextView) convertView.findViewById(R.id.name);
					holder.subtitle = (TextView) convertView.findViewById(R.id.title);
					holder.image = (ImageView) convertView.findViewById(R.id.photoList);
					break;
				case TYPE_AGENDA_ITEM:
					convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					// The agenda icon is set once at inflation; later binds only tint it, and such
					// a row is only reused for another agenda item.
					holder.image.setImageResource(R.drawable.ic_my_agenda_button);
					break;
				default:
					convertView = inflater.inflate(R.layout.part_detail_list_item_type_3, parent, false);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.subtitle.setVisibility(View.GONE);
					break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = getItem(position);
		switch (type) {
			case TYPE_HEADER:
				holder.title.setText(((Header) item).getTitle());
				break;
			case TYPE_SPEAKER: {
				Speaker speaker = (Speaker) item;
				holder.title.setText(speaker.name);
				setSubtitle(holder.subtitle, speaker.title);
				new ImageDownloader().download(speaker.getPhotoObject().list, holder.image,
						valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
				break;
			}
			case TYPE_ATTENDEE: {
				Attendee attendee = (Attendee) item;
				holder.title.setText(attendee.name);
				// The company is preferred, and the title is used when the company is null or
				// empty. For example, company "" and title "CTO" show "CTO"; if both are empty,
				// setSubtitle hides the line.
				setSubtitle(holder.subtitle, attendee.company != null && attendee.company.length() > 0 ? attendee.company : attendee.title);
				new ImageDownloader().download(attendee.getPhotoObject().list, holder.image,
						valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
				break;
			}
			case TYPE_AGENDA_ITEM: {
				AgendaItem agendaItem = (AgendaItem) item;
				holder.title.setText(agendaItem.title);
				// An agenda item without a start date gets no subtitle.
				setSubtitle(holder.subtitle, agendaItem.dateFrom == null ? null
						: DateHelper.formatDate(context, agendaItem.dateFrom, DateHelper.DATE_FORMAT_DAY_AND_HOUR, true));
				Tools.applyColor(holder.image, Color.parseColor(ColorFaker.default_icon_color()));
				break;
			}
			case TYPE_EXHIBITOR: {
				Exhibitor exhibitor = (Exhibitor) item;
				holder.title.setText(exhibitor.name);
				// With no photo, a null URL is passed to the downloader; otherwise the uncropped
				// list image is used.
				new ImageDownloader().download(exhibitor.photo != null ? exhibitor.getPhotoObject().listUncropped : null,
						holder.image, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
				break;
			}
			case TYPE_SPONSOR: {
				Sponsor sponsor = (Sponsor) item;
				holder.title.setText(sponsor.name);
				new ImageDownloader().download(sponsor.photo != null ? sponsor.getPhotoObject().listUncropped : null,
						holder.image, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getExhibitorListConfig());
				break;
			}
		}
		// Header rows keep their inflated background. Every other row is repainted on each bind,
		// so a recycled row does not keep another item's highlight.
		if (type != TYPE_HEADER) {
			selection.paint(convertView, item);
		}
		return convertView;
	}

	/**
	 * Only null or empty text hides the view; unlike the other adapters, whitespace-only text is
	 * still shown.
	 */
	private static void setSubtitle(TextView view, String text) {
		if (text != null && text.length() > 0) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public FavouriteSelection getSelection() {
		return selection;
	}

	/**
	 * Header rows only fill title; the subtitle and image stay null for them.
	 */
	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView image;
	}
}
