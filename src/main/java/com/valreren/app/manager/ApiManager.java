/*
 * Builds OAuth2 clients from the current user and private app config, stores serialized tokens in
 * obscured preferences, flattens nested maps into bracketed form parameters and checks network
 * connectivity. Tokens live under two kinds of key: one global PREFERENCES_TOKEN entry, and one
 * per event under NEXT_APP_TOKEN_PREFIX plus the event id. The per-event lookup falls back to the
 * global entry. Failures in checkConnection and saveToken reach callers through sneakyThrow
 * without being declared.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.model.User;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ApiManager {

    public static final String NEXT_APP_TOKEN_PREFIX = "NEXT_APP_TOKEN_";
    public static final String TOKEN_PREFERENCES = "com.valreren.app.api.manager.API_MANAGER";
    public static final String PREFERENCES_TOKEN = "TOKEN";

    ValrerenContext valrerenContext;

    OAuth2Client client;
    SharedPreferences preferences;
    Context context;

    public ApiManager(Context context) {
        this.valrerenContext = ValrerenContext.getInstance();
        this.preferences = null;
        this.client = null;

        this.context = context;
        // Every token read and write below goes through this wrapper around the private
        // TOKEN_PREFERENCES file.
        this.preferences = new ObscuredSharedPreferences(context, context.getSharedPreferences(TOKEN_PREFERENCES, Context.MODE_PRIVATE));
    }

    /**
     * A logged-in user's username and password are used; otherwise both are null and only the
     * global password is passed. Each call builds a new client and replaces the stored one, and
     * the user must be non-null.
     */
    public OAuth2Client getClient() {
        User user = this.valrerenContext.getUserManager().getUser();
        if (this.valrerenContext.getApiManager().isUserLogged()) {
            return this.getClient(user.getUsername(), user.getPassword(), user.getGlobalPassword());
        } else {
            return this.getClient(null, null, user.getGlobalPassword());
        }
    }

    public OAuth2Client getClient(String username, String password, String globalPassword) {
        this.client = new OAuth2Client(username, password, this.valrerenContext.getPrivateAppConfig().getClientId(), this.valrerenContext.getPrivateAppConfig().getClientSecret(), this.valrerenContext.getAppPref().getApiUrl(), globalPassword);
        return this.client;
    }

    /**
     * Recurses into HashMap values, extending the prefix each time. Prefix "item" with {id: 5,
     * meta: {tag: null}} gives item[id]=5 and item[meta][tag]="". Null becomes an empty string,
     * any other non-HashMap value goes through String.valueOf, and the order follows HashMap
     * iteration.
     */
    private void getInnerValuePairs(List<NameValuePair> valuePairs, String prefix, HashMap<String, Object> map) {
        String key;
        String value;
        for (Map.Entry<String, Object> item : map.entrySet()) {
            if (!(item.getValue() instanceof HashMap)) {
                key = item.getKey();
                value = item.getValue() != null ? String.valueOf(item.getValue()) : "";
                valuePairs.add(new BasicNameValuePair(String.format("%s[%s]", prefix, key), value));
            } else {
                this.getInnerValuePairs(valuePairs, String.format("%s[%s]", prefix, item.getKey()), (HashMap<String, Object>) item.getValue());
            }
        }
    }

    /**
     * Falls back to the global token when there is no per-event entry or it yields no token;
     * returns null if neither is stored.
     */
    public Token _getToken(String appEventId) {
        String tokenSerialized = this.preferences.getString(NEXT_APP_TOKEN_PREFIX + appEventId, null);
        Token token = null;
        if (tokenSerialized != null) {
            token = Token.create(tokenSerialized);
        }
        if (token == null) {
            token = this.getToken();
        }
        return token;
    }

    /**
     * token must be non-null. apply() commits in memory at once and writes to disk asynchronously.
     */
    public void _saveToken(String appEventId, Token token) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(NEXT_APP_TOKEN_PREFIX + appEventId, token.serialize());
        editor.apply();
    }

    /**
     * Throws ApiException when there is no active network or it is not connected or available. The
     * catch rethrows that exception, or any failure in getting the service, unchanged.
     */
    public void checkConnection() {
        try {
            ConnectivityManager connec = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo networkInfo = connec.getActiveNetworkInfo();

            if ((networkInfo == null) || !networkInfo.isConnected() || !networkInfo.isAvailable())
                throw new ApiException("no hay conexi\u00f3n a internet");
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    /**
     * Putting null is the same as removing the key. Only the global token is cleared; the
     * per-event entries stay.
     */
    public void deleteToken() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(PREFERENCES_TOKEN, null);
        editor.apply();
    }

    public String getPreferencesToken() {
        return this.preferences.getString(PREFERENCES_TOKEN, null);
    }

    @Deprecated
    public Token getToken() {

        String tokenSerialized = this.getPreferencesToken();

        if (tokenSerialized != null) {
            return Token.create(tokenSerialized);
        }
        return null;
    }

    public List<NameValuePair> getValuePairs(String prefix, HashMap<String, Object> map) {
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(map.size());

        this.getInnerValuePairs(valuePairs, prefix, map);

        return valuePairs;
    }

    public boolean isAppEventSyncLogged() {
        return this.valrerenContext.getCurrentAppEvent().synLogged;
    }

    /**
     * Indica si el usuario actual figura como logueado
     *
     * @return verdadero si el usuario figura como logueado
     */
    public boolean isUserLogged() {
        return ValrerenContext.getInstance().getUserManager().getUser().getLogged();
    }

    /**
     * A null token throws ApiException inside the try, which the catch rethrows unchanged, and
     * nothing is written in that case.
     */
    @Deprecated
    public void saveToken(Token token) {

        try {

            SharedPreferences.Editor editor = this.preferences.edit();

            if (token == null) {
                throw new ApiException("No existen credenciales");
            }

            editor.putString(PREFERENCES_TOKEN, token.serialize());

            editor.apply();
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write "throw sneakyThrow(e)". The cast to T is
        // unchecked after erasure, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
