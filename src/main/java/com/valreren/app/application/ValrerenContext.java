/*
 * Holds the process-wide state of the app as one lazily created singleton: manifest meta-data
 * settings, the current scope (the container database listing apps, or one app's own database),
 * the open app and event, per-app configs stored on the device, and the managers. The scope
 * methods change globalMode and activeAppName first and then call switchDatabase, which releases
 * the database and nulls the data managers so the getters rebuild them against the new scope on
 * next use. Per-app configs are JSON strings under prefixed keys in an ObscuredSharedPreferences,
 * and loading them copies values into AppPreferences. Update bookkeeping lives only in memory:
 * per-event check times, the app-list download time and whether a new version has been offered.
 */
package com.valreren.app.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.LruCache;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valreren.app.R;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.content.ObscuredSharedPreferences;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.service.CheckUpdatesBackgroundService;

import org.apache.http.NameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Singleton with the state of the running app: build configuration, the scope (the container with
 * its app list, or one app with its own database and configs), the current app and event, and the
 * managers. Managers are built on first use, because their constructors call getInstance().
 */
public class ValrerenContext {

    /**
     * Names of manifest meta-data entries read through getConfigValue; each is the shared prefix
     * plus a fixed suffix.
     */
    public static final String CONFIG_PREFIX = "com.valreren.app.";
    public static final String CONFIG_CONTAINER_PRIVATE = CONFIG_PREFIX + "CONTAINER_PRIVATE";
    public static final String CONFIG_APP_BUTTON_COLOR = CONFIG_PREFIX + "APP_BUTTON_COLOR";
    public static final String CONFIG_APP_SPLASH_BACKGROUND = CONFIG_PREFIX + "APP_SPLASH_BACKGROUND";
    public static final String CONFIG_ALTERNATE_SPLASH = CONFIG_PREFIX + "ALTERNATE_SPLASH";
    public static final String CONFIG_LOAD_APP_NAME = CONFIG_PREFIX + "LOAD_APP_NAME";

    /**
     * Fallbacks returned by getConfigColor when the colour key is absent or configured as empty
     * text.
     */
    public static final String DEFAULT_BUTTON_COLOR = "#333333";
    public static final String DEFAULT_SPLASH_BACKGROUND = "#FFFFFF";

    /**
     * Name of the scope of the container (app list); also the name of its database.
     */
    public static final String GLOBAL_NAME = "global";

    /**
     * Preference file holding every app's stored configs; an entry's key is a prefix plus the app
     * name, so app "fair" has "PRIVATE_fair" and "PUBLIC_fair".
     */
    public static final String LOCAL_CONFIGS_PREFERENCES = "com.valreren.app.LOCAL_APP_CONFIGS";
    private static final String LOCAL_PRIVATE_CONFIG_PREFIX = "PRIVATE_";
    private static final String LOCAL_PUBLIC_CONFIG_PREFIX = "PUBLIC_";

    /**
     * Minimum time between two downloads of the app list.
     */
    public static final long UPDATE_APPS_INTERVAL = 10 * 60 * 1000L;

    /**
     * Created once by getInstance(Context) and never replaced, so the context passed on later
     * calls is ignored.
     */
    private static ValrerenContext instance = null;

    /**
     * Static, so doResetContext and scope changes leave it as it is.
     */
    private static boolean isUpdating = false;

    /**
     * Locale used when the language is applied again.
     */
    public static Locale default_locale;

    /**
     * Application context when available, so the long-lived singleton does not keep an Activity
     * alive.
     */
    private final Context context;

    /**
     * Each manager stays null until its getter first builds it; switchDatabase and
     * dropDataManagers null the ones tied to the open database, while apiManager and managerTask
     * are only ever assigned by their getters.
     */
    private DatabaseManager databaseManager;
    private ApiManager apiManager;
    private UserManager userManager;
    private PhotoManager photoManager;
    private SectionManager sectionManager;
    private DocumentManager documentManager;
    private FavouriteManager favouriteManager;
    private AgendaItemManager agendaItemManager;
    private NotificationManager notificationManager;
    private SurveyManager surveyManager;
    private TagManager tagManager;
    private AppEventManager appEventManager;
    private SpeakerManager speakerManager;
    private SponsorManager sponsorManager;
    private ExhibitorManager exhibitorManager;
    private AttendeeManager attendeeManager;
    private MessageThreadManager messageThreadManager;
    private ManagerTask managerTask;

