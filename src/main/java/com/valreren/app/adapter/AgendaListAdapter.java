/*
 * Fills a ListView with three kinds of rows (day headers, hour headers and agenda items), choosing
 * each row's layout and binding from the item's class through classType. executeCompare compares
 * two entries by the date each reports, so headers and items share one timeline for comparison.
 * getView inflates a layout once per type, caches its child views in a ViewHolder tag and rebinds
 * that holder when the view is reused. Item rows read favourite state, speaker names and the
 * current event from the shared valrerenContext.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.adapter.header.AgendaDayHeader;
import com.valreren.app.adapter.header.AgendaHourHeader;
import com.valreren.app.data.DatableComparator;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.Categorizable;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AgendaListAdapter extends BaseListAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_HEADER_2 = 1;
	private static final int TYPE_AGENDA_ITEM = 2;
	/**
	 * Maps each row class to its view type. The values must match the TYPE_ constants and run from
	 * 0 to size minus one, which getViewTypeCount relies on. An item of any other class makes get
	 * return null, and unboxing that in getItemViewType throws.
	 */
	public static HashMap<Class, Integer> classType = new HashMap<Class, Integer>() {
		{
			put(AgendaDayHeader.class, 0 );
			put(AgendaHourHeader.class, 1 );
			put(AgendaItem.class, 2 );
		}
	};

	LayoutInflater inflater;
	private String categoryId;
	private boolean showSpeakers;

	/**
	 * The context must be an Activity, since its inflater is taken here; categoryId and
	 * showSpeakers decide how item rows draw their color strip and speaker line.
	 */
	public AgendaListAdapter(Context context, String categoryId, boolean showSpeakers) {
		super(context);
		this.inflater = (((Activity) context)).getLayoutInflater();
		this.categoryId = categoryId;
		this.showSpeakers = showSpeakers;
	}

	/**
	 * Both entries must implement DatableComparator; Date.compareTo gives a negative value when
	 * the first date is earlier and zero when they are equal.
	 */
	@Override
	protected int executeCompare(Object o1, Object o2) {
		DatableComparator datable1 = (DatableComparator) o1;
		DatableComparator datable2 = (DatableComparator) o2;
		return datable1.getDateToCompare().compareTo(datable2.getDateToCompare());
	}

	/**
	 * Looks up the exact runtime class, so a subclass of AgendaItem would not match its key.
	 */
	@Override
	public int getItemViewType(int position) {
		return classType.get(getItem(position).getClass());
	}

	/**
	 * Three entries, so ListView keeps three separate recycling pools and only hands back a
	 * convertView of the same type.
	 */
	@Override
	public int getViewTypeCount() {
		return classType.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder=null;
		System.out.println("getView "+position+" "+convertView+" type = "+type);
		// A fresh row inflates the layout for its type and caches its child views; header holders
		// fill only header, and item holders fill only the agenda fields.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case TYPE_HEADER: {
					convertView = this.inflater.inflate(R.layout.list_item_day_header, null);
					holder.header = (TextView)convertView.findViewById(R.id.title);
					break;
				}
				case TYPE_HEADER_2: {
					convertView = this.inflater.inflate(R.layout.list_item_hour_header, null);
					holder.header = (TextView)convertView.findViewById(R.id.title);
					holder.header.setBackgroundColor(Color.parseColor(ColorFaker.get_list_header_hour_background()));
					break;
				}
				case TYPE_AGENDA_ITEM: {
					convertView = this.inflater.inflate(R.layout.part_detail_list_item_type_2, null);
					holder.agenda_title = (TextView)convertView.findViewById(R.id.title);
					holder.agenda_title2 = (TextView)convertView.findViewById(R.id.title2);
					holder.agenda_date = (TextView)convertView.findViewById(R.id.subtitle);
					holder.agenda_maps = (TextView)convertView.findViewById(R.id.subtitle2);
					holder.agenda_title_image = (ImageView)convertView.findViewById(R.id.titleImage);
					holder.valrerenListItem = (View)convertView.findViewById(R.id.valrerenListItem);
					holder.color = (View)convertView.findViewById(R.id.color);
					break;
				}
			}
			convertView.setTag(holder);
		} else {
			// Reused rows come from the same type's pool, so the tagged holder has the fields this
			// type needs.
			holder = (ViewHolder) convertView.getTag();
		}
		switch (type) {
			case TYPE_HEADER:
				AgendaDayHeader agendaDayHeader = (AgendaDayHeader) getItem(position);
				Date headerDate = agendaDayHeader.getDateToCompare();
				// Day headers show the date only, through FORMAT_SHOW_DATE, while hour headers use
				// DateHelper's hour format.
				String s = DateHelper.formatDate2(context, headerDate, DateUtils.FORMAT_SHOW_DATE, true);
				holder.header.setText(s);
				break;
			case TYPE_HEADER_2: {
				AgendaHourHeader agendaHourHeader = (AgendaHourHeader) getItem(position);
				holder.header.setText(DateHelper.formatDate(context, agendaHourHeader.getDateToCompare(), DateHelper.DATE_FORMAT_HOUR, true));
				break;
			}
			case TYPE_AGENDA_ITEM:
				AgendaItem item = (AgendaItem) getItem(position);
				holder.agenda_title.setText(item.title);
				// The subtitle fills the to_hour_text format string with the end time, dateTo, in
				// hour format.
				holder.agenda_date.setText(String.format(context.getText(R.string.to_hour_text).toString(), DateHelper.formatDate(context, item.dateTo, DateHelper.DATE_FORMAT_HOUR, true)));
				// Each optional field is set on both branches because a recycled row still carries
				// the previous item's icon, text and visibility.
				if (this.valrerenContext.getAgendaItemManager().isFavourite(item)) {
					Drawable drawable = context.getResources().getDrawable(R.drawable.ic_my_agenda_button);
					holder.agenda_title_image.setImageDrawable(drawable);
					Tools.applyColor(holder.agenda_title_image, Color.parseColor(ColorFaker.default_icon_color()));
					holder.agenda_title_image.setVisibility(View.VISIBLE);
				} else {
					holder.agenda_title_image.setVisibility(View.GONE);
				}
				String maps = item.getMapsToString();
				if (maps!=null) {
					holder.agenda_maps.setVisibility(View.VISIBLE);
					holder.agenda_maps.setText(maps);
				} else {
					holder.agenda_maps.setVisibility(View.GONE);
				}
				// With a category filter set and no color on the item, the strip gets an anonymous
				// Categorizable whose category and color are both null, so the item's own category
				// does not color it.
				if (this.categoryId!=null && item.getColor()==null) {
					// brutally create a falsy category
					Tools.applyColorCategory(holder.color, new Categorizable() {
						@Override
						public String getCategory() {
							return null;
						}

						@Override
						public String getColor() {
							return null;
						}
					});
				} else {
					Tools.applyColorCategory(holder.color, item);
				}
				if (showSpeakers) {
					// Looks up the item's speaker ids within the current event and joins the names
					// with line breaks. For names A, B and C the counter adds a break after the
					// first two only, giving three lines with no trailing break.
					ArrayList<Speaker> items = (ArrayList<Speaker>) valrerenContext.getDatabaseManager().getSpeakerRepository().findByIds(valrerenContext.getCurrentAppEvent().id, item.getSpeakersIds(), null);
					int speakerSize = items.size();
					if (speakerSize > 0) {
						String textSpeakers = "";
						int i = 0;
						for (Speaker speaker : items) {
							textSpeakers += speaker.name;
							if (++i < speakerSize) textSpeakers += '\n';
						}
						holder.agenda_title2.setVisibility(View.VISIBLE);
						holder.agenda_title2.setText(textSpeakers);
					} else {
						holder.agenda_title2.setVisibility(View.GONE);
					}
				} else {
					holder.agenda_title2.setVisibility(View.GONE);
				}
		}
		return convertView;
	}


	/**
	 * Holds the child views of one row; which fields are set depends on the row type that created
	 * it, and header serves both header types.
	 */
	static class ViewHolder {
		public TextView 		agenda_date;
		public TextView 		agenda_maps;
		public TextView			agenda_title;
		public TextView			agenda_title2;
		public ImageView		agenda_title_image;
		View 					valrerenListItem;
		public TextView header;
		public View				color;
	}


}
