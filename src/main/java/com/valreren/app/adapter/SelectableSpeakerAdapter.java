/*
 * Shows an agenda item's speakers, each with photo and name, given in the constructor through
 * setItems. setCurrentPosition picks the highlighted row, and getSpeakerById turns a speaker id
 * into a position, so callers can highlight a speaker by id. Rows keep their views in a ViewHolder
 * tag and are rebound on each getView call.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.ImageDownloader;

import java.util.ArrayList;

/**
 * Horizontal strip of an agenda item's speakers (photo and name) to pick who a question goes to;
 * the speaker at the current position is highlighted.
 */
public class SelectableSpeakerAdapter extends BaseListAdapter {

	LayoutInflater inflater;
	/**
	 * Starts at 0, so the first speaker is highlighted. Rows already drawn keep their background
	 * until getView runs again for them.
	 */
	private int currentPosition = 0;

	public SelectableSpeakerAdapter(Context context, ArrayList speakers) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		setItems(speakers);
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	/**
	 * Position of the speaker with that id, or -1 when it is not in the list.
	 */
	public int getSpeakerById(String id) {
		for (int i = 0; i < items.size(); i++) {
			// Compares each speaker's id by equals. For example, ids ["a", "b"] and "b" give 1,
			// and an unknown id gives -1; a speaker with a null id throws NullPointerException
			// here.
			if (((Speaker) items.get(i)).id.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.selectable_speaker_item, parent, false);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Speaker speaker = (Speaker) getItem(position);
		holder.name.setText(speaker.name);
		new ImageDownloader().download(speaker.getPhotoObject().list, holder.photo,
				valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
		// Both branches set the background, so a recycled row loses the highlight of the position
		// it showed before.
		if (position == currentPosition) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.PartDrawermenuItemBackgroundActive));
		} else {
			// Colour 0 is fully transparent, so rows that are not picked show no background
			// colour.
			convertView.setBackgroundColor(0);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView photo;
		TextView name;
	}
}