    /**
     * appPref and privateAppConfig are lazily filled from the device; app and currentAppEvent are
     * set by the scope methods or setters and cleared by doResetContext.
     */
    private AppPreferences appPref;
    private PrivateAppConfig privateAppConfig;
    private App app;
    private AppEvent currentAppEvent;

    /**
     * Starts in the container: with globalMode true and no active name, appActive yields
     * GLOBAL_NAME.
     */
    private boolean globalMode = true;
    private String activeAppName = null;

    /**
     * Read by getPrettyTime and getBasicData, which fall back to Locale.getDefault() while it is
     * null.
     */
    private Locale originalLocale;
    private LruCache<String, Bitmap> imageCache;
    private PrettyTime prettyTime;
    private SharedPreferences localConfigs;

    /**
     * Null means the app list has not been downloaded in this process, which makes
     * isTimeToUpdateApps true.
     */
    private Long lastAppsUpdate = null;
    /**
     * Keyed by event id; held only in memory, so every event counts as unchecked after the process
     * restarts.
     */
    private final HashMap<String, Long> lastUpdateChecks = new HashMap<>();
    /**
     * updateOffered turns true when showUpdateDialog runs and false when setUpdateAvailable(false)
     * is called, so each new availability is offered once.
     */
    private boolean updateAvailable = false;
    private boolean updateOffered = false;

