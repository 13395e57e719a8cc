/*
 * Signs in with a username and password through two HTTP GET calls and packs the resulting profile
 * JSON into a ResponseLogin. It implements OtherService but has no web flow: its URL and redirect
 * methods return null or false, so only getType and login do real work. login first requests an
 * auth cookie to learn the user id, then fetches that user's profile fields and adds the id to
 * them.
 */
package com.valreren.app.activity.otherservices;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ConnectorService implements OtherServiceActivity.OtherService {

    String username;
    String password;

    public ConnectorService(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    public String getAccessTokenUrl() {
        return null;
    }

    @Override
    public String getLoginError() {
        return null;
    }

    @Override
    public String getLoginUrl() {
        return null;
    }

    @Override
    public String getType() {
        return OtherServiceActivity.TYPE_CONNECTOR;
    }

    @Override
    public String getUserInfoUrl(String accessToken) {
        return null;
    }

    @Override
    public boolean isValidRedirectUrl(String url) {
        return false;
    }

    @Override
    public OtherServiceActivity.ResponseLogin login() {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            String url = String.format("https://connector.example/api/userplus/generate_auth_cookie?key=YOUR_API_KEY&username=%s&password=%s", encode(this.username), encode(this.password));
            HttpGet method = new HttpGet(url);
            HttpResponse result = client.execute(method);
            String response = null;
            // A status other than 200 on either request skips the rest, so the method still
            // returns a ResponseLogin, with response1 null; malformed JSON in the first reply
            // returns null instead.
            if (result.getStatusLine().getStatusCode() == 200) {
                // Ok
                String content = EntityUtils.toString(result.getEntity(), "UTF-8");
                Gson gson = new Gson();
                Map map;
                try {
                    map = gson.fromJson(content, Map.class);
                } catch (JsonSyntaxException ex) {
                    return null;
                }
                LinkedTreeMap userTreeMap = (LinkedTreeMap) map.get("user");
                // Gson reads untyped JSON numbers as Double, so the id is unboxed and cast to int,
                // e.g. 42.0 becomes 42, and is then written without a decimal point into the next
                // URL.
                int id = (int) (double) ((Double) userTreeMap.get("id"));


                String xprofile_url = String.format("https://connector.example/api/userplus/xprofile?key=YOUR_API_KEY&user_id=%s&field=default", String.valueOf(id));
                HttpGet xprofile_method = new HttpGet(xprofile_url);
                HttpResponse xprofile_result = client.execute(xprofile_method);
                if (xprofile_result.getStatusLine().getStatusCode() == 200) {
                    String xprofile_content = EntityUtils.toString(xprofile_result.getEntity(), "UTF-8");
                    HashMap<String, String> xprofile_map = gson.fromJson(xprofile_content, HashMap.class);
                    // The id is stored as a string before re-serializing, so response1 holds both
                    // the profile fields and the user id.
                    xprofile_map.put("id", String.valueOf(id));
                    response = gson.toJson(xprofile_map);
                }
            }

            OtherServiceActivity.ResponseLogin response_object = new OtherServiceActivity.ResponseLogin();
            response_object.response1 = response;
            return response_object;
        } catch (IOException e) {
            throw rethrow(e);
        } finally {
            // Runs after success or failure and shuts down the client used by both requests.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    public String parseRequestToken(String url) {
        return null;
    }

    // URL-encodes a query value; null stays null
    private static String encode(String value) throws UnsupportedEncodingException {
        // Keeps reserved characters from breaking the query, e.g. a b&c becomes a+b%26c.
        return value == null ? null : URLEncoder.encode(value, "UTF-8");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
