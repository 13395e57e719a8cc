/*
 * Walks every page of a gallery section's images and groups them into one map keyed by category
 * id, which becomes the task result. Pages are read through ApiGalleryImagesTask.readPage starting
 * from nextUrl. After each page, progress is reported as the number of images read so far against
 * the total count. The loop follows each page's next link until there is none or the task is
 * cancelled.
 */
package com.valreren.app.api;

import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.GalleryImagesParser;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task 45: every image of a gallery section (all pages), grouped by category id; images without
 * category go under "NA".
 */
public class ApiGalleryImages2Task extends ApiTask {

    public static final String NO_CATEGORY = "NA";

    private final AppEvent appEvent;
    private final String sectionId;
    private final String nextUrl;

    public ApiGalleryImages2Task(ApiTaskListener listener, AppEvent appEvent, String sectionId, String nextUrl) {
        super(listener);
        this.appEvent = appEvent;
        this.sectionId = sectionId;
        this.nextUrl = nextUrl;
    }

    @Override
    protected Object doAction() {
        HashMap<String, ArrayList<GalleryImagesParser.Image>> byCategory = new HashMap<>();
        String url = nextUrl;
        int read = 0;
        do {
            GalleryImagesParser page = ApiGalleryImagesTask.readPage(this, appEvent, sectionId, url);
            for (GalleryImagesParser.Image image : page.content) {
                // An image with no category, or whose category has no id, goes under NO_CATEGORY.
                // For example, two uncategorised images and one in category 7 give the keys NA (2
                // images) and 7 (1 image).
                String key = image.category != null && image.category.id != null ? image.category.id : NO_CATEGORY;
                ArrayList<GalleryImagesParser.Image> images = byCategory.get(key);
                if (images == null) {
                    images = new ArrayList<>();
                    byCategory.put(key, images);
                }
                images.add(image);
            }
            read += page.content.size();
            // read is cumulative: pages of 20 and 20 images out of 45 report 20/45 and then 40/45.
            reportProgress(read, page.metadata.total_count);
            // A missing links object ends the loop just as a missing next link does. After a
            // cancel, the images grouped so far are still returned.
            url = page.metadata.links != null ? page.metadata.links.next : null;
        } while (url != null && !isCancelled());
        return byCategory;
    }

    @Override
    protected Integer getAction() {
        return 45;
    }
}
