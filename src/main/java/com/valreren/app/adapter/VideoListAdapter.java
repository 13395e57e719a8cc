package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.helper.ColorFaker;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.Tools;

/**
 * Videos with the same row as PartUtil.populateVideos: a thumbnail of the video (a tinted
 * placeholder until it is built) and the name, plus the category colour.
 */
public class VideoListAdapter extends BaseListAdapter {

	LayoutInflater inflater;
	private final String categoryId;

	/**
	 * The context must be an Activity, because the inflater is taken from it.
	 */
	public VideoListAdapter(Context context, String categoryId) {
		super(context);
		this.inflater = ((Activity) context).getLayoutInflater();
		this.categoryId = categoryId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_detail_list_item_type_1, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.color = convertView.findViewById(R.id.color);
			convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Video video = (Video) getItem(position);
		holder.title.setText(video.name);
		// The cache is keyed by the video url; on a miss the placeholder shows while the thumbnail
		// is built in the background for this image view.
		Bitmap bitmap = (Bitmap) valrerenContext.getImageCache().get(video.url);
		if (bitmap != null) {
			Tools.removeColor(holder.image);
			holder.image.setImageBitmap(bitmap);
		} else {
			holder.image.setImageResource(R.drawable.list_item_video);
			Tools.applyColor(holder.image, Color.parseColor(ColorFaker.get_theme_ui_color()));
			new ThumbVideoTask(valrerenContext, context, holder.image, video.url).execute();
		}
		CategoryColor.apply(holder.color, video, categoryId);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		ImageView image;
		View color;
	}
}
