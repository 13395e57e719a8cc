/*
 * Shows a video comment as a thumbnail with an optional file size. The constructor inflates the
 * layout and gives the thumbnail a black rounded background, which is visible until Glide draws
 * the loaded image. bind reads the comment's video and updates each view only when its data is
 * present.
 */
package com.valreren.app.next.app.section.comment_wall;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppUtils;

import com.bumptech.glide.Glide;
import com.valreren.app.R;
import com.valreren.app.model.Comment;

public class VideoCommentView extends LinearLayout {

    private ImageView thumbnailView;
    private TextView sizeView;

    public VideoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.next_app_section_comment_wall_video_comment_view, this, true);

        thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
        sizeView = (TextView) view.findViewById(R.id.size);

        // placeholder background for glide
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(0xFF000000);
        // The corner radius is 5 dp converted to pixels for the current screen density.
        gd.setCornerRadius(AppUtils.dpToPx(getContext(), 5));
        thumbnailView.setBackground(gd);
    }

    public void bind(Comment comment, boolean showSize) {
        Comment.File video = comment.getVideo();
        // With no video nothing is touched, so text and image from an earlier bind remain.
        if(video == null) return;

        // When showSize is false or the size is missing, sizeView keeps whatever text it already
        // had.
        if(showSize && video.getSize_bytes() != null) sizeView.setText(AppUtils.formatFileSize(video.getSize_bytes().longValue()));

        if(comment.hasVideo() && comment.hasThumbnail()) {
            // centerCrop scales the thumbnail to fill the view and trims what overflows.
            Glide.with(getContext()).load(comment.getVideo().getUrl_thumbnail()).centerCrop().into(thumbnailView);
        }
    }
}
