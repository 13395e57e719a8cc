package com.valreren.app.api;

import com.google.gson.Gson;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.GalleryImagesParser;

/**
 * Task 33: one page of the images of a gallery section; nextUrl is the next page given by the
 * previous one, null for the first.
 */
public class ApiGalleryImagesTask extends ApiTask {

    private final AppEvent appEvent;
    private final String sectionId;
    private final String nextUrl;

    public ApiGalleryImagesTask(ApiTaskListener listener, AppEvent appEvent, String sectionId, String nextUrl) {
        super(listener);
        this.appEvent = appEvent;
        this.sectionId = sectionId;
        this.nextUrl = nextUrl;
    }

    @Override
    protected Object doAction() {
        return readPage(this, appEvent, sectionId, nextUrl);
    }

    static GalleryImagesParser readPage(ApiTask task, AppEvent appEvent, String sectionId, String nextUrl) {
        String url = nextUrl != null ? nextUrl
                : task.apiUrl("/api/gallery/" + enc(appEvent.id) + "/section/" + enc(sectionId) + "/images");
        return new Gson().fromJson(task.get(url), GalleryImagesParser.class);
    }

    @Override
    protected Integer getAction() {
        return 33;
    }
}
