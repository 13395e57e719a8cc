/*
 * doInBackground grabs a frame with MediaMetadataRetriever off the UI thread. onPostExecute runs
 * on the UI thread, caches the bitmap and sets it on the view if the view still exists.
 */
package com.valreren.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Takes a frame of a video (local or remote URL) as its thumbnail, keeps it in the image cache
 * under the video URL and shows it in the ImageView.
 */
public class ThumbVideoTask extends AsyncTask<Void, Void, Bitmap> {

    private final ValrerenContext valrerenContext;
    /**
     * Weak references let the context and the view be freed while the task runs, so either may be
     * null when read.
     */
    private final WeakReference<Context> context;
    private final WeakReference<ImageView> imageViewReference;
    private final String videoUrl;

    public ThumbVideoTask(ValrerenContext valrerenContext, Context context, ImageView imageView, String videoUrl) {
        this.valrerenContext = valrerenContext;
        this.context = new WeakReference<>(context);
        this.imageViewReference = new WeakReference<>(imageView);
        this.videoUrl = videoUrl;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // URLs starting with http need a connection. A null URL, or a remote URL with no
        // connection, gives no thumbnail.
        if (videoUrl == null || (videoUrl.startsWith("http") && !Tools.existConnection(context.get()))) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoUrl.startsWith("http")) {
                // Remote sources use the overload that takes a header map, here an empty one.
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(videoUrl);
            }
            // With no time given, the retriever returns a representative frame of its own
            // choosing.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            Tools.logErrorMessage("no se pudo obtener la miniatura de " + videoUrl);
            return null;
        } finally {
            try {
                // The retriever is released in every case. An error while releasing is ignored, so
                // it cannot replace the result.
                retriever.release();
            } catch (Exception e) {
                // nothing to free
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The thumbnail is cached under the video URL even when the view is already gone.
        valrerenContext.getImageCache().put(videoUrl, bitmap);
        ImageView imageView = imageViewReference.get();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
