/*
 * Glide bitmap transformation that rounds an image's corners and frames it in a filled rounded
 * rectangle of borderColor, margin pixels wide on every side. Glide compares and caches
 * transformed results through equals, hashCode and updateDiskCacheKey, so all three use radius,
 * margin and borderColor. transform returns a new bitmap that is twice the margin larger than the
 * source in each dimension.
 */
package com.valreren.app.next.app.section.meetings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public class RoundedBorderTransformation extends BitmapTransformation {

    private final int radius;
    private final int margin;
    private final int borderColor;

    public RoundedBorderTransformation(int radius, int margin, int borderColor) {
        // The radius must be positive; zero or a negative value throws IllegalArgumentException.
        Preconditions.checkArgument(radius > 0, "roundingRadius must be greater than 0.");
        this.radius = radius;
        this.margin = margin;
        this.borderColor = borderColor;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundedBorderTransformation) {
            RoundedBorderTransformation other = ((RoundedBorderTransformation) o);
            return other.radius == radius && other.margin == margin && other.borderColor == borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 783271183 + radius * 1000 + margin * 100 + borderColor * 10;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // An immutable source is replaced with a mutable ARGB_8888 copy, and the result then uses
        // that copy's config.
        if (!source.isMutable()) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
        }

        // Example: a 100x80 source with margin 4 gives a 108x88 result.
        Bitmap result = Bitmap.createBitmap(source.getWidth() + margin * 2, source.getHeight() + margin * 2, source.getConfig());

        Bitmap rounded = TransformationUtils.roundedCorners(pool, source, radius);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(margin);

        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.TRANSPARENT);
        int width = result.getWidth();
        int height = result.getHeight();
        // The border's corner radii are scaled by result size over requested output size using
        // integer math. Example: radius 10, width 108 and outWidth 100 give 1080 / 100 = 10.
        canvas.drawRoundRect(0, 0, width, height, radius * width / outWidth, radius * height / outHeight, paint);
        // The rounded image is drawn offset by margin, so the filled rectangle shows only as the
        // surrounding border.
        canvas.drawBitmap(rounded, margin, margin, paint);

        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key string includes all three parameters so that results with different settings get
        // separate disk cache entries.
        messageDigest.update(("com.valreren.sdk.base.glide.bitmap.RoundCornersTransformation"
                + radius
                + ";" + margin
                + ";" + borderColor).getBytes(Key.CHARSET));

    }
}
