package com.valreren.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

/**
 * Speaker list over a cursor of speaker rows (SpeakerRepository.getAllByFilterCursor), with the
 * same row as PartUtil.populateSpeakers (photo, name, title) plus the category colour. getItem
 * gives the Speaker of the row. In the section lists (selectable) rows can be picked in the
 * contextual action mode to be added to or removed from the favourites.
 */
public class SpeakerListAdapter extends CursorAdapter implements SelectableListAdapterInterface<Speaker> {

	private final ValrerenContext valrerenContext = ValrerenContext.getInstance();
	private final FavouriteSelection selection = new FavouriteSelection();
	private final boolean selectable;
	private final String categoryId;

	public SpeakerListAdapter(Context context, Cursor c, int flags, boolean selectable, String categoryId) {
		super(context, c, flags);
		this.selectable = selectable;
		this.categoryId = categoryId;
	}

	@Override
	public Speaker getItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		if (cursor == null) {
			return null;
		}
		Speaker speaker = new Speaker();
		speaker.parseFromCursor(cursor);
		return speaker;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_type_1, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.photo = (ImageView) view.findViewById(R.id.photoList);
		holder.color = view.findViewById(R.id.color);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		Speaker speaker = new Speaker();
		speaker.parseFromCursor(cursor);

		holder.name.setText(speaker.name);
		// The title line shows only when the speaker has a title.
		if (speaker.title != null && speaker.title.length() > 0) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(speaker.title);
		} else {
			holder.title.setVisibility(View.GONE);
		}
		new ImageDownloader().download(
				speaker.getPhotoObject().list,
				holder.photo,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getSpeakerListConfig(null));
		CategoryColor.apply(holder.color, speaker, categoryId);
		selection.paint(view, speaker);
	}

	@Override
	public FavouriteSelection getSelection() {
		return selection;
	}

	/**
	 * Only the selectable lists mark rows.
	 */
	@Override
	public void toggleSelectItemCab(IdInterface item) {
		if (selectable) {
			selection.toggle(item);
		}
	}

	static class ViewHolder {
		TextView name;
		TextView title;
		ImageView photo;
		View color;
	}
}
