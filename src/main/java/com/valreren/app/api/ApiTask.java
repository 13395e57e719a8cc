package com.valreren.app.api;

import com.google.gson.internal.LinkedTreeMap;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.AppNotExistsApiException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.backgroundtask.manager.task.BaseTask;
import com.valreren.app.model.Tag2Link;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.OAuthUtils;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.BaseParser;
import com.valreren.app.repository.BaseRepository;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background call of the API. doAction() runs off the main thread; an ApiException it throws is
 * kept and reported with the result, by task id (getAction()), to the activity of the
 * ApiTaskFragment or to the ApiTaskListener. Tasks without id (null) report nothing. A refused or
 * unobtainable token is also posted on the bus, where the screens end the session.
 */
public abstract class ApiTask extends BaseTask {

    protected final ValrerenContext valrerenContext = ValrerenContext.getInstance();

    protected final ApiTaskFragment apiTaskFragment;

    protected final ApiTaskListener listener;

    private ApiException exception;

    private int progress;

    public ApiTask(ApiTaskFragment apiTaskFragment) {
        super(null);
        this.apiTaskFragment = apiTaskFragment;
        this.listener = null;
        setId("task_" + getAction());
    }

    protected ApiTask(ApiTaskListener listener) {
        super(null);
        this.apiTaskFragment = null;
        this.listener = listener;
        setId("task_" + getAction());
    }

    protected ApiTask(ApiTaskListener listener, String id) {
        super(id);
        this.apiTaskFragment = null;
        this.listener = listener;
    }

    protected ApiTask(ApiTaskFragment apiTaskFragment, String id) {
        super(id);
        this.apiTaskFragment = apiTaskFragment;
        this.listener = null;
    }

    protected abstract Object doAction();

    /**
     * Task id reported to the listener; null reports nothing.
     */
    protected abstract Integer getAction();

    @Override
    public int getProgress() {
        return progress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (apiTaskFragment != null) {
            apiTaskFragment.onTaskStarted(this);
        }
        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            return doAction();
        } catch (ApiException e) {
            exception = e;
        } catch (RuntimeException e) {
            // answers the parsers could not read
            e.printStackTrace();
            exception = new ApiException("error al procesar la respuesta");
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        if (listener != null && values.length == 2) {
            listener.setProgress((Integer) values[0], (Integer) values[1]);
        }
        if (apiTaskFragment != null && values.length == 2) {
            apiTaskFragment.setProgress((Integer) values[0], (Integer) values[1]);
        }
    }

    protected void reportProgress(int done, int total) {
        progress = total > 0 ? done * 100 / total : 0;
        publishProgress(done, total);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (exception != null) {
            Tools.logErrorMessage(getId() + ": " + exception.getClass().getSimpleName() + " - " + exception.getMessage());
            if (exception instanceof NotAuthorizedException || exception instanceof RetrieveAccessTokenException) {
                ValrerenApplication.bus.post(exception);
            }
        }
        if (apiTaskFragment != null) {
            apiTaskFragment.onTaskFinished(this, getAction(), result, exception);
        }
        if (listener != null && getAction() != null) {
            listener.onTaskFinished(getAction(), result, exception);
        }
    }

    @Override
    protected void onCancelled(Object result) {
        if (apiTaskFragment != null) {
            apiTaskFragment.onTaskFinished(this, null, null, null);
        }
    }

    // -----------------------------------------------------------------------------------------
    // Helpers of the legacy API
    // -----------------------------------------------------------------------------------------

