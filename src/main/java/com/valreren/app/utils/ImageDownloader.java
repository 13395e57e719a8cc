/*
 * Loads url images into ImageView instances, checking sources in order: the in-memory LruCache,
 * then the PhotoManager store for the event, then a background download. Downloaded images are
 * saved to both caches under the same event-scoped key. Each view's tag holds the url it last
 * asked for, so a download that finishes late is not shown in a view that has moved on to another
 * url.
 */
package com.valreren.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.image.ImageConfig;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image from a url in an ImageView: from memory, from the PhotoManager files of the event
 * ("global" without event) or downloaded and saved there.
 */
public class ImageDownloader {

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig) {
        download(url, imageView, appEvent, imageConfig, null, false);
    }

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable onLoaded) {
        download(url, imageView, appEvent, imageConfig, onLoaded, false);
    }

    /**
     * @param force read the stored file again instead of the memory copy (for a file that is
     *              overwritten under the same name, like the local avatar)
     */
    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable onLoaded, boolean force) {
        // The tag is set before any return, so even a null url or a cache hit marks this view as
        // no longer waiting on an earlier download.
        imageView.setTag(url);
        if (url == null) {
            showDefault(imageView, imageConfig);
            runOnLoaded(onLoaded);
            return;
        }
        LruCache<String, Bitmap> cache = ValrerenContext.getInstance().getImageCache();
        String key = cacheKey(url, appEvent);
        // With force the memory copy is skipped, but a stored file still found is read and put
        // back, replacing the stale memory entry.
        Bitmap bitmap = force ? null : cache.get(key);
        if (bitmap == null) {
            PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();
            if (photoManager.hasPhoto(url, appEvent)) {
                bitmap = photoManager.getBitMapCache(url, appEvent);
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
            }
        }
        if (bitmap != null) {
            show(imageView, bitmap, imageConfig);
            runOnLoaded(onLoaded);
            return;
        }
        // The default image, or none, is shown while the download runs.
        showDefault(imageView, imageConfig);
        new DownloadTask(url, imageView, appEvent, imageConfig, onLoaded).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static String cacheKey(String url, AppEvent appEvent) {
        // Keys are scoped by event, for example "global/<url>" without one, so the same url under
        // two events is cached separately.
        return (appEvent == null ? "global" : appEvent.id) + "/" + url;
    }

    private static void runOnLoaded(Runnable onLoaded) {
        if (onLoaded != null) {
            onLoaded.run();
        }
    }

    private static void showDefault(ImageView imageView, ImageConfig imageConfig) {
        if (imageConfig != null && imageConfig.defaultImage != 0) {
            imageView.setImageResource(imageConfig.defaultImage);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static void show(ImageView imageView, Bitmap bitmap, ImageConfig imageConfig) {
        if (imageConfig != null && imageConfig.round) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(imageView.getResources(), bitmap);
            drawable.setCircular(true);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        /**
         * A weak reference lets the view be collected while the download runs; the result is then
         * dropped.
         */
        private final WeakReference<ImageView> imageViewReference;
        private final AppEvent appEvent;
        private final ImageConfig imageConfig;
        private final Runnable onLoaded;

        DownloadTask(String url, ImageView imageView, AppEvent appEvent, ImageConfig imageConfig, Runnable onLoaded) {
            this.url = url;
            this.imageViewReference = new WeakReference<>(imageView);
            this.appEvent = appEvent;
            this.imageConfig = imageConfig;
            this.onLoaded = onLoaded;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        input.close();
                    }
                    if (bitmap != null) {
                        // The file is saved and the memory cache filled on the background thread,
                        // before the result reaches the UI thread.
                        ValrerenContext.getInstance().getPhotoManager().savePhoto(url, appEvent, bitmap);
                        ValrerenContext.getInstance().getImageCache().put(cacheKey(url, appEvent), bitmap);
                    }
                    return bitmap;
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Tools.logErrorMessage("error downloading image " + url + ": " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ImageView imageView = imageViewReference.get();
            // The view may have been recycled for another url meanwhile.
            if (bitmap != null && imageView != null && url.equals(imageView.getTag())) {
                show(imageView, bitmap, imageConfig);
            }
            // onLoaded runs after every download, even when it failed or the view no longer wants
            // this url.
            runOnLoaded(onLoaded);
        }
    }
}
