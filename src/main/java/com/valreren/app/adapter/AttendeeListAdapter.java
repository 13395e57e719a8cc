/*
 * Turns cursor rows into attendee rows. Each row's columns are parsed into a new Attendee, both by
 * getItem and by bindView. The filter type given to changeCursor decides which text goes on the
 * first line. Each bound row also loads its photo through ImageDownloader for the current event
 * and is painted by the adapter's one FavouriteSelection.
 */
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
import com.valreren.app.model.Attendee;
import com.valreren.app.utils.ImageDownloader;

/**
 * Attendee list over a cursor of AttendeeEvent rows (AttendeeEventRepository.getAllByFilterCursor):
 * photo, name and title/company. When the list is sorted by company, the company comes first.
 * getItem gives the Attendee of the row, with the attendee's id.
 */
public class AttendeeListAdapter extends CursorAdapter implements SelectableListAdapterInterface<Attendee> {

	/** AttendeeListFragment.ATTENDEE_LIST_FILTER_TYPE_COMPANY */
	private static final int FILTER_TYPE_COMPANY = 1;

	private final ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * A single selection serves every row and is handed out by getSelection.
	 */
	private final FavouriteSelection selection = new FavouriteSelection();
	/**
	 * Starts at 0, which is not the company sort; null is also accepted and means the same.
	 */
	private Integer filterType = 0;

	public AttendeeListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	/**
	 * Replaces the cursor and remembers how the rows are sorted (name, company or logged).
	 */
	public void changeCursor(Cursor cursor, Integer filterType) {
		// Set before the cursor swap, so the rows bound from the new cursor already use the new
		// sort.
		this.filterType = filterType;
		changeCursor(cursor);
	}

	@Override
	public Attendee getItem(int position) {
		// super.getItem gives the cursor moved to the position, or null when there is no cursor.
		Cursor cursor = (Cursor) super.getItem(position);
		return cursor == null ? null : parseFromCursor(cursor);
	}

	private static Attendee parseFromCursor(Cursor cursor) {
		Attendee attendee = new Attendee();
		// The id comes from the "attendeeId" column, not from the cursor's row id.
		attendee.id = getString(cursor, "attendeeId");
		attendee.name = getString(cursor, "name");
		attendee.title = getString(cursor, "title");
		attendee.company = getString(cursor, "company");
		attendee.photo = getString(cursor, "photo");
		return attendee;
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A missing column (index -1) or an SQL NULL gives null instead of an exception.
		return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_attendee, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.photo = (ImageView) view.findViewById(R.id.photoList);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.title = (TextView) view.findViewById(R.id.title);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		Attendee attendee = parseFromCursor(cursor);

		String first = attendee.name;
		String second = join(attendee.title, attendee.company);
		// Company first applies only when the company is not blank. For example, name "Ana", title
		// "CTO" and company "Acme" give "Acme" over "Ana - CTO"; with no company they give "Ana"
		// over "CTO".
		if (filterType != null && filterType == FILTER_TYPE_COMPANY && !isEmpty(attendee.company)) {
			first = attendee.company;
			second = join(attendee.name, attendee.title);
		}
		holder.name.setText(first);
		// Visibility is set both ways because a recycled view may still be hidden from an earlier
		// row.
		if (isEmpty(second)) {
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(second);
		}

		new ImageDownloader().download(attendee.getPhotoObject().list, holder.photo,
				valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getAttendeeListConfig());
		selection.paint(view, attendee);
	}

	private static boolean isEmpty(String text) {
		// Trimming makes a whitespace-only value count as empty.
		return text == null || text.trim().length() == 0;
	}

	/**
	 * "a - b", or whichever of the two is not empty.
	 */
	private static String join(String a, String b) {
		// For example, join(null, "Acme") gives "Acme", and join(" ", "") gives null.
		if (isEmpty(a)) return isEmpty(b) ? null : b;
		if (isEmpty(b)) return a;
		return a + " - " + b;
	}

	@Override
	public FavouriteSelection getSelection() {
		return selection;
	}

	static class ViewHolder {
		ImageView photo;
		TextView name;
		TextView title;
	}
}
