/*
 * Offers event-level helpers: a download check delegated to the event repository, uninstalling an
 * event by clearing its downloaded flag and deleting its image folder, and grouping events into
 * month sections for a headed list.
 */
package com.valreren.app.manager;

import android.content.Context;

import com.valreren.app.adapter.header.Header;
import com.valreren.app.model.AppEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;

public class AppEventManager extends BaseManager {

    public AppEventManager(Context context) {
        super(context);
    }

    public boolean hasEventsDownloaded() {
        return valrerenContext.getDatabaseManager().getAppEventRepository().hasEventsDownloaded();
    }

    /**
     * Marks the event as not downloaded and removes its stored images.
     */
    public void uninstallAppEvent(AppEvent appEvent) {
        appEvent.downloaded = false;
        valrerenContext.getDatabaseManager().getAppEventRepository().update(appEvent);
        // The flag is saved before the files go, so a failed deletion still leaves the event
        // marked not downloaded.
        deleteRecursive(new File(valrerenContext.getImagesDir() + appEvent.id));
    }

    private void deleteRecursive(File file) {
        // listFiles returns null for a plain file or missing path, so only directories recurse;
        // children go first because File.delete cannot remove a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * The events ordered by start date, each month preceded by a header with its name.
     */
    public LinkedList groupEvents(ArrayList<AppEvent> appEvents) {
        ArrayList<AppEvent> sorted = new ArrayList<>(appEvents);
        Collections.sort(sorted, new Comparator<AppEvent>() {
            @Override
            public int compare(AppEvent lhs, AppEvent rhs) {
                if (lhs.dateFrom == null || rhs.dateFrom == null) {
                    // Events without a start date sort after dated ones and compare equal among
                    // themselves.
                    return lhs.dateFrom == null ? (rhs.dateFrom == null ? 0 : 1) : -1;
                }
                return lhs.dateFrom.compareTo(rhs.dateFrom);
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        LinkedList<Object> items = new LinkedList<>();
        String currentHeader = null;
        for (AppEvent appEvent : sorted) {
            String header = appEvent.dateFrom != null ? format.format(appEvent.dateFrom) : "";
            // Each header is compared only with the previous one, which works because the list is
            // sorted: two events in one month and one in the next give header, event, event,
            // header, event. The first event always gets a header, since currentHeader starts
            // null.
            if (!header.equals(currentHeader)) {
                items.add(new Header(header));
                currentHeader = header;
            }
            items.add(appEvent);
        }
        return items;
    }
}
