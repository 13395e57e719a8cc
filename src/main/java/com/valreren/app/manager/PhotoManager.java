/*
 * Maps an image name or url, plus an optional event, to a file path on the device. It reads,
 * checks and writes bitmaps at that path. When a bitmap is missing, it starts an asynchronous task
 * that fetches and caches it. Each path goes through getFileHashed, which creates the event folder
 * on first use. A set of getters returns fixed ImageConfig values: avatar screens use a rounded
 * default image, and the other screens use a no-image or map placeholder.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.ImageConfig;
import com.valreren.app.utils.image.asynctask.BitmapCacheTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stored images: one folder per event under the images dir ("global" without event), each image
 * kept as md5(url) plus the url's extension, the same layout BitmapCacheTask uses.
 */
public class PhotoManager extends BaseManager {

    public PhotoManager(Context context) {
        super(context);
    }

    private File getDir(AppEvent appEvent) {
        // The event id or "global" is appended to the images dir string with no separator added
        // here, so that string has to end in one for the folder to sit inside it.
        File dir = new File(valrerenContext.getImagesDir() + (appEvent == null ? "global" : appEvent.id));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private String getHash(String src) {
        // The extension is whatever follows the last dot of the last path segment. For example,
        // "a/b/photo.jpg" gives segment "photo.jpg", parts ["photo","jpg"] and the name md5 +
        // ".jpg". A name with no slash uses the whole string as its segment. A segment with no
        // dot, such as "avatar", becomes the extension itself, giving md5 + ".avatar".
        String[] tmp = src.substring(src.lastIndexOf('/') + 1).split("\\.");
        return Tools.md5(src) + "." + tmp[tmp.length - 1];
    }

    /**
     * Because it goes through getDir, even a plain existence check creates the event folder.
     */
    public File getFileHashed(String name, AppEvent appEvent) {
        return new File(getDir(appEvent), getHash(name));
    }

    public boolean hasPhoto(String url, AppEvent appEvent) {
        if (url == null) {
            return false;
        }
        // Only the final name counts, so an interrupted write that left a ".part" file is reported
        // as no photo.
        return getFileHashed(url, appEvent).exists();
    }

    public Bitmap getBitmap(String url, AppEvent appEvent, BitmapFactory.Options options) {
        if (url == null) {
            return null;
        }
        try {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
            // A bitmap too large for memory is also turned into null here instead of crashing.
            return BitmapFactory.decodeFile(getFileHashed(url, appEvent).getPath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public Bitmap getBitMapCache(String url, AppEvent appEvent) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 decodes at four bytes per pixel, with full colour and alpha.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return getBitmap(url, appEvent, options);
    }

    public void savePhoto(String name, AppEvent appEvent, Bitmap photo) {
        File file = getFileHashed(name, appEvent);
        // Written aside and then renamed, so a screen reading the image meanwhile never gets half a file.
        File part = new File(file.getPath() + ".part");
        String mimeType = Tools.getMimeType(name);
        // The format comes from the original name, not from the bitmap. Only "image/png" gives
        // PNG; any other or unknown type is written as JPEG. For PNG the quality of 100 has no
        // effect, since PNG is lossless.
        Bitmap.CompressFormat format = "image/png".equals(mimeType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(part);
            photo.compress(format, 100, os);
            os.flush();
            os.close();
            // Nulling the stream after a successful close keeps the finally block from closing it
            // a second time. The finally block then only closes a stream left open by a failed
            // write.
            os = null;
            part.renameTo(file);
        } catch (IOException e) {
            Tools.logErrorMessage("no se ha podido guardar la foto: " + e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows the stored image at once when there is one, else downloads, stores and shows it.
     */
    public void setBitMapInImageViewFromUrl(ImageView imageView, String url, AppEvent appEvent) {
        // The task receives the event id, or null without an event, and is run only when isCached
        // reports false. It uses the thread pool so several images can load in parallel, rather
        // than queuing on AsyncTask's serial default executor.
        BitmapCacheTask task = new BitmapCacheTask(context, imageView, url, appEvent == null ? null : appEvent.id);
        if (!task.isCached()) {
            task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private ImageConfig avatarConfig(Integer defaultImage) {
        // Avatar configs pass true as the second argument and use the rounded avatar unless a
        // default image is given. Every non-avatar config passes false.
        return new ImageConfig(defaultImage != null ? defaultImage : R.drawable.default_avatar_rounded, true);
    }

    public ImageConfig getAgendaQuestionListConfig(Integer defaultImage) {
        return avatarConfig(defaultImage);
    }

    public ImageConfig getSpeakerListConfig(Integer defaultImage) {
        return avatarConfig(defaultImage);
    }

    public ImageConfig getSpeakerDetailConfig() {
        return avatarConfig(null);
    }

    public ImageConfig getAttendeeDetailConfig() {
        return avatarConfig(null);
    }

    public ImageConfig getAttendeeListConfig() {
        return avatarConfig(null);
    }

    public ImageConfig getUserDrawerConfig() {
        return avatarConfig(null);
    }

    public ImageConfig getAppEventDetailConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getExhibitorDetailConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getExhibitorListConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getSponsorDetailConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getGalleryListConfig() {
        return new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getGenericItemDetailConfig(boolean round) {
        // A round item detail gets the same config as the avatar screens; otherwise it gets the
        // no-image placeholder.
        return round ? avatarConfig(null) : new ImageConfig(R.drawable.ic_no_image, false);
    }

    public ImageConfig getMapDetailConfig() {
        return new ImageConfig(R.drawable.ic_map_default_no_image, false);
    }

    public ImageConfig getMapListConfig() {
        return new ImageConfig(R.drawable.ic_map_default_no_image, false);
    }
}
