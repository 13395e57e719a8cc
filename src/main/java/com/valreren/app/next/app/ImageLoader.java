package com.valreren.app.next.app;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.valreren.app.next.app.section.meetings.RoundedBorderTransformation;

import app.common.AppUtils;

/**
 * Loads a round avatar of sizeDp with a thin border of borderColor, showing placeholderRes while
 * loading and when the image cannot be had.
 */
public class ImageLoader {

    public static void loadImage(ImageView view, int sizeDp, String url, int placeholderRes, int borderColor) {
        int size = AppUtils.dpToPx(view.getContext(), sizeDp);
        int margin = AppUtils.dpToPx(view.getContext(), 1);
        Glide.with(view.getContext())
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .override(size, size)
                .transform(new CenterCrop(), new RoundedBorderTransformation(size / 2, margin, borderColor))
                .into(view);
    }
}
