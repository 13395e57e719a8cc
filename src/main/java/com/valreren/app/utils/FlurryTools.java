/*
 * Builds string parameter maps and sends them as analytics events through the FirebaseAnalytics
 * instance held by ValrerenApplication. Event names are cleaned and maps are turned into Bundles
 * on the way. Calls made while that instance is null are dropped without error.
 */
package com.valreren.app.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valreren.app.application.ValrerenApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics logging, sent to Firebase Analytics once the application has set it up.
 */
public class FlurryTools {

    public static Map<String, String> getParams(String id, String type, String name, String appEventId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("name", name);
        // Null values may be put here; toBundle leaves them out of the event.
        params.put("app_event_id", appEventId);
        return params;
    }

    public static void logEvent(String name, Map<String, String> params) {
        FirebaseAnalytics analytics = ValrerenApplication.getFirebaseAnalytics();
        if (analytics == null) {
            return;
        }
        analytics.logEvent(toEventName(name), toBundle(params));
    }

    public static void pageLogEvent(String page, Map<String, String> params) {
        // The caller's map is copied rather than changed, and a "page" entry already in it is
        // replaced by the page argument.
        Map<String, String> pageParams = new HashMap<String, String>();
        if (params != null) {
            pageParams.putAll(params);
        }
        pageParams.put("page", page);
        logEvent("page_view", pageParams);
    }

    /**
     * Analytics event names allow letters, digits and underscores only.
     */
    private static String toEventName(String name) {
        // For example, "event.open-map" becomes "event_open_map".
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    private static Bundle toBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are skipped, so they do not appear in the logged event
                // at all.
                if (entry.getValue() != null) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        return bundle;
    }
}
