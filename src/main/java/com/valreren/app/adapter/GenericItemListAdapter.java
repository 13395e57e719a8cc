/*
 * Binds GenericItem rows in the part_detail_list_item_type_1 layout through a RowHolder, which
 * stores itself as the row's tag so a recycled row skips the findViewById lookups. The title is
 * always set, and the address is shown only when it is not blank. The photo is loaded with the
 * generic item detail config, round or not as the item asks. Tools.applyColorCategory then fills
 * the colour view from the item.
 */
package com.valreren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.GenericItem;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

/**
 * Generic items: photo (round when the item asks for it), title and address, plus the category
 * colour. PartUtil also builds single rows with it, outside any list.
 */
public class GenericItemListAdapter extends BaseListAdapter {

	LayoutInflater inflater;

	public GenericItemListAdapter(Context context) {
		super(context);
		// LayoutInflater.from works with any Context, so this adapter does not need an Activity.
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);
			holder = new RowHolder(convertView);
		} else {
			// The tag is the RowHolder that its constructor attached when the row was first
			// inflated.
			holder = (RowHolder) convertView.getTag();
		}

		GenericItem genericItem = (GenericItem) getItem(position);
		holder.title.setText(genericItem.title);
		if (genericItem.address != null && genericItem.address.trim().length() > 0) {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(genericItem.address);
		} else {
			holder.subtitle.setVisibility(View.GONE);
		}
		new ImageDownloader().download(
				genericItem.getPhotoObject().list,
				holder.image,
				valrerenContext.getCurrentAppEvent(),
				valrerenContext.getPhotoManager().getGenericItemDetailConfig(genericItem.isRoundPhoto()));
		Tools.applyColorCategory(holder.color, genericItem);
		return convertView;
	}
}
