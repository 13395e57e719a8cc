package com.valreren.app.application;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;

import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.utils.Tools;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.Locale;

public class ValrerenApplication extends Application {

    /**
     * Last timestamp that the user's activity was visible.
     */
    private static Long lastActivityVisibleTimeStamp = new Date().getTime();

    /**
     * Whether an activity of the application is currently visible.
     */
    private static boolean activityVisible;

    /**
     * Only clears the flag; the visible timestamp is refreshed on resume, so after a pause it
     * keeps the moment the last activity came to the foreground.
     */
    public static void activityPaused() {
        activityVisible = false;
    }

    public static void activityResumed() {
        // The timestamp is stamped before the flag is set, so a reader that sees the activity as
        // visible also sees a fresh timestamp.
        lastActivityVisibleTimeStamp = new Date().getTime();
        activityVisible = true;
    }

    /**
     * Reference to the Firebase Analytics helper object.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Firebase Token string
     */
    public static String firebaseToken = null;

    /**
     * Returns null until onCreate has run, since the helper is only assigned there.
     */
    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static Long getLastActivityVisibleTimeStamp() {
        return lastActivityVisibleTimeStamp;
    }

    /**
     * Gets whether an activity of the application is visible.
     *
     * @return whether an activity of the application is visible.
     */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    /**
     * Main application event-oriented communication bus.
     */
    public static MainThreadBus bus = new MainThreadBus();

    /**
     * Singleton class with the app context.
     */
    protected ValrerenContext valrerenContext = null;

    /**
     * This will try to determine whether this app is running on an emulator.
     *
     * @return a boolean indicating whether the app is running on an emulator.
     */
    public boolean isEmulator() {
        // Any one of these build markers is enough to treat the device as an emulator; a real
        // device whose fingerprint starts with "generic" or "unknown" is reported as one too.
        String buildDetails = android.os.Build.FINGERPRINT;
        if (buildDetails.startsWith("generic") ||
                buildDetails.startsWith("unknown") ||
                android.os.Build.MODEL.contains("sdk_") ||
                android.os.Build.MODEL.contains("Emulator") ||
                android.os.Build.MODEL.contains("Android SDK built for x86") ||
                android.os.Build.MANUFACTURER.toLowerCase().contains("genymotion") ||
                android.os.Build.MANUFACTURER.toLowerCase().contains("genymobile") ||
                android.os.Build.BRAND.toLowerCase().contains("genymotion") ||
                android.os.Build.BRAND.toLowerCase().contains("genymobile") ||
                android.os.Build.MODEL.toLowerCase().contains("genymotion") ||
                android.os.Build.MODEL.toLowerCase().contains("genymobile") ||
                android.os.Build.BRAND.startsWith("generic")) {
            return true;
        }

        return false;
    }

    @Override
    public void onCreate() {
        Tools.logMessage("INIT APPLICATION");
        super.onCreate();

        // The context must exist before any step below, since the token removal, preferences,
        // config lookup and locale all come through it.
        this.valrerenContext = ValrerenContext.getInstance(this);

        // Every process start drops the stored API token, so each launch begins without the token
        // from the previous run.
        this.valrerenContext.getApiManager().deleteToken();

        // Set Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Sets the debug mode option from the app configuration
        AppPreferences appPreferences = this.valrerenContext.getAppPref();
        // The debug flag is read from the app configuration and written into the stored
        // preferences on every start, overriding any earlier stored value.
        appPreferences.config.global.debug = this.valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
        appPreferences.save();

        Configuration config = getResources().getConfiguration();
        // Only the language part of the device locale is kept; a device locale "es_ES" is stored
        // as "es".
        this.valrerenContext.setOriginalAndGenuineAwesomeLocale(new Locale(config.locale.getLanguage()));

        // Outside debug mode the process exits at once on a detected emulator, which is why the
        // debug flag has to be stored before this check.
        if (!this.valrerenContext.isDebugMode() && isEmulator()) {
            System.exit(0);
        }
    }
}
