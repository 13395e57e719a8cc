/*
 * Every request goes through execute, which opens an HttpURLConnection and adds Accept, device and
 * optional Bearer headers. It writes POST params as a UTF-8 form and returns the status with the
 * raw body. The protected helpers build the Bearer header through authorization, which asks the
 * client for its stored or new token when none is passed, and turn a 401 into
 * NotAuthorizedException. OAuth2Client fetches tokens through the same execute, without a Bearer
 * header.
 */
package com.valreren.app.oauth;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.FailConnectException;
import com.valreren.app.api.exception.NotAuthorizedException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import app.network.DeviceHeaderInterceptor;

/**
 * HTTP helpers of the legacy API: form POSTs and GETs with the OAuth2 token as Bearer header and
 * the device headers. A refused token (HTTP 401) gives NotAuthorizedException; a server that
 * cannot be reached gives FailConnectException. Other answers are returned as they come (the
 * legacy envelope carries its own status).
 */
public class OAuthUtils {

    /**
     * Timeouts are in milliseconds: 15 s to connect and 60 s to read the answer.
     */
    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 60000;

    /**
     * Result of one HTTP exchange.
     */
    public static class HttpResult {
        public final int code;
        /**
         * The whole response body; it is an empty array when the connection gave no stream to
         * read.
         */
        public final byte[] body;

        HttpResult(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        public String getText() {
            // The body is decoded as UTF-8 whatever charset the server declares.
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static String getProtectedPostResource(OAuth2Client client, Token token, String url, List<NameValuePair> params,
                                                  ApiTaskListener listener, String requestCode, String what) {
        // The progress message is set only when both a listener and a text are given; requestCode
        // only appears in the log line.
        if (listener != null && what != null) {
            listener.setMessage(what);
        }
        Tools.logMessage(String.format("POST %s (%s)", url, requestCode));
        HttpResult result = execute("POST", url, authorization(client, token), params);
        // Only a 401 raises here; other error statuses still return their body text, so the caller
        // reads the envelope's own status.
        checkAuthorized(result);
        return result.getText();
    }

    public static Map getProtectedPostResource2(OAuth2Client client, Token token, String url, List<NameValuePair> params,
                                                ApiTaskListener listener, String what) {
        String json = getProtectedPostResource(client, token, url, params, listener, null, what);
        try {
            // Gson with Map.class yields nested LinkedTreeMaps with numbers as Double; an empty
            // body gives null, and text that is not JSON becomes ApiException.
            return new Gson().fromJson(json, Map.class);
        } catch (JsonSyntaxException e) {
            throw new ApiException("error al procesar la respuesta");
        }
    }

    public static String getProtectedResource(OAuth2Client client, Token token, String url) {
        HttpResult result = execute("GET", url, authorization(client, token), null);
        checkAuthorized(result);
        return result.getText();
    }

    /**
     * The Bearer header of the given token; when there is none the client obtains one. No header
     * when neither is given (calls to the store).
     */
    private static String authorization(OAuth2Client client, Token token) {
        // An explicit token wins; otherwise the client returns its stored token or requests one
        // over the network. That request can itself throw RetrieveAccessTokenException or
        // FailConnectException.
        if (token == null && client != null) {
            token = client.getGlobalAccessToken();
        }
        return token != null ? Token.getAuthorizationHeaderForAccessToken(token.getAccessToken()) : null;
    }

    private static void checkAuthorized(HttpResult result) {
        // Only status 401 counts as refused; 403 and other errors pass through as normal results.
        if (result.code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new NotAuthorizedException("no autorizado");
        }
    }

    /**
     * Sends one request (params as an url-encoded form for POST, none for GET) and reads the whole
     * answer, whatever its status.
     */
    public static HttpResult execute(String method, String url, String authorization, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            // All headers are set before the body is written, because getOutputStream connects and
            // request properties can no longer be changed after that.
            addDeviceHeaders(connection);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if ("POST".equals(method)) {
                // The form is encoded first so its exact byte length is known for fixed-length
                // streaming; for example, a=1 and b="x y" give "a=1&b=x+y", which is 9 bytes.
                byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // For status 400 and above, getInputStream would throw, so the error stream is read
            // instead; it may be null, which readAll turns into an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, readAll(in));
        } catch (IOException e) {
            Tools.logErrorMessage("error de conexión con " + url + ": " + e.getMessage());
            throw new FailConnectException("error de conexión con el servidor");
        } finally {
            if (connection != null) {
                // The connection is released in finally, after both a successful read and a
                // failure.
                connection.disconnect();
            }
        }
    }

    private static void addDeviceHeaders(HttpURLConnection connection) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        connection.setRequestProperty(DeviceHeaderInterceptor.HEADER_PLATFORM, "android");
        // The language is the bare ISO code of the default locale, for example "es".
        connection.setRequestProperty(DeviceHeaderInterceptor.HEADER_LANGUAGE, java.util.Locale.getDefault().getLanguage());
        // Version and device id are added only once the app context exists, and each is left out
        // when it is null.
        if (valrerenContext != null && valrerenContext.getContext() != null) {
            String version = DeviceHeaderInterceptor.getAppVersion(valrerenContext.getContext());
            if (version != null) {
                connection.setRequestProperty(DeviceHeaderInterceptor.HEADER_APP_VERSION, version);
            }
            String uuid = DeviceHeaderInterceptor.getDeviceUuid(valrerenContext.getContext());
            if (uuid != null) {
                connection.setRequestProperty(DeviceHeaderInterceptor.HEADER_UUID, uuid);
            }
        }
    }

    static String encodeForm(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                // '&' goes only between pairs, so an empty or null list gives an empty body.
                if (form.length() > 0) {
                    form.append('&');
                }
                // Form encoding turns a space into '+' and escapes '&', so q="a b&c" gives
                // "q=a+b%26c"; a null value is sent as an empty "name=".
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() != null ? pair.getValue() : "", "UTF-8"));
            }
        }
        return form.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        byte[] buffer = new byte[8192];
        int len;
        // The loop stops at end of stream, where read returns -1.
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }
}
