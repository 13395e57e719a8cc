/*
 * Lists videos related to an exhibitor as VideoRelatedItemView rows in the inflated list
 * container. bindVideos rebuilds the rows and routes each click to OnVideoClickListener with that
 * video's title and iframe fields.
 */
package com.valreren.app.next.app.section.exhibitor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.ExhibitorResponseItem;

import java.util.ArrayList;

public class VideosRelatedView extends LinearLayout {

    private final ViewGroup listContainer;

    public VideosRelatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View root = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_exhibitor_videos_related_view, this, true);
        listContainer = root.findViewById(R.id.list);
    }

    /**
     * The clicked View is unused; only the two fields of the captured video are forwarded.
     */
    private static void onVideoItemClick(VideoRelatedItemView.OnVideoClickListener listener, ExhibitorResponseItem.Video video, View view) {
        listener.onClick(video.title, video.iframe);
    }

    public void bindVideos(ArrayList<ExhibitorResponseItem.Video> videos, VideoRelatedItemView.OnVideoClickListener onVideoClickListener) {
        // Clearing first means each call shows exactly the given list rather than adding to
        // earlier rows.
        listContainer.removeAllViews();

        for (int i = 0; i < videos.size(); i++) {
            VideoRelatedItemView itemView = new VideoRelatedItemView(getContext(), null);
            // The lambda captures this item, so each row reports its own video regardless of the
            // loop index.
            ExhibitorResponseItem.Video item = videos.get(i);
            itemView.setState(item);
            itemView.setOnClickListener((view) -> onVideoItemClick(onVideoClickListener, item, view));
            listContainer.addView(itemView);
        }
    }
}
