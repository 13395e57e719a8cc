/*
 * Probes connectivity with one uncached HTTP request that has timeouts, and reports whether a
 * captive portal is intercepting it; the result is only a boolean and nothing is kept between
 * calls.
 */
package com.valreren.app.utils.net;

import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {

    private static final String mWalledGardenUrl = "https://clients3.google.com/generate_204";
    private static final int WALLED_GARDEN_SOCKET_TIMEOUT_MS = 10000;

    // True when the check URL answers with something other than 204, e.g. a captive portal page
    public static boolean isWalledGardenConnection() {

        // Stays false if any IOException occurs, so a timeout or no network at all reads as "not
        // walled".
        boolean walledGarden = false;

        HttpURLConnection urlConnection = null;
        try {
            URL mUrl = new URL(mWalledGardenUrl);
            urlConnection = (HttpURLConnection) mUrl.openConnection();
            // Without this, a portal's 3xx redirect would be followed and its final status code
            // checked instead.
            urlConnection.setInstanceFollowRedirects(false);
            urlConnection.setConnectTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setReadTimeout(WALLED_GARDEN_SOCKET_TIMEOUT_MS);
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            walledGarden = (urlConnection.getResponseCode() != 204);

        } catch (IOException e) {

            Tools.logErrorMessage(e.getMessage());

        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return walledGarden;
    }
}