    private ValrerenContext(Context context) {
        // Falls back to the given context when no application context is returned.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized ValrerenContext getInstance(Context context) {
        if (instance == null) {
            instance = new ValrerenContext(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once; manager constructors rely on it having
     * been called.
     */
    public static ValrerenContext getInstance() {
        return instance;
    }

    /**
     * True while an event synchronisation or update runs.
     */
    public static boolean getIsUpdating() {
        return isUpdating;
    }

    public static void setIsUpdating(boolean updating) {
        isUpdating = updating;
    }

    public Context getContext() {
        return context;
    }

    // ---------------------------------------------------------------------------------------
    // Build configuration: <meta-data> of the manifest's <application>
    // ---------------------------------------------------------------------------------------

    private Object getConfigValue(String key) {
        // The meta-data bundle is null when the application declares no meta-data; that case and a
        // missing package both read as "not configured".
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.get(key) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The configured text of the key; "" when it is not configured.
     */
    public String getConfigString(String key) {
        Object value = getConfigValue(key);
        // Any value type becomes text, so an integer meta-data value of 5 reads as "5".
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getConfigBoolean(String key) {
        Object value = getConfigValue(key);
        // Manifest booleans arrive as Boolean; any other value is parsed, so only text equal to
        // "true" in any letter case yields true, and a missing key yields false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * A colour key as "#AARRGGBB"/"#RRGGBB" text; the manifest may hold it as text or as a colour
     * value.
     */
    private String getConfigColor(String key, String defaultColor) {
        Object value = getConfigValue(key);
        if (value instanceof Integer) {
            // Colour values arrive as Integer; %08X pads to eight hex digits and prints negative
            // ints as their 32-bit pattern, so 0xFF333333 becomes "#FF333333".
            return String.format("#%08X", (Integer) value);
        }
        // Missing or empty text takes the default; any other text is returned as written, without
        // checking it is a colour.
        if (value == null || String.valueOf(value).equals("")) {
            return defaultColor;
        }
        return String.valueOf(value);
    }

    public boolean isDebugMode() {
        // Null in the preferences counts as false.
        Boolean debug = getAppPref().config.global.debug;
        return debug != null && debug;
    }

    /**
     * The build hosts one preset app instead of the app store.
     */
    public boolean isSingleApp() {
        // Any non-empty LOAD_APP_NAME makes the build single-app; a missing key reads as "" and so
        // as false.
        return !getConfigString(CONFIG_LOAD_APP_NAME).equals("");
    }

    /**
     * The container only shows the apps opened with a code.
     */
    public boolean isContainerPrivate() {
        return getConfigBoolean(CONFIG_CONTAINER_PRIVATE);
    }

    public String getAppButtonColor() {
        return getConfigColor(CONFIG_APP_BUTTON_COLOR, DEFAULT_BUTTON_COLOR);
    }

    public String getAppSplashBackground() {
        return getConfigColor(CONFIG_APP_SPLASH_BACKGROUND, DEFAULT_SPLASH_BACKGROUND);
    }

    public boolean isAlternateSplash() {
        return getConfigBoolean(CONFIG_ALTERNATE_SPLASH);
    }

    // ---------------------------------------------------------------------------------------
    // Scope: container (global mode) or one app
    // ---------------------------------------------------------------------------------------

    public boolean isGlobalMode() {
        return globalMode;
    }

    public void setGlobalMode(boolean globalMode) {
        this.globalMode = globalMode;
    }

    /**
     * Name of the active app; GLOBAL_NAME in the container.
     */
    public String appActive() {
        // Example: after codeOfTheDeathGlobalModeFalse("fair") this yields "fair"; after
        // codeOfTheDeathGlobalModeTrue it yields GLOBAL_NAME while activeAppName still holds
        // "fair".
        return globalMode || activeAppName == null ? GLOBAL_NAME : activeAppName;
    }

    /**
     * Name of the database of the current scope.
     */
    public String databaseName() {
        // Example: "valreren_global.db" in the container, "valreren_fair.db" for app "fair".
        return "valreren_" + appActive() + ".db";
    }

    /**
     * Closes the open database and drops everything read from it, so the next use opens the
     * database of the current scope.
     */
    private void switchDatabase() {
        // The helper is released before the reference is dropped; the next getDatabaseManager
        // builds a fresh DatabaseManager, so callers must set the scope fields before calling
        // this.
        if (databaseManager != null) {
            databaseManager.releaseHelper();
        }
        databaseManager = null;
        dropDataManagers();
    }

    /**
     * userManager, tagManager, apiManager and managerTask survive this; doResetContext clears the
     * first two itself.
     */
    private void dropDataManagers() {
        photoManager = null;
        sectionManager = null;
        documentManager = null;
        favouriteManager = null;
        agendaItemManager = null;
        notificationManager = null;
        surveyManager = null;
        appEventManager = null;
        speakerManager = null;
        sponsorManager = null;
        exhibitorManager = null;
        attendeeManager = null;
        messageThreadManager = null;
    }

    /**
     * Moves to the container: its database, where the apps are listed.
     */
    public void codeOfTheDeathGlobalModeTrue() {
        // activeAppName is kept, so a later codeOfTheDeathGlobalModeFalse with the same name also
        // keeps the user manager.
        globalMode = true;
        switchDatabase();
    }

    /**
     * Moves to the app appName: the app is read from the container's list, then its own database
     * is opened.
     */
    public void codeOfTheDeathGlobalModeFalse(String appName) {
        // The app is looked up in the container's database, so an open app scope is left first;
        // otherwise the repository would be the app's own.
        if (!globalMode) {
            codeOfTheDeathGlobalModeTrue();
        }
        // When the name is not listed, the previous app stays in place but the scope still moves
        // to the new name.
        App found = getDatabaseManager().getAppRepository().findOneByName(appName);
        if (found != null) {
            app = found;
        }
        // The user manager is dropped only when a different app is opened; reopening the same app
        // keeps it.
        if (activeAppName == null || !activeAppName.equals(appName)) {
            userManager = null;
        }
        activeAppName = appName;
        // Set before switchDatabase so the rebuilt managers see the app scope and its database
        // name.
        globalMode = false;
        switchDatabase();
    }

    public boolean isAppDownloaded(String appName) {
        // Looks in the database of the current scope; true only when a listed app has its
        // downloaded flag set.
        App found = getDatabaseManager().getAppRepository().findOneByName(appName);
        return found != null && found.downloaded;
    }

    /**
     * Drops the state of the app that was open: managers, app, event and configs.
     */
    public void doResetContext() {
        // globalMode and activeAppName are left unchanged, so the managers rebuilt afterwards
        // still use the same scope's database.
        switchDatabase();
        userManager = null;
        tagManager = null;
        app = null;
        currentAppEvent = null;
        privateAppConfig = null;
    }

    // ---------------------------------------------------------------------------------------
    // Configs of each app stored on the device
    // ---------------------------------------------------------------------------------------

    private SharedPreferences getLocalConfigs() {
        // Built on first use; every read and write of stored configs goes through this wrapper.
        if (localConfigs == null) {
            localConfigs = new ObscuredSharedPreferences(context, context.getSharedPreferences(LOCAL_CONFIGS_PREFERENCES, Context.MODE_PRIVATE));
        }
        return localConfigs;
    }

    /**
     * Stores the private config (client id/secret, keys) of the app as received, JSON.
     */
    public void saveLocalPrivateAppConfig(String appName, String json) {
        // The JSON is stored as given, with no parsing or check here; a second save for the same
        // app replaces the first.
        getLocalConfigs().edit().putString(LOCAL_PRIVATE_CONFIG_PREFIX + appName, json).apply();
    }

    /**
     * Stores the public config (global values, theme, sso, multi_event) of the app as received,
     * JSON.
     */
    public void saveLocalPublicAppConfig(String appName, String json) {
        getLocalConfigs().edit().putString(LOCAL_PUBLIC_CONFIG_PREFIX + appName, json).apply();
    }

    public boolean existsLocalPrivateConfig(String appName) {
        // Only tests presence of the key; the stored text is not parsed.
        return getLocalConfigs().getString(LOCAL_PRIVATE_CONFIG_PREFIX + appName, null) != null;
    }

    public boolean existsLocalPublicConfig(String appName) {
        return getLocalConfigs().getString(LOCAL_PUBLIC_CONFIG_PREFIX + appName, null) != null;
    }

    /**
     * Makes the stored private config of the app the current one (also in the preferences).
     */
    public void loadLocalPrivateAppConfig(String appName) {
        // Without a stored entry nothing changes; otherwise the config is set both in memory and
        // in the saved preferences so getPrivateAppConfig and a later AppPreferences load agree.
        String json = getLocalConfigs().getString(LOCAL_PRIVATE_CONFIG_PREFIX + appName, null);
        if (json == null) {
            return;
        }
        // Malformed JSON makes Gson throw, and the exception propagates to the caller.
        PrivateAppConfig config = new Gson().fromJson(json, PrivateAppConfig.class);
        setPrivateAppConfig(config);
        AppPreferences preferences = getAppPref();
        preferences.config.privateConfig = config;
        preferences.save();
    }

    /**
     * Copies the global values and theme of the stored public config of the app into the
     * preferences, keeping the install state, private config and debug flag.
     */
    public void loadLocalPublicAppConfig(String appName) {
        // Merges rather than replaces: the current preferences are serialized to JSON, the stored
        // public config is laid over them, and the result is parsed back and saved.
        String json = getLocalConfigs().getString(LOCAL_PUBLIC_CONFIG_PREFIX + appName, null);
        if (json == null) {
            return;
        }
        JsonElement parsed = JsonParser.parseString(json);
        // Valid JSON that is not an object, such as an array, is ignored.
        if (!parsed.isJsonObject()) {
            return;
        }
        AppPreferences preferences = getAppPref();
        JsonObject current = JsonParser.parseString(preferences.serialize()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
            String key = entry.getKey();
            // These keys belong to the device install state and the private config, so a public
            // config can never overwrite them.
            if (key.equals("installed") || key.equals("databaseVersion") || key.equals("privateConfig")) {
                continue;
            }
            // "global" is merged key by key. Example: stored {"name":"A","debug":true} over
            // current {"name":"B","debug":false,"x":1} gives {"name":"A","debug":false,"x":1}. If
            // either side's "global" is not an object, it is replaced whole like any other key.
            if (key.equals("global") && entry.getValue().isJsonObject() && current.has("global") && current.get("global").isJsonObject()) {
                JsonObject global = current.getAsJsonObject("global");
                for (Map.Entry<String, JsonElement> globalEntry : entry.getValue().getAsJsonObject().entrySet()) {
                    if (!globalEntry.getKey().equals("debug")) {
                        global.add(globalEntry.getKey(), globalEntry.getValue());
                    }
                }
            } else {
                current.add(key, entry.getValue());
            }
        }
        // init receives the merged JSON and save persists it, so the merge survives a restart.
        preferences.init(current.toString());
        preferences.save();
    }

    /**
     * The stored public config of the app; an empty one when none is stored.
     */
    public PublicAppConfig getLocalPublicAppConfig(String appName) {
        String json = getLocalConfigs().getString(LOCAL_PUBLIC_CONFIG_PREFIX + appName, null);
        // No stored entry gives a default PublicAppConfig.
        PublicAppConfig config = json == null ? null : new Gson().fromJson(json, PublicAppConfig.class);
        if (config == null) {
            config = new PublicAppConfig();
        }
        // A stored JSON without sso_configs leaves it null after Gson, so it takes the default
        // instance's value.
        if (config.sso_configs == null) {
            config.sso_configs = new PublicAppConfig().sso_configs;
        }
        return config;
    }

    /**
     * The open app holds several events.
     */
    public boolean isMultiEvent() {
        // Always false in the container; in an app scope the stored public config is read and
        // parsed again on every call.
        return !globalMode && getLocalPublicAppConfig(appActive()).multi_event;
    }

    // ---------------------------------------------------------------------------------------
    // Managers
    // ---------------------------------------------------------------------------------------

    public DatabaseManager getDatabaseManager() {
        // After switchDatabase this builds a new instance, which is how the next caller reaches
        // the current scope's database.
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(context);
        }
        return databaseManager;
    }

    public ApiManager getApiManager() {
        if (apiManager == null) {
            apiManager = new ApiManager(context);
        }
        return apiManager;
    }

    public UserManager getUserManager() {
        if (userManager == null) {
            userManager = new UserManager(context);
        }
        return userManager;
    }

    /**
     * The next getUserManager builds a new one for the current app.
     */
    public void resetUserManager() {
        userManager = null;
    }

    public PhotoManager getPhotoManager() {
        if (photoManager == null) {
            photoManager = new PhotoManager(context);
        }
        return photoManager;
    }

    public SectionManager getSectionManager() {
        if (sectionManager == null) {
            sectionManager = new SectionManager(context);
        }
        return sectionManager;
    }

    public DocumentManager getDocumentManager() {
        if (documentManager == null) {
            documentManager = new DocumentManager(context);
        }
        return documentManager;
    }

    public FavouriteManager getFavouriteManager() {
        if (favouriteManager == null) {
            favouriteManager = new FavouriteManager(context);
        }
        return favouriteManager;
    }

    public AgendaItemManager getAgendaItemManager() {
        if (agendaItemManager == null) {
            agendaItemManager = new AgendaItemManager(context);
        }
        return agendaItemManager;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = new NotificationManager(context);
        }
        return notificationManager;
    }

    public SurveyManager getSurveyManager() {
        if (surveyManager == null) {
            surveyManager = new SurveyManager(context);
        }
        return surveyManager;
    }

    public TagManager getTagManager() {
        if (tagManager == null) {
            tagManager = new TagManager(context);
        }
        return tagManager;
    }

    public AppEventManager getAppEventManager() {
        if (appEventManager == null) {
            appEventManager = new AppEventManager(context);
        }
        return appEventManager;
    }

    public SpeakerManager getSpeakerManager() {
        if (speakerManager == null) {
            speakerManager = new SpeakerManager(context);
        }
        return speakerManager;
    }

    public SponsorManager getSponsorManager() {
        if (sponsorManager == null) {
            sponsorManager = new SponsorManager(context);
        }
        return sponsorManager;
    }

    public ExhibitorManager getExhibitorManager() {
        if (exhibitorManager == null) {
            exhibitorManager = new ExhibitorManager(context);
        }
        return exhibitorManager;
    }

    public MessageThreadManager getMessageThreadManager() {
        if (messageThreadManager == null) {
            // Receives the repositories of the database open when it is built, which is why
            // dropDataManagers nulls it on every scope change.
            messageThreadManager = new MessageThreadManager(context, getDatabaseManager().getMessageThreadRepository(), getDatabaseManager().getMessageRepository());
        }
        return messageThreadManager;
    }

    public AttendeeManager getAttendeeManager() {
        if (attendeeManager == null) {
            attendeeManager = new AttendeeManager(context);
        }
        return attendeeManager;
    }

    public ManagerTask getManagerTask() {
        if (managerTask == null) {
            managerTask = new ManagerTask();
        }
        return managerTask;
    }

    // ---------------------------------------------------------------------------------------
    // Current state
    // ---------------------------------------------------------------------------------------

    public AppPreferences getAppPref() {
        // Built on first use; setAppPref replaces it outright.
        if (appPref == null) {
            appPref = new AppPreferences(context);
        }
        return appPref;
    }

    public void setAppPref(AppPreferences appPref) {
        this.appPref = appPref;
    }

    public PrivateAppConfig getPrivateAppConfig() {
        if (privateAppConfig == null) {
            // Uses the private config saved in the preferences, else an empty one; the result
            // stays cached until setPrivateAppConfig or doResetContext.
            PrivateAppConfig stored = getAppPref().config.privateConfig;
            privateAppConfig = stored != null ? stored : new PrivateAppConfig();
        }
        return privateAppConfig;
    }

    public void setPrivateAppConfig(PrivateAppConfig privateAppConfig) {
        this.privateAppConfig = privateAppConfig;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    /**
     * The event chosen in a multi-event app; a single-event app's is its one stored event (stored
     * by its first sync).
     */
    public AppEvent getCurrentAppEvent() {
        // A set event, the container, or a multi-event app returns the field, which may be null
        // until an event is chosen; otherwise the one stored event is read from the database on
        // every call without caching.
        if (currentAppEvent != null || globalMode || isMultiEvent()) {
            return currentAppEvent;
        }
        return (AppEvent) getDatabaseManager().getAppEventRepository().findOne();
    }

    public void setCurrentAppEvent(AppEvent currentAppEvent) {
        this.currentAppEvent = currentAppEvent;
    }

    public Locale getOriginalAndGenuineAwesomeLocale() {
        return originalLocale;
    }

    public void setOriginalAndGenuineAwesomeLocale(Locale locale) {
        this.originalLocale = locale;
    }

    /**
     * Folder of the stored images, ending with a separator.
     */
    public String getImagesDir() {
        // getFilesDir path plus "images" with a separator on both sides, so callers can append a
        // file name directly.
        return context.getFilesDir().getPath() + File.separator + "images" + File.separator;
    }

    /**
     * Images kept in memory, keyed by url.
     */
    public LruCache<String, Bitmap> getImageCache() {
        if (imageCache == null) {
            // Budget is one eighth of the maximum heap in kilobytes, and sizeOf counts kilobytes
            // too so the units match; a 256 MB heap gives 262144 KB and so a 32768 KB cache.
            int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
            imageCache = new LruCache<String, Bitmap>(maxKb / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
        return imageCache;
    }

    public PrettyTime getPrettyTime() {
        if (prettyTime == null) {
            // The locale is fixed when the instance is first built; later changes to
            // originalLocale do not reach it.
            prettyTime = new PrettyTime(originalLocale != null ? originalLocale : Locale.getDefault());
        }
        return prettyTime;
    }

    public Long getLastCheckComments() {
        return getAppPref().getLastCommentCheck();
    }

    /**
     * Form fields sent with requests: the device data and the event.
     */
    public List<NameValuePair> getBasicData(AppEvent appEvent) {
        // Device fields are handed to ApiManager.getValuePairs under "device"; the event id is
        // appended only when an event is given.
        HashMap<String, Object> device = new HashMap<>();
        device.put("language", originalLocale != null ? originalLocale.getLanguage() : Locale.getDefault().getLanguage());
        device.put("platform", "android");
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("model", Build.MODEL);
        List<NameValuePair> pairs = getApiManager().getValuePairs("device", device);
        if (appEvent != null) {
            pairs.add(new org.apache.http.message.BasicNameValuePair("app_event", appEvent.id));
        }
        return pairs;
    }

    /**
     * The logged user's profile asks for a new password and the user has not changed it yet.
     */
    public boolean isForceChangePassword() {
        // TRUE.equals makes a null logged state count as not logged; the password change is asked
        // for only when the attendee flag is set and the user has not yet changed it.
        User user = getUserManager().getUser();
        return Boolean.TRUE.equals(user.getLogged())
                && user.getAttendee() != null
                && user.getAttendee().forceChangePassword
                && !user.isChangedPasswordFirstLogging();
    }

    /**
     * The app has matchmaking items.
     */
    public boolean hasMatches() {
        // A null or empty list both mean no matches.
        List<?> items = getDatabaseManager().getMatchItemRepository().getAll();
        return items != null && !items.isEmpty();
    }

    /**
     * The current event has sections that need a logged user.
     */
    public boolean hasPrivateSections() {
        AppEvent appEvent = getCurrentAppEvent();
        if (appEvent == null) {
            return false;
        }
        // Returns on the first private section; without a current event there are no sections to
        // check and the result is false.
        for (Section section : (List<Section>) getDatabaseManager().getSectionRepository().getAll(appEvent.id)) {
            if (section.isPrivate()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Updates
    // ---------------------------------------------------------------------------------------

    /**
     * Starts an update check of the current event now.
     */
    public void checkForUpdate() {
        // forzeStop is cleared before the start so the service is not told to stop by a value left
        // from an earlier run.
        CheckUpdatesBackgroundService.forzeStop = false;
        context.startService(new Intent(context, CheckUpdatesBackgroundService.class));
    }

    /**
     * Time of the last update check of the event; null when it must be checked.
     */
    public Long getLastCheckForUpdates(String appEventId) {
        // Null means the event has not been checked since the process started or since its time
        // was reset.
        return lastUpdateChecks.get(appEventId);
    }

    public void setLastCheckForUpdates(String appEventId, long time) {
        lastUpdateChecks.put(appEventId, time);
    }

    public void resetCheckForUpdates() {
        lastUpdateChecks.clear();
    }

    public void resetCheckForUpdates(String appEventId) {
        lastUpdateChecks.remove(appEventId);
    }

    /**
     * Records that a new version of the application is available.
     */
    public void setUpdateAvailable(boolean updateAvailable) {
        // Turning availability off also clears updateOffered, so a later availability is shown
        // again.
        this.updateAvailable = updateAvailable;
        if (!updateAvailable) {
            updateOffered = false;
        }
    }

    public boolean canShowUpdateAvailable() {
        return updateAvailable && !updateOffered;
    }

    /**
     * Offers the new version once: the update button opens the store page of the application.
     */
    public void showUpdateDialog(final Activity activity) {
        // Marked as offered before the dialog shows, so canShowUpdateAvailable turns false even if
        // the user cancels.
        updateOffered = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.there_is_a_new_version_available_message)
                .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = activity.getPackageName();
                        try {
                            // Opens the store app by its market scheme; when no activity handles
                            // it, the same package page is opened in a browser.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public boolean isTimeToUpdateApps() {
        // Example: with the last download at time t, a check at t + 600001 ms is true and one at t
        // + 600000 ms is false.
        return lastAppsUpdate == null || new Date().getTime() - lastAppsUpdate > UPDATE_APPS_INTERVAL;
    }

    public void updateTimeToUpdateApps() {
        // Set by callers after a download of the app list; held only in memory.
        lastAppsUpdate = new Date().getTime();
    }
}
