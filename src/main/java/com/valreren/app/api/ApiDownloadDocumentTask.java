/*
 * Fetches a document with a GET request whose authorization header is built from the global access
 * token. The whole response body is written to the file DocumentManager names for the url and
 * suffix, and FinishDownloadEvent is posted once the write succeeds. A non-200 status or a failed
 * write ends in ApiException, and the passBack object is returned unchanged as the result.
 */
package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.fragment.ApiTaskFragment;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.model.Openable;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.OAuthUtils;
import com.valreren.app.oauth.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Task 2: downloads a document (with the token) into the documents folder, where DocumentManager
 * finds it by url and suffix; the result is the object given to pass back. Posts
 * FinishDownloadEvent when done.
 */
public class ApiDownloadDocumentTask extends ApiTask {

    private final String url;
    private final String suffix;
    private final Openable passBack;

    public ApiDownloadDocumentTask(ApiTaskFragment apiTaskFragment, String url, String suffix, Openable passBack) {
        super(apiTaskFragment);
        this.url = url;
        this.suffix = suffix;
        this.passBack = passBack;
    }

    @Override
    protected Object doAction() {
        valrerenContext.getApiManager().checkConnection();
        OAuth2Client client = getClient();
        Token token = client.getGlobalAccessToken();
        OAuthUtils.HttpResult result = OAuthUtils.execute("GET", url, Token.getAuthorizationHeaderForAccessToken(token.getAccessToken()), null);
        // Only status 200 counts as success; any other code, such as 204 or a redirect, fails here
        // before any file is touched.
        if (result.code != 200) {
            throw new ApiException("error al descargar el documento");
        }
        File file = valrerenContext.getDocumentManager().getDocumentFile(url, suffix);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The body is held in memory and written in a single call. close sits inside the try,
            // so a failure while closing also deletes the file.
            out.write(result.body);
            out.close();
        } catch (IOException e) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // Deleting the file leaves no partly written document at the path for this url and
            // suffix.
            file.delete();
            throw new ApiException("error al guardar el documento");
        }
        ValrerenApplication.bus.post(new FinishDownloadEvent());
        return passBack;
    }

    @Override
    protected Integer getAction() {
        return 2;
    }

    public static class FinishDownloadEvent {
    }
}
