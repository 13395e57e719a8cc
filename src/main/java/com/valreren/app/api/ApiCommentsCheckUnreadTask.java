/*
 * Asks the server how many of an event's comments came after the last check, then records and
 * broadcasts the answer. The count and the server's check time go into the app preferences, which
 * are saved. A NewCommentsEvent carrying the count is then posted on the application bus, and the
 * count is also the task's result.
 */
package com.valreren.app.api;

import com.google.gson.internal.LinkedTreeMap;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.event.NewCommentsEvent;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.BaseParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Counts the comments of the event posted since the last check (Unix seconds; all when null),
 * stores the count and the time of this check, and posts NewCommentsEvent.
 */
public class ApiCommentsCheckUnreadTask extends ApiTask {

    private final AppEvent appEvent;

    private final Long lastCheck;

    public ApiCommentsCheckUnreadTask(AppEvent appEvent, Long lastCheck, ApiTaskListener listener) {
        super(listener, "task_comments_unread");
        this.appEvent = appEvent;
        this.lastCheck = lastCheck;
    }

    @Override
    protected Object doAction() {
        List<NameValuePair> params = new ArrayList<>();
        // When there is no previous check, the last_check field is left out entirely rather than
        // sent empty.
        if (lastCheck != null) {
            params.add(new BasicNameValuePair("last_check", String.valueOf(lastCheck)));
        }
        LinkedTreeMap<String, Object> data = getData(post("/api/comment/" + enc(appEvent.id) + "/unread", params), null);
        Integer nbComments = BaseParser.getIntValue(data, "nb_comments");
        Object checkedAt = BaseParser.getValue(data, "last_check");
        // A missing nb_comments counts as 0, so the stored count, the posted event and the result
        // always carry a number.
        int nb = nbComments != null ? nbComments : 0;
        AppPreferences appPref = valrerenContext.getAppPref();
        appPref.setNbUnreadComments(nb);
        // Only a Double is taken as the server's check time, and it is rounded to a long; for
        // example, 1.5E9 becomes 1500000000. If the value is absent or of another type, the device
        // clock in Unix seconds is stored instead.
        appPref.setLastCheckComments(checkedAt instanceof Double ? Math.round((Double) checkedAt) : System.currentTimeMillis() / 1000L);
        appPref.save();
        ValrerenApplication.bus.post(new NewCommentsEvent(nb));
        return nb;
    }

    @Override
    protected Integer getAction() {
        return null;
    }
}
