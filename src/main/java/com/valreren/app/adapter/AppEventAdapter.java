package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.header.Header;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.ImageDownloader;

/**
 * Events grouped as AppEventManager.groupEvents builds them: a Header row before each group, then
 * the group's events with logo, name and dates. The list keeps the given order.
 */
public class AppEventAdapter extends HeaderListAdapter {

	LayoutInflater inflater;

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public AppEventAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	protected boolean isHeader(Object item) {
		return !(item instanceof AppEvent);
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
				convertView = inflater.inflate(R.layout.list_item_app_event, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.title = (TextView) convertView.findViewById(R.id.name);
				holder.dates = (TextView) convertView.findViewById(R.id.dates);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object item = getItem(position);
		if (type == TYPE_HEADER) {
			holder.title.setText(((Header) item).getTitle());
		} else {
			AppEvent appEvent = (AppEvent) item;
			holder.title.setText(appEvent.name);
			// Dates are shown in the event's own time zone; an event without dates shows none.
			if (appEvent.dateFrom != null && appEvent.dateTo != null) {
				holder.dates.setText(DateHelper.formatDate2(context, appEvent.dateFrom, "dd/MM/yyyy", appEvent.timezone)
						+ " - " + DateHelper.formatDate2(context, appEvent.dateTo, "dd/MM/yyyy", appEvent.timezone));
			} else {
				holder.dates.setText("");
			}
			// Events not downloaded yet have no folder of their own, so the logo is kept globally.
			new ImageDownloader().download(appEvent.appLogo, holder.image, null,
					valrerenContext.getPhotoManager().getAppEventDetailConfig());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView dates;
		ImageView image;
	}
}