    /**
     * A value put in a path, URL-encoded.
     */
    public static String enc(String value) {
        try {
            return java.net.URLEncoder.encode(value != null ? value : "", "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * {api}path: the app's API URL (no trailing slash) joined to a path starting with "/".
     */
    protected String apiUrl(String path) {
        return valrerenContext.getAppPref().getApiUrl(path);
    }

    /**
     * {store}path: the container's API URL joined to a path starting with "/".
     */
    protected String storeUrl(String path) {
        String url = valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL");
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url + path;
    }

    protected OAuth2Client getClient() {
        return valrerenContext.getApiManager().getClient();
    }

    /**
     * POST of a form to {api}path with the current token; the answer must carry status 200
     * (otherwise ApiException with the server's message).
     */
    protected String post(String path, List<NameValuePair> params) {
        valrerenContext.getApiManager().checkConnection();
        OAuth2Client client = getClient();
        Token token = client.getGlobalAccessToken();
        return token.postResource(client, token, apiUrl(path), params != null ? params : new ArrayList<NameValuePair>());
    }

    /**
     * GET of an absolute URL with the current token; the answer must carry status 200.
     */
    protected String get(String url) {
        valrerenContext.getApiManager().checkConnection();
        OAuth2Client client = getClient();
        Token token = client.getGlobalAccessToken();
        return checkStatus(token.getResource(client, token, url), false);
    }

    /**
     * GET of {store}path without token; an unknown app (status 404) gives AppNotExistsApiException.
     */
    protected String getFromStore(String path) {
        valrerenContext.getApiManager().checkConnection();
        return checkStatus(OAuthUtils.getProtectedResource(null, null, storeUrl(path)), true);
    }

    /**
     * POST of a form to {store}path without token.
     */
    protected String postToStore(String path, List<NameValuePair> params) {
        valrerenContext.getApiManager().checkConnection();
        return checkStatus(OAuthUtils.getProtectedPostResource(null, null, storeUrl(path), params, null, getId(), null), true);
    }

    /**
     * Throws the envelope's error when its status code is not 200.
     */
    protected static String checkStatus(String json, boolean store) {
        try {
            JSONObject status = new JSONObject(json).getJSONObject("status");
            int code = status.getInt("code");
            if (code != 200) {
                String message = status.optString("message", null);
                if (store && code == 404) {
                    throw new AppNotExistsApiException(message != null ? message : "error", message != null);
                }
                throw new ApiException(message != null ? message : "error", message != null);
            }
        } catch (JSONException e) {
            throw new ApiException("error al procesar la respuesta");
        }
        return json;
    }

    /**
     * The object under key of the envelope's "data" (or "data" itself when key is null).
     */
    protected static LinkedTreeMap<String, Object> getData(String json, String key) {
        Object data = new com.google.gson.Gson().fromJson(json, java.util.Map.class).get("data");
        if (key != null && data != null) {
            data = BaseParser.getValue(data, key);
        }
        return (LinkedTreeMap<String, Object>) data;
    }

    /**
     * Stores the tags [{id, name}] of an object of the payload as Tag2 rows of the event.
     */
    public static void saveTag2Rows(Object tags, String appEventId) {
        if (!(tags instanceof List)) {
            return;
        }
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        for (Object item : (List) tags) {
            if (!(item instanceof java.util.Map)) {
                continue;
            }
            com.valreren.app.model.Tag2 tag2 = new com.valreren.app.model.Tag2();
            tag2.id = String.valueOf(((java.util.Map) item).get("id"));
            tag2.name = (String) ((java.util.Map) item).get("name");
            tag2.appEventId = appEventId;
            try {
                valrerenContext.getDatabaseManager().getTag2Repository().getDao().createOrUpdate(tag2);
            } catch (java.sql.SQLException e) {
                throw new ApiException("error al guardar las etiquetas");
            }
        }
    }

    /**
     * Builds an empty link row of an item's Tag2* table.
     */
    public interface TagLinkFactory {
        Tag2Link create();
    }

    /**
     * Links the item to each of its tags [{id, name}] with a new row (made by newLink) of the
     * Tag2* link table.
     */
    public static void saveTag2Links(Object tags, String itemId, String appEventId, BaseRepository links, TagLinkFactory newLink) {
        if (!(tags instanceof List)) {
            return;
        }
        for (Object tag : (List) tags) {
            if (!(tag instanceof java.util.Map)) {
                continue;
            }
            Tag2Link link = newLink.create();
            link.tagId = String.valueOf(((java.util.Map) tag).get("id"));
            link.itemId = itemId;
            link.appEventId = appEventId;
            try {
                links.getDao().createOrUpdate(link);
            } catch (java.sql.SQLException e) {
                throw new ApiException("error al guardar las etiquetas");
            }
        }
    }

    /**
     * The envelope's "content" list.
     */
    protected static List<LinkedTreeMap<String, Object>> getContentList(String json) {
        Object content = new com.google.gson.Gson().fromJson(json, java.util.Map.class).get("content");
        List<LinkedTreeMap<String, Object>> list = new ArrayList<>();
        if (content instanceof List) {
            for (Object item : (List) content) {
                list.add((LinkedTreeMap<String, Object>) item);
            }
        }
        return list;
    }
}
