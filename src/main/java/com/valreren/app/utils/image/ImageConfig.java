package com.valreren.app.utils.image;

/**
 * How an image is shown by ImageDownloader: the drawable shown while loading or when there is no
 * image, and whether it is cut to a circle.
 */
public class ImageConfig {

    /**
     * Drawable resource shown when there is no image (0 = none).
     */
    public int defaultImage;

    /**
     * Cut the image to a circle.
     */
    public boolean round;

    public ImageConfig(int defaultImage, boolean round) {
        this.defaultImage = defaultImage;
        this.round = round;
    }
}
