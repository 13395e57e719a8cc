package com.valreren.app.api;

import com.google.gson.Gson;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.AppEvent;
import com.valreren.app.parser.gson.CommentsImageParser;

/**
 * Task 26: one page of the images posted in a comments thread (of a session when agendaId is
 * set); nextUrl is the next page given by the previous one, null for the first.
 */
public class ApiCommentsImageTask extends ApiTask {

    private final AppEvent appEvent;
    private final String agendaId;
    private final String nextUrl;
    private final String threadId;

    public ApiCommentsImageTask(ApiTaskListener listener, AppEvent appEvent, String agendaId, String nextUrl, String threadId) {
        super(listener);
        this.appEvent = appEvent;
        this.agendaId = agendaId;
        this.nextUrl = nextUrl;
        this.threadId = threadId;
    }

    @Override
    protected Object doAction() {
        String url = nextUrl;
        if (url == null) {
            url = apiUrl("/api/comment/" + enc(appEvent.id) + "/images?thread_id=" + enc(threadId)
                    + (agendaId != null ? "&agenda_id=" + enc(agendaId) : ""));
        }
        return new Gson().fromJson(get(url), CommentsImageParser.class);
    }

    @Override
    protected Integer getAction() {
        return 26;
    }
}
