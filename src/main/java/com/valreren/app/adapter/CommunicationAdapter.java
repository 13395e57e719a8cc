/*
 * Shows one level of a communications tree in a single list that mixes Category and Communication
 * rows, each type with its own layout. getItemViewType picks the type from the item's class.
 * getView inflates the matching layout only when no recycled row is given and keeps its views in a
 * ViewHolder stored as the row's tag, then binds the item. For a communication with a file, the
 * Document is looked up in the database repository, and the document manager is asked whether it
 * is stored, which picks the download icon.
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
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Category;
import com.valreren.app.model.Communication;
import com.valreren.app.model.Document;
import com.valreren.app.utils.Tools;

/**
 * A level of the communications tree: the subcategories first, then the communications, in the
 * order given. A communication with a document shows whether that document is already stored on
 * the device; the fragment refreshes the rows when a download finishes.
 */
public class CommunicationAdapter extends BaseListAdapter {

	/**
	 * Row type ids must stay in the range 0 to getViewTypeCount() - 1, here 0 and 1, because the
	 * list uses them to keep separate pools of recycled rows.
	 */
	private static final int TYPE_CATEGORY = 0;
	private static final int TYPE_COMMUNICATION = 1;

	LayoutInflater inflater;

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public CommunicationAdapter(Context context) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getItemViewType(int position) {
		// Any item that is not a Category is treated as a communication, so an item of any other
		// class would fail the Communication cast in getView.
		return getItem(position) instanceof Category ? TYPE_CATEGORY : TYPE_COMMUNICATION;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		// A recycled row only ever comes from the same type's pool, so its tagged holder has the
		// fields that type needs: category holders leave subtitle and image null, and
		// communication holders leave color null.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == TYPE_CATEGORY) {
				convertView = inflater.inflate(R.layout.list_item_category, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.color = convertView.findViewById(R.id.color);
			} else {
				convertView = inflater.inflate(R.layout.list_item_comunication, parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == TYPE_CATEGORY) {
			Category category = (Category) getItem(position);
			holder.title.setText(category.title);
			// A missing or empty colour is drawn fully transparent.
			if (category.color == null || category.color.equals("")) {
				holder.color.setBackgroundColor(0);
			} else {
				// Color.parseColor accepts forms such as "#FF0000", which gives opaque red, and
				// throws IllegalArgumentException for a string it cannot parse.
				holder.color.setBackgroundColor(Color.parseColor(category.color));
			}
		} else {
			Communication communication = (Communication) getItem(position);
			holder.title.setText(communication.title);
			// A subtitle made only of whitespace is hidden, the same as a null one.
			if (communication.subtitle != null && communication.subtitle.trim().length() > 0) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(communication.subtitle);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
			// If the repository finds no document for the file id, the row shows no icon, the same
			// as a communication without a file.
			Document document = communication.hasFile()
					? (Document) valrerenContext.getDatabaseManager().getDocumentRepository().findOneById(communication.file)
					: null;
			if (document == null) {
				holder.image.setVisibility(View.GONE);
			} else {
				holder.image.setVisibility(View.VISIBLE);
				// The document counts as stored when the document manager finds it by URL and
				// suffix; stored gives ic_document_download, otherwise ic_icon_download, and both
				// are tinted with the default icon colour.
				boolean stored = valrerenContext.getDocumentManager().documentExists(document.url, document.getSuffix());
				holder.image.setImageResource(stored ? R.drawable.ic_document_download : R.drawable.ic_icon_download);
				Tools.applyColor(holder.image, Color.parseColor(ColorFaker.default_icon_color()));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView image;
		View color;
	}
}
