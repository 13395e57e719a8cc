/*
 * Binds notifications into the message thread row layout: the title, the description when it is
 * not blank, and the send date when it is set. The bullet image is set once when the row is
 * inflated. On every bind it is tinted through tintStatus with the read state that the
 * notification manager reports, so a notifyDataSetChanged after marking a notification read
 * recolours its bullet.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.model.Notification;

/**
 * Notifications in the message thread row: title, text and sending date, with the bullet coloured
 * read or unread (as the surveys of PartUtil are coloured sent or not).
 */
public class NotificationListAdapter extends BaseListAdapter {

	LayoutInflater inflater;

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public NotificationListAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_message_thread_list_item, parent, false);
			holder = new ViewHolder();
			// The thread layout's ids are reused: createdBy holds the title, lastmessage the
			// description and lastMessageDate the send date.
			holder.title = (TextView) convertView.findViewById(R.id.createdBy);
			holder.text = (TextView) convertView.findViewById(R.id.lastmessage);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			holder.date = (TextView) convertView.findViewById(R.id.lastMessageDate);
			// The bullet drawable never changes, so only its tint is set per bind.
			holder.status.setImageResource(R.drawable.ic_bullet_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Notification notification = (Notification) getItem(position);
		holder.title.setText(notification.title);
		// A description made only of whitespace hides the text line.
		if (notification.description != null && notification.description.trim().length() > 0) {
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(notification.description);
		} else {
			holder.text.setVisibility(View.GONE);
		}
		// Without a send date, the date view is hidden rather than left with a recycled row's
		// date.
		if (notification.dateSend != null) {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(DateHelper.formatDate(context, notification.dateSend, DateHelper.DATE_FORMAT_NOTIFICATION, true));
		} else {
			holder.date.setVisibility(View.GONE);
		}
		tintStatus(holder.status, valrerenContext.getNotificationManager().isRead(notification));
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView text;
		ImageView status;
		TextView date;
	}
}
