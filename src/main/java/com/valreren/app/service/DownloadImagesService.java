/*
 * Collects the download URLs of every speaker and map of the current event. It then fetches each
 * URL over HTTP, decodes it as a bitmap and saves it with PhotoManager under the URL and the
 * event. URLs already cached are skipped.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Map;
import com.valreren.app.model.Speaker;
import com.valreren.app.utils.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads ahead of time the images of the current event's speakers and maps into the photo
 * cache, so they show offline. forzeStop (set when the app closes) stops it between images.
 */
public class DownloadImagesService extends IntentService {

    public static boolean forzeStop = false;

    public DownloadImagesService() {
        super("DownloadImagesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        if (appEvent == null) {
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        for (Object speaker : valrerenContext.getDatabaseManager().getSpeakerRepository().getAll(appEvent.id)) {
            urls.addAll(((Speaker) speaker).getUrlsDownloables());
        }
        for (Object map : valrerenContext.getDatabaseManager().getMapRepository().getAll(appEvent.id)) {
            urls.addAll(((Map) map).getUrlsDownloables());
        }
        PhotoManager photoManager = valrerenContext.getPhotoManager();
        for (String url : urls) {
            // Checked before each image; a stop request or a lost connection ends the whole run,
            // not just the current image.
            if (forzeStop || !Tools.existConnection(this)) {
                return;
            }
            // Null URLs and images already cached are skipped, so a rerun only fetches what is
            // missing.
            if (url == null || photoManager.hasPhoto(url, appEvent)) {
                continue;
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // The limits are 15 s to connect and 30 s to read, given in milliseconds, so
                    // one slow server cannot hold the worker with no limit.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    InputStream in = connection.getInputStream();
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                    // A reply that does not decode as an image gives null and is not saved.
                    if (bitmap != null) {
                        photoManager.savePhoto(url, appEvent, bitmap);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                Tools.logErrorMessage("no se pudo descargar " + url);
            }
        }
    }
}
