/*
 * Static bitmap helpers: building a share intent that carries an image, downloading an image
 * decoded at a reduced size, scaling to a longest side, and box blurring. They are independent of
 * each other; the download helper opens the url twice through open().
 */
package com.valreren.app.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapTools {

    /**
     * Each output pixel averages up to 2 * 8 + 1 = 17 pixels along a line, fewer at the borders.
     */
    private static final int BLUR_RADIUS = 8;

    /**
     * Intent to share an image (written to a cache file exposed by the app's FileProvider) with
     * the event hashtag as text. Without bitmap only the text is shared.
     */
    public static Intent generateShareIntent(Context context, Bitmap bitmap, String imageId, String hashTag) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, hashTag);
        intent.setType("text/plain");
        // If there is no bitmap, or writing the file fails, the intent stays a text/plain share of
        // the hashtag alone.
        if (bitmap != null) {
            try {
                File dir = new File(context.getCacheDir(), "share");
                dir.mkdirs();
                // The file is named after imageId, so sharing the same id again overwrites the
                // earlier file.
                File file = new File(dir, "image_" + imageId + ".jpg");
                FileOutputStream os = new FileOutputStream(file);
                try {
                    // JPEG quality is 90 out of 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                } finally {
                    os.close();
                }
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");
                // The flag lets the receiving app read the content uri without holding storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IOException e) {
                Tools.logErrorMessage("error sharing image: " + e.getMessage());
            }
        }
        return intent;
    }

    /**
     * Downloads the image at url, decoded at the smallest power-of-two sample that still covers
     * the requested size.
     */
    public static Bitmap decodeSampledBitmapFromUrl(String url, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream input = open(url);
        try {
            // This first pass only reads the image size into outWidth and outHeight and returns no
            // bitmap. The stream is then closed and the url is opened again for the real decode.
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            // The sample size doubles while half the image divided by it still covers both
            // requested sides. For example, 4000x3000 with a 500x500 request goes 1, 2, 4, then
            // stops, since 1500 / 4 = 375 < 500, giving a sample of 4 and a decode of about
            // 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        input = open(url);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    private static InputStream open(String url) throws IOException {
        // Each call opens a separate connection and returns its input stream; the caller closes
        // the stream.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoInput(true);
        connection.connect();
        return connection.getInputStream();
    }

    /**
     * Scales the bitmap so its larger side is sizePx, keeping the proportions.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int sizePx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) width / (float) height;
        // For example, 400x200 scaled to 100 has ratio 2 and becomes 100x50. Square or taller
        // images take the else branch, so their height is sizePx.
        if (ratio > 1) {
            width = sizePx;
            // Math.max keeps the short side at least 1px for very thin images.
            height = Math.max(1, Math.round(sizePx / ratio));
        } else {
            height = sizePx;
            width = Math.max(1, Math.round(sizePx * ratio));
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Blurred copy of the bitmap (box blur, horizontal then vertical pass).
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        // The copy is mutable ARGB_8888, so pixels can be written back and the caller's bitmap is
        // left unchanged.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = copy.getWidth();
        int h = copy.getHeight();
        int[] pixels = new int[w * h];
        copy.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // Rows are blurred first (length w, pixel step 1, line step w), then columns (length h,
        // step w, line step 1), with tmp holding the result between passes.
        boxBlur(pixels, tmp, w, h, 1, w, BLUR_RADIUS);
        boxBlur(tmp, pixels, h, w, w, 1, BLUR_RADIUS);
        copy.setPixels(pixels, 0, w, 0, 0, w, h);
        return copy;
    }

    /**
     * Blurs each line of `lines` pixels (pixel step `step`, line step `lineStep`) into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut off at the line ends and n counts only the pixels inside, so
                // border pixels average over fewer neighbours. For example, i = 0 with radius 8
                // averages 9 pixels.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = src[base + k * step];
                    // The unsigned shift keeps alpha in 0..255 even when the top bit of the pixel
                    // is set.
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
