/*
 * Handles each intent on the IntentService worker thread. onHandleIntent checks for a current
 * event and a connection, then calls check and records the check time. It posts SynCheckEvent in
 * all cases, even after a failure. check sends requests to the event's API paths through post,
 * with the global access token, and content takes the "content" field of each JSON reply.
 * Notifications are stored with createOrUpdate, message threads are refreshed through
 * MessageThreadManager, and the unread comments task is queued on the main thread.
 */
package com.valreren.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.valreren.app.api.ApiCommentsCheckUnreadTask;
import com.valreren.app.api.ApiSyncTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.LoadMessagesThreadEvent;
import com.valreren.app.event.SynCheckEvent;
import com.valreren.app.event.SynCheckNotificationEvent;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Notification;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;
import com.valreren.app.utils.Tools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Update check of the current event: new notifications since the last one stored, the user's
 * message threads (when logged) and the comments not read yet. Posts SynCheckNotificationEvent,
 * LoadMessagesThreadEvent and, at the end, SynCheckEvent. forzeStop (set when the app closes)
 * stops it between steps.
 */
public class CheckUpdatesBackgroundService extends IntentService {

    /**
     * Static, so every instance shares it. It is read before check and between check's steps, and
     * nothing in this class sets it back to false.
     */
    public static boolean forzeStop = false;

    public CheckUpdatesBackgroundService() {
        super("CheckUpdatesBackgroundService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        AppEvent appEvent = valrerenContext.getCurrentAppEvent();
        try {
            // Nothing is fetched without a current event or a connection; the finally block still
            // posts SynCheckEvent.
            if (appEvent != null && !forzeStop && Tools.existConnection(this)) {
                check(valrerenContext, appEvent);
                // Stored only after check returns without throwing, so a failed check keeps the
                // previous time.
                valrerenContext.setLastCheckForUpdates(appEvent.id, System.currentTimeMillis());
            }
        } catch (NotAuthorizedException | RetrieveAccessTokenException e) {
            // Authorization and token failures are posted on the bus for other parts of the app.
            // Other API and runtime errors are only logged.
            ValrerenApplication.bus.post(e);
        } catch (ApiException e) {
            Tools.logErrorMessage("update check: " + e.getMessage());
        } catch (RuntimeException e) {
            Tools.logErrorMessage("update check: " + e.getMessage());
        } finally {
            ValrerenApplication.bus.post(new SynCheckEvent());
        }
    }

    private void check(ValrerenContext valrerenContext, AppEvent appEvent) {
        DatabaseManager db = valrerenContext.getDatabaseManager();
        String eventPath = "/api/event/" + com.valreren.app.api.ApiTask.enc(appEvent.id);

        List<NameValuePair> params = new ArrayList<>();
        // last_check is the notification manager's last check time for this event. The reply's
        // content is read as a list of notification maps.
        params.add(new BasicNameValuePair("last_check", String.valueOf(valrerenContext.getNotificationManager().getLastCheck(appEvent))));
        Object notifications = content(post(valrerenContext, eventPath + "/notifications", params));
        // Content that is not a list is ignored. Each row goes through createOrUpdate, so a stored
        // notification with the same id is updated rather than added again. A failing row is
        // logged and the loop goes on.
        if (notifications instanceof List) {
            for (Object item : (List) notifications) {
                Notification notification = new Notification();
                notification.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item, appEvent);
                try {
                    db.getNotificationRepository().getDao().createOrUpdate(notification);
                } catch (SQLException e) {
                    Tools.logErrorMessage(e.getMessage());
                }
            }
        }
        // The unread count is posted even when no notifications came back.
        ValrerenApplication.bus.post(new SynCheckNotificationEvent(valrerenContext.getNotificationManager().getNotificationsNotReadNb()));

        if (forzeStop) {
            return;
        }
        // Threads are fetched only for a logged user. The reply content is turned back into JSON
        // so that ApiSyncTask can read it.
        if (valrerenContext.getApiManager().isUserLogged()) {
            Object threads = content(post(valrerenContext, eventPath + "/message-threads", null));
            if (threads instanceof List) {
                MessageThreadManager messageThreadManager = new MessageThreadManager(valrerenContext.getContext(),
                        db.getMessageThreadRepository(), db.getMessageRepository());
                messageThreadManager.updateMessageThreads(ApiSyncTask.readMessageThreads(new Gson().toJson(threads)));
                // The event only carries whether any message is unread, not the number.
                ValrerenApplication.bus.post(new LoadMessagesThreadEvent(messageThreadManager.getMessagesNotReadNb() > 0));
            }
        }

        if (forzeStop) {
            return;
        }
        // tasks are queued and started on the main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            // check returns before this runs, so the comments check ends after the service's own
            // SynCheckEvent may already be posted.
            valrerenContext.getManagerTask().addTask(new ApiCommentsCheckUnreadTask(appEvent, valrerenContext.getLastCheckComments(), null));
            valrerenContext.getManagerTask().launch();
        });
    }

    /**
     * Every request uses the API client's global access token, and a null params is sent as an
     * empty list.
     */
    private static String post(ValrerenContext valrerenContext, String path, List<NameValuePair> params) {
        OAuth2Client client = valrerenContext.getApiManager().getClient();
        Token token = client.getGlobalAccessToken();
        return token.postResource(client, token, valrerenContext.getAppPref().getApiUrl(path),
                params != null ? params : new ArrayList<NameValuePair>());
    }

    /**
     * Parses the reply as a map and returns its "content" entry. A missing key gives null, which
     * check treats as no data.
     */
    private static Object content(String json) {
        return new Gson().fromJson(json, Map.class).get("content");
    }
}
