/*
 * Serves the app's screens as their one entry point for server calls. Each public method builds an
 * ApiTask, usually an anonymous subclass whose doAction makes the request and stores the answer
 * and whose getAction gives a numeric id, and hands it to the context's task manager through
 * launch. The lifecycle hooks onTaskStarted and onTaskFinished keep a list of running tasks and
 * one shared progress dialog for all of them. They also forward each id, result and exception to
 * the hosting activity when it implements ApiTaskFragmentListener. Static helpers at the end turn
 * parsed JSON maps into models and upsert them, copying local flags from rows already stored.
 * appPrivateConfig also records an app name, folder and URL that callers read back through the
 * getters.
 */
package com.valreren.app.api.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.internal.LinkedTreeMap;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.valreren.app.R;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.api.ApiAppConfigTask;
import com.valreren.app.api.ApiCommentsChannelsTask;
import com.valreren.app.api.ApiDownloadDocumentTask;
import com.valreren.app.api.ApiSyncTask;
import com.valreren.app.api.ApiTask;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.exception.RetrieveAccessTokenException;
import com.valreren.app.api.listener.ApiTaskFragmentListener;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.event.AttendeeSynEvent;
import com.valreren.app.event.CreateRatingEvent;
import com.valreren.app.event.EventInfoEvent;
import com.valreren.app.event.LoginOtherServiceEvent;
import com.valreren.app.event.UpdateProfileEvent;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.model.AgendaItem;
import com.valreren.app.model.AgendaQuestion;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.AttendeeEvent;
import com.valreren.app.model.Comment;
import com.valreren.app.model.MessageThread;
import com.valreren.app.model.Openable;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.Survey;
import com.valreren.app.model.Tag2AppEvent;
import com.valreren.app.model.User;
import com.valreren.app.model.base.Ratingable;
import com.valreren.app.oauth.OAuth2Client;
import com.valreren.app.oauth.OAuth2Config;
import com.valreren.app.oauth.Token;
import com.valreren.app.parser.AgendaQuestionsParser;
import com.valreren.app.parser.RegisterParser;
import com.valreren.app.parser.SendAgendaQuestionParser;
import com.valreren.app.parser.SynProfileParser;
import com.valreren.app.profile.Register;
import com.valreren.app.repository.Tag2AppEventRepository;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.Tools;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.network.DeviceHeaderInterceptor;

/**
 * Headless, retained fragment through which the screens call the API. Each method queues a
 * background task in the ManagerTask ("task_<id>"); while tasks run a progress dialog may be
 * shown, and each task reports (id, result, error) to the hosting activity's onTaskFinished.
 * Paths of the calls are listed in the network notes (api-paths).
 */
public class ApiTaskFragment extends Fragment {

    /**
     * The singleton context supplies the task manager, API manager, user manager and database
     * repositories to every task. The static helpers fetch the same instance with getInstance
     * because they have no fragment instance to read this field from.
     */
    private final ValrerenContext valrerenContext = ValrerenContext.getInstance();

    /**
     * Read each time a task starts, so changing it only affects tasks started afterwards; a dialog
     * already showing stays until the running list empties.
     */
    private boolean showDialog = true;

    /**
     * Only the value 2 is ever tested; any other value leaves the default spinner style.
     */
    private int progressDialogType = 1;

    /**
     * A single dialog covers all concurrent tasks. It is non-null only between its creation in
     * onTaskStarted and dismissDialog, which resets it so the next start builds a fresh one for
     * the current activity.
     */
    private ProgressDialog progressDialog;

    /**
     * Tasks started but not yet finished. Its emptiness answers isTaskRunning and decides when the
     * dialog goes away, so each start must be matched by exactly one finish or the dialog never
     * closes.
     */
    private final ArrayList<ApiTask> runningTasks = new ArrayList<>();

    /**
     * App whose private config was fetched last; the app config task (19) reads the same app.
     */
    private String configAppName;

    /**
     * Folder used in the private-config path; when the caller passes null it holds the app name
     * instead.
     */
    private String configFolder;

    /**
     * The API URL of the last private-config request, with one trailing slash removed by
     * trimSlash.
     */
    private String configApiUrl;

    /**
     * Runs once per retained instance, not on each activity recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment keeps runningTasks, the config fields and this object itself
        // across configuration changes. Tasks that hold a reference to it then reach the new
        // activity through getActivity. A fresh fragment would leave those tasks reporting to an
        // instance with no activity.
        setRetainInstance(true);
    }

    /**
     * The dialog belongs to the old activity's window, so it is closed here. If tasks are still
     * running, no dialog is shown for them until another task starts and creates a new one.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissDialog();
    }

    /**
     * Turn this off before calling a method when the call should run without a dialog.
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * 1: spinner; 2: horizontal bar with the task's progress (single-app install).
     */
    public void setProgressDialogType(int progressDialogType) {
        this.progressDialogType = progressDialogType;
    }

    /**
     * True while any started task has not yet called onTaskFinished, whether or not a dialog is
     * showing.
     */
    public boolean isTaskRunning() {
        return !runningTasks.isEmpty();
    }

    /**
     * Set synchronously by appPrivateConfig before its task is queued, so it is readable
     * immediately; null until the first such call.
     */
    public String getConfigAppName() {
        return configAppName;
    }

    /**
     * Holds the app name when appPrivateConfig was called with a null folder.
     */
    public String getConfigFolder() {
        return configFolder;
    }

    /**
     * Same timing as the other config getters; it is not cleared if the config task fails.
     */
    public String getConfigApiUrl() {
        return configApiUrl;
    }

    // -----------------------------------------------------------------------------------------
    // Task life cycle (called by ApiTask on the main thread)
    // -----------------------------------------------------------------------------------------

    public void onTaskStarted(ApiTask task) {
        // The task is recorded before the dialog checks, so isTaskRunning is true even when no
        // dialog can be shown.
        runningTasks.add(task);
        FragmentActivity activity = getActivity();
        // The dialog is built only by the first of several concurrent tasks, and only when an
        // activity is attached and not finishing. A detached fragment or a closing window skips
        // the dialog, but the task is still tracked.
        if (showDialog && activity != null && !activity.isFinishing() && progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.loading));
            // Not cancelable, so the user cannot close it by pressing back; only dismissDialog
            // removes it.
            progressDialog.setCancelable(false);
            // Type 2 turns the dialog into a determinate bar running from 0 to 100, which
            // setProgress fills as a percentage.
            if (progressDialogType == 2) {
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
            }
            progressDialog.show();
        }
    }

    /**
     * Converts a count into a percentage with integer division, for example 3 of 8 gives 3*100/8 =
     * 37. A total of zero or below is ignored, which avoids dividing by zero, and spinner dialogs
     * ignore progress entirely.
     */
    public void setProgress(int progress, int total) {
        if (progressDialog != null && progressDialogType == 2 && total > 0) {
            progressDialog.setProgress(progress * 100 / total);
        }
    }

    /**
     * Called once per task whether it succeeded or failed; result and exception are passed through
     * to the listener untouched.
     */
    public void onTaskFinished(ApiTask task, Integer taskId, Object result, ApiException exception) {
        runningTasks.remove(task);
        // The dialog outlives a finished task while any other task is still running.
        if (runningTasks.isEmpty()) {
            dismissDialog();
        }
        FragmentActivity activity = getActivity();
        // A null taskId, or an activity that is absent or does not implement the listener, means
        // the outcome is not delivered. The task is still removed from the list. The listener must
        // inspect the exception itself, because result and exception arrive together.
        if (taskId != null && activity instanceof ApiTaskFragmentListener) {
            ((ApiTaskFragmentListener) activity).onTaskFinished(taskId, result, exception);
        }
    }

    /**
     * Calling this twice does no harm, since the second call finds the field null. The isShowing
     * test skips dismissing a dialog the window has already hidden.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Queues the task in the context's manager and then asks the manager to run. Every public call
     * except a throttled syncAttendees passes through here.
     */
    private void launch(ApiTask task) {
        valrerenContext.getManagerTask().addTask(task);
        valrerenContext.getManagerTask().launch();
    }

    // -----------------------------------------------------------------------------------------
    // Store (container) calls
    // -----------------------------------------------------------------------------------------

    /**
     * Task 40: the store's apps, stored in the container's App table; the result is the list.
     */
    public void apps(final String appsUrl) {
        // Uses the full apps URL given by the caller rather than the current app's API URL,
        // because the store list is read before any app is chosen.
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // The connection check comes before the request is built.
                valrerenContext.getApiManager().checkConnection();
                List<NameValuePair> query = new ArrayList<>();
                // The default locale's language code, such as "en", is sent as the only query
                // parameter. URLEncodedUtils.format with UTF-8 escapes the brackets, giving
                // device%5Blanguage%5D=en.
                query.add(new BasicNameValuePair("device[language]", java.util.Locale.getDefault().getLanguage()));
                // trimSlash keeps a base URL ending in "/" from producing "//api/apps". The second
                // argument of checkStatus is true here.
                String json = checkStatus(com.valreren.app.oauth.OAuthUtils.getProtectedResource(null, null,
                        trimSlash(appsUrl) + "/api/apps?" + org.apache.http.client.utils.URLEncodedUtils.format(query, "UTF-8")), true);
                ArrayList<App> apps = new ArrayList<>();
                for (LinkedTreeMap<String, Object> item : getContentList(json)) {
                    // A null byCode leaves the downloaded-by-code flag as saveApp copied it from
                    // any stored row.
                    apps.add(saveApp(item, null));
                }
                // Reached only after every entry has saved; a save that throws leaves the update
                // time unchanged.
                valrerenContext.updateTimeToUpdateApps();
                return apps;
            }

            @Override
            protected Integer getAction() {
                return 40;
            }
        });
    }

    /**
     * Tells the store which apps this device has, with its push token.
     */
    public void deviceApps() {
        // This task has a fixed name and a null action id, so onTaskFinished never forwards its
        // outcome to the activity.
        launch(new ApiTask(this, "task_device_apps") {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = deviceParams();
                // An empty value is sent when no Firebase token is known yet, so the parameter is
                // always present.
                params.add(new BasicNameValuePair("device[token]", ValrerenApplication.firebaseToken != null ? ValrerenApplication.firebaseToken : ""));
                // The linked set drops repeated names while keeping repository order. Rows named
                // A, B, A produce apps[]=A and apps[]=B.
                java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
                for (Object row : valrerenContext.getDatabaseManager().getAppRepository().getAll()) {
                    App app = (App) row;
                    // An app counts as installed when it was downloaded normally or through a
                    // download code.
                    if (app.downloaded || app.downloaded_by_code) {
                        names.add(app.name);
                    }
                }
                for (String name : names) {
                    // Repeating the "apps[]" key once per name sends the names as an array in the
                    // form body.
                    params.add(new BasicNameValuePair("apps[]", name));
                }
                return postToStore("/api/device/apps", params);
            }

            @Override
            protected Integer getAction() {
                return null;
            }
        });
    }

    /**
     * Task 42: the app of a download code (stored, marked as downloaded by code).
     */
    public void appContainerData(final String code) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                String json = getFromStore("/api/apps/code/" + ApiTask.enc(code));
                // Passing true forces downloaded_by_code on, even for an app already stored
                // without it.
                return saveApp(getData(json, "app"), true);
            }

            @Override
            protected Integer getAction() {
                return 42;
            }
        });
    }

    /**
     * Task 41: fetches the app by name, stores it as downloaded; the result is its name.
     */
    public void downloadApp(final String appName) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // The app name is URL-encoded into the path through ApiTask.enc.
                String json = getFromStore("/api/apps/" + ApiTask.enc(appName));
                // saveApp writes the row once with the stored flags. The lines below change the
                // flags and write it again with update.
                App app = saveApp(getData(json, "app"), null);
                app.downloaded = true;
                // The open time is set at download, so a newly downloaded app has a last-opened
                // date before it is first opened.
                app.last_opened = new Date();
                valrerenContext.getDatabaseManager().getAppRepository().update(app);
                // The result is only the name, not the App, so listeners receive a String for
                // action 41.
                return app.name;
            }

            @Override
            protected Integer getAction() {
                return 41;
            }
        });
    }

    /**
     * Task 39: the private config of the app (client credentials, keys), stored for the app and
     * made current. The activity then queues ApiAppConfigTask (19).
     */
    public void appPrivateConfig(final String apiUrl, final String folder, final String appName) {
        // These fields are set on the calling thread before launch, so getters reflect this
        // request at once, even if the task later fails.
        this.configApiUrl = trimSlash(apiUrl);
        this.configAppName = appName;
        // The folder falls back to the app name; the request path below applies the same fallback.
        this.configFolder = folder != null ? folder : appName;
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                valrerenContext.getApiManager().checkConnection();
                // The URL is rebuilt from the raw apiUrl through trimSlash, so it matches
                // configApiUrl.
                String json = checkStatus(com.valreren.app.oauth.OAuthUtils.getProtectedResource(null, null,
                        trimSlash(apiUrl) + "/api/apps/" + ApiTask.enc(folder != null ? folder : appName) + "/private-config"), true);
                Gson gson = new Gson();
                // The data.config map is serialised back to JSON text, so the same string can be
                // stored locally and parsed into PrivateAppConfig.
                String config = gson.toJson(getData(json, "config"));
                // Saving comes before loading so that the load reads the config just written. The
                // returned object is a separate parse of the same string.
                valrerenContext.saveLocalPrivateAppConfig(appName, config);
                valrerenContext.loadLocalPrivateAppConfig(appName);
                return gson.fromJson(config, PrivateAppConfig.class);
            }

            @Override
            protected Integer getAction() {
                return 39;
            }
        });
    }

    /**
     * Task 43: forgets the app on the device (its row, database and configs) and tells the store.
     */
    public void uninstallApp(final String appName) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // A missing row is tolerated: the database file is still deleted and the store is
                // still told.
                App app = valrerenContext.getDatabaseManager().getAppRepository().findOneByName(appName);
                if (app != null) {
                    app.downloaded = false;
                    app.downloaded_by_code = false;
                    valrerenContext.getDatabaseManager().getAppRepository().update(app);
                }
                // Each app has its own database file named "valreren_" + name + ".db". The boolean
                // from deleteDatabase is ignored, so a file that is already absent is not an
                // error.
                valrerenContext.getContext().deleteDatabase("valreren_" + appName + ".db");
                // A failure to reach the store is only logged. The task still returns appName, so
                // the screen sees a successful uninstall.
                try {
                    List<NameValuePair> params = deviceParams();
                    params.add(new BasicNameValuePair("app", appName));
                    postToStore("/api/device/apps/uninstall", params);
                } catch (ApiException e) {
                    // the app is already gone from the device
                    Tools.logErrorMessage(e.getMessage());
                }
                return appName;
            }

            @Override
            protected Integer getAction() {
                return 43;
            }
        });
    }

    // -----------------------------------------------------------------------------------------
    // Account
    // -----------------------------------------------------------------------------------------

    /**
     * Task 5: password grant, then the attendee profile; the user is stored as logged.
     */
    public void login(final String username, final String password) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                valrerenContext.getApiManager().checkConnection();
                ApiManager apiManager = valrerenContext.getApiManager();
                User user = valrerenContext.getUserManager().getUser();
                // The client combines the typed credentials with the user's stored global
                // password, so apps protected by one need it saved beforehand.
                OAuth2Client client = apiManager.getClient(username, password, user.getGlobalPassword());
                // A refused grant comes out of requestToken as a plain ApiException.
                Token token = requestToken(client);
                // The profile is fetched with the new token before anything is saved. If it fails,
                // the previous token and the stored user stay untouched.
                Attendee attendee = fetchProfile(token);
                // The old token is deleted before the new one is saved, so only one token is kept.
                apiManager.deleteToken();
                apiManager.saveToken(token);
                user.setUsername(username);
                user.setPassword(password);
                user.setLogged(true);
                user.clearFirstOpenEvent();
                user.setAttendee(attendee);
                // The user is written only after the token and profile both succeeded, and the
                // returned attendee is the one just stored.
                valrerenContext.getUserManager().saveUser(user);
                return attendee;
            }

            @Override
            protected Integer getAction() {
                return 5;
            }
        });
    }

    /**
     * Task 34: token with the app's global password; the password is kept for the user.
     */
    public void globalLogin(final String globalPassword) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                valrerenContext.getApiManager().checkConnection();
                ApiManager apiManager = valrerenContext.getApiManager();
                // With null username and password, the grant uses only the global password.
                Token token = requestToken(apiManager.getClient(null, null, globalPassword));
                apiManager.deleteToken();
                apiManager.saveToken(token);
                // Unlike login, the user is not marked as logged in here; only the global password
                // is stored, and the result is the Token.
                User user = valrerenContext.getUserManager().getUser();
                user.setGlobalPassword(globalPassword);
                valrerenContext.getUserManager().saveUser(user);
                return token;
            }

            @Override
            protected Integer getAction() {
                return 34;
            }
        });
    }

    /**
     * Task 27: signs in with LinkedIn or the connector; the server links the account and gives
     * the attendee id and hash for the other-service grant.
     */
    public void loginOtherService(final OtherServiceActivity.OtherService service) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                valrerenContext.getApiManager().checkConnection();
                OtherServiceActivity.ResponseLogin responseLogin;
                try {
                    // Any exception from the provider's login, and a null response below, both end
                    // the task with the service's own login error message.
                    responseLogin = service.login();
                } catch (Exception e) {
                    throw new ApiException(service.getLoginError(), true);
                }
                if (responseLogin == null) {
                    throw new ApiException(service.getLoginError(), true);
                }
                List<NameValuePair> params = new ArrayList<>();
                // The service type and both provider responses are posted so the server can link
                // the external account.
                params.add(new BasicNameValuePair("service_type", service.getType()));
                params.add(new BasicNameValuePair("response1", responseLogin.response1));
                params.add(new BasicNameValuePair("response2", responseLogin.response2));
                LinkedTreeMap<String, Object> data = getData(post("/api/attendee/login-other-service", params), null);
                // String.valueOf accepts an id parsed as a string or a number. The hash is cast
                // directly, so it must be a string or absent.
                String attendeeId = String.valueOf(data.get("attendee_id"));
                String hash = (String) data.get("hash");

                ApiManager apiManager = valrerenContext.getApiManager();
                User user = valrerenContext.getUserManager().getUser();
                // The config carries no username or password. It uses the loaded private config's
                // client id and secret, so appPrivateConfig must have run for this app. It also
                // takes the app's API URL, the global password, and the attendee id, service type
                // and hash from the server.
                OAuth2Config config = new OAuth2Config.OAuth2ConfigBuilder(null, null,
                        valrerenContext.getPrivateAppConfig().getClientId(), valrerenContext.getPrivateAppConfig().getClientSecret(),
                        valrerenContext.getAppPref().getApiUrl(), user.getGlobalPassword(), attendeeId, service.getType(), hash).build();
                Token token = requestToken(new OAuth2Client(config));
                // As in login, the profile is read before the token is stored, so a failure here
                // leaves the old session intact.
                Attendee attendee = fetchProfile(token);
                apiManager.deleteToken();
                apiManager.saveToken(token);
                // Username and password are blanked because this sign-in has none, which keeps
                // credentials from an earlier password login from being reused.
                user.setUsername("");
                user.setPassword("");
                user.setLogged(true);
                user.clearFirstOpenEvent();
                user.setAttendee(attendee);
                valrerenContext.getUserManager().saveUser(user);
                // The bus event is posted after the user is saved, so subscribers already see the
                // logged-in user.
                ValrerenApplication.bus.post(new LoginOtherServiceEvent(null));
                return attendee;
            }

            @Override
            protected Integer getAction() {
                return 27;
            }
        });
    }

    /**
     * Task 48: ends the session on the server; the screen wipes the local data.
     */
    public void logout() {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // Only the server session is closed here; the token and user on the device are
                // left as they are.
                return post("/api/attendee/logout", null);
            }

            @Override
            protected Integer getAction() {
                return 48;
            }
        });
    }

    /**
     * Task 15: sends the profile form (photo as base64); the answer is the updated attendee.
     */
    public void profileUpdate(final Register register) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // registerFields throws before any request is sent when the photo cannot be read.
                HashMap<String, Object> fields = registerFields(register);
                List<NameValuePair> params = valrerenContext.getApiManager().getValuePairs("attendee", fields);
                Attendee attendee = updateUserAttendee(post("/api/attendee/profile/update", params));
                User user = valrerenContext.getUserManager().getUser();
                // The stored password changes only when the form carried a non-empty one, so
                // leaving the field blank keeps the old password.
                if (register.getPassword() != null && register.getPassword().length() > 0) {
                    user.setPassword(register.getPassword());
                    valrerenContext.getUserManager().saveUser(user);
                }
                // The result wraps the attendee together with the photo file that was sent, not
                // the attendee alone.
                return new UpdateProfileEvent(attendee, register.getPhoto());
            }

            @Override
            protected Integer getAction() {
                return 15;
            }
        });
    }

    /**
     * Task 6: creates the account from the register form (photo as base64). The result is the
     * new attendee, or null while the e-mail still has to be validated.
     */
    public void register(final Register register) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = valrerenContext.getApiManager().getValuePairs("attendee", registerFields(register));
                // Nothing is stored locally by this task; whatever the parser extracts is the
                // result.
                RegisterParser parser = new RegisterParser(post("/api/attendee/register", params));
                parser.parser();
                return parser.getAttendee();
            }

            @Override
            protected Integer getAction() {
                return 6;
            }
        });
    }

    /**
     * Task 10: asks for the activation e-mail again.
     */
    public void resendActivation(final String email) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("email", email));
                return post("/api/attendee/resend-activation", params);
            }

            @Override
            protected Integer getAction() {
                return 10;
            }
        });
    }

    /**
     * Task 8: a private message to an attendee (of the current event).
     */
    public void sendMessage(final String attendeeId, final String subject, final String body) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("message[receiver_id]", attendeeId));
                params.add(new BasicNameValuePair("message[subject]", subject));
                params.add(new BasicNameValuePair("message[body]", body));
                AppEvent appEvent = valrerenContext.getCurrentAppEvent();
                // With no current event, an empty id is encoded, giving the path
                // /api/event//message.
                return post("/api/event/" + ApiTask.enc(appEvent != null ? appEvent.id : "") + "/message", params);
            }

            @Override
            protected Integer getAction() {
                return 8;
            }
        });
    }

    /**
     * Task 9: marks a message thread read, on the server and on the device.
     */
    public void readMessageThread(final String threadId) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // The server is told first. The local flag is set only after the post returns, and
                // a thread not stored on the device is simply skipped.
                String json = post("/api/message/thread/" + ApiTask.enc(threadId) + "/read", null);
                com.valreren.app.repository.MessageThreadRepository repository = valrerenContext.getDatabaseManager().getMessageThreadRepository();
                MessageThread thread = repository.findOneById(threadId);
                if (thread != null) {
                    thread.isRead = true;
                    repository.update(thread);
                }
                return json;
            }

            @Override
            protected Integer getAction() {
                return 9;
            }
        });
    }

    /**
     * Task 31: the comments of a comment-wall thread (newest check stored as the last one).
     */
    public void getComments(final AppEvent appEvent, final String threadId) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // This is the only call here that uses get rather than post.
                String json = get(apiUrl("/api/comment/" + ApiTask.enc(appEvent.id) + "/thread/" + ApiTask.enc(threadId)));
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (element, type, context) -> new Date(element.getAsLong() * 1000L))
                        .create();
                // A plain Gson first reads the whole answer into a Map. Its "content" value is
                // re-serialised and parsed again with the date-aware Gson into Comment[]. A
                // missing content key serialises to "null", which parses to a null array and
                // therefore an empty list.
                Comment[] comments = gson.fromJson(gson.toJson(new Gson().fromJson(json, Map.class).get("content")), Comment[].class);
                ArrayList<Comment> list = new ArrayList<>();
                if (comments != null) {
                    java.util.Collections.addAll(list, comments);
                }
                return list;
            }

            @Override
            protected Integer getAction() {
                return 31;
            }
        });
    }

    /**
     * The form fields of a Register (nested as attendee[...] by ApiManager.getValuePairs); the
     * photo goes as base64 with its MIME type.
     */
    static HashMap<String, Object> registerFields(Register register) {
        // Values are put even when null, except telephone below; what getValuePairs does with null
        // values is not decided here.
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("name", register.getName());
        fields.put("title", register.getTitle());
        fields.put("company", register.getCompany());
        // A null telephone leaves the key out entirely instead of sending it empty.
        if (register.getTelephone() != null) {
            fields.put("telephone", register.getTelephone());
        }
        fields.put("email", register.getEmail());
        fields.put("password", register.getPassword());
        fields.put("bio", register.getBio());
        fields.put("web", register.getWeb());
        // The networks go as a nested map, so each one is sent under social_nets inside the
        // attendee fields.
        HashMap<String, Object> socialNets = new HashMap<>();
        socialNets.put("facebook", register.getSocialNetFacebook());
        socialNets.put("linkedin", register.getSocialNetLinkedin());
        socialNets.put("instagram", register.getSocialNetInstagram());
        socialNets.put("twitter", register.getSocialNetTwitter());
        socialNets.put("youtube", register.getSocialNetYoutube());
        socialNets.put("other", register.getSocialNetOther());
        fields.put("social_nets", socialNets);
        // A photo path whose file no longer exists is skipped silently, so the form is sent
        // without a photo.
        if (register.getPhoto() != null && register.getPhoto().exists()) {
            HashMap<String, Object> photo = new HashMap<>();
            try {
                photo.put("data", FileUtils.fileToBase64(register.getPhoto()));
            } catch (IOException e) {
                // The IOException is turned into an ApiException, so the task fails with a message
                // instead of an unchecked crash.
                throw new ApiException("error al leer la foto");
            }
            // The MIME type is computed from the file's absolute path, and the "data" and
            // "mime_type" pair is nested under "photo".
            photo.put("mime_type", Tools.getMimeType(register.getPhoto().getAbsolutePath()));
            fields.put("photo", photo);
        }
        return fields;
    }

    /**
     * Task 37: the match items the attendee searches (iSearch) or offers.
     */
    public void profileUpdateMatches(final ArrayList<String> ids, final boolean iSearch) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                // One call updates a single list: "search" when iSearch is true, otherwise
                // "offer".
                params.add(new BasicNameValuePair("type", iSearch ? "search" : "offer"));
                for (String id : ids) {
                    // Repeated "match_ids[]" keys send the ids as an array; an empty list sends
                    // only the type.
                    params.add(new BasicNameValuePair("match_ids[]", id));
                }
                // The server's answer becomes the user's stored attendee, which is also the
                // result.
                return updateUserAttendee(post("/api/attendee/profile/update-matches", params));
            }

            @Override
            protected Integer getAction() {
                return 37;
            }
        });
    }

    // -----------------------------------------------------------------------------------------
    // Events
    // -----------------------------------------------------------------------------------------

    /**
     * Task 1: downloads the event's data into the database (see ApiSyncTask).
     */
    public void sync(AppEvent appEvent) {
        // The task object comes from ApiSyncTask rather than an anonymous subclass.
        launch(new ApiSyncTask(this, appEvent));
    }

    /**
     * Task 3: the app's events, stored (local flags of known events kept).
     */
    public void syncEvents() {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                // The event list is requested with a post that has no parameters.
                String json = post("/api/events", null);
                ArrayList<AppEvent> events = new ArrayList<>();
                for (LinkedTreeMap<String, Object> item : getContentList(json)) {
                    // Each event is upserted through saveAppEvent, so local flags of known events
                    // survive.
                    events.add(saveAppEvent(item));
                }
                // the app's own notifications, of no event, for the global list
                LinkedTreeMap<String, Object> data = getData(json, null);
                // The notifications list is optional; a missing key or a value that is not a List
                // is ignored.
                if (data != null && data.get("notifications") instanceof List) {
                    for (Object item : (List) data.get("notifications")) {
                        com.valreren.app.model.Notification notification = new com.valreren.app.model.Notification();
                        // Each notification is parsed with a null second argument and upserted by
                        // createOrUpdate.
                        notification.parseFromLinkedTreeMap((LinkedTreeMap<String, Object>) item, null);
                        try {
                            valrerenContext.getDatabaseManager().getNotificationRepository().getDao().createOrUpdate(notification);
                        } catch (SQLException e) {
                            // A database failure aborts the whole task, although events and
                            // notifications saved before it stay stored.
                            throw new ApiException("error al guardar las notificaciones");
                        }
                    }
                }
                return events;
            }

            @Override
            protected Integer getAction() {
                return 3;
            }
        });
    }

    /**
     * Task 24: data of one event.
     */
    public void eventInfo(final String eventId) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                String json = post("/api/event/" + ApiTask.enc(eventId) + "/info", null);
                // readAppEvent merges stored flags but does not save the event. The null code
                // distinguishes this result from a redeem result, which carries its code.
                return new EventInfoEvent(readAppEvent(getData(json, "app_event")), null);
            }

            @Override
            protected Integer getAction() {
                return 24;
            }
        });
    }

    /**
     * Task 23: the event a redeem code opens.
     */
    public void redeemEvent(final String code) {
        launch(new RedeemTask(this, code, 23));
    }

    /**
     * Task 36: same check as redeemEvent, for the code dialog of a shown event.
     */
    public void checkRedeemCode(final String code) {
        launch(new RedeemTask(this, code, 36));
    }

    /**
     * One class serves both action 23 and action 36, naming itself "task_" plus the action.
     */
    private static class RedeemTask extends ApiTask {
        private final String code;
        private final int action;

        RedeemTask(ApiTaskFragment fragment, String code, int action) {
            super(fragment, "task_" + action);
            this.code = code;
            this.action = action;
        }

        @Override
        protected Object doAction() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("code", code));
            // The code is posted as a form field, not in the path.
            String json = post("/api/event/redeem", params);
            AppEvent appEvent = readAppEvent(getData(json, "app_event"));
            // previewCode is set only on the returned object; the event is not written to the
            // database.
            appEvent.previewCode = code;
            return new EventInfoEvent(appEvent, code);
        }

        @Override
        protected Integer getAction() {
            return action;
        }
    }

    /**
     * Task 17: registers the device (push token) for the event's notifications.
     */
    public void registerAppEvent(final AppEvent appEvent, final String gcmKey) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = deviceParams();
                // An explicit gcmKey takes precedence over the app's Firebase token. When both are
                // null an empty token is sent.
                String token = gcmKey != null ? gcmKey : ValrerenApplication.firebaseToken;
                params.add(new BasicNameValuePair("device[token]", token != null ? token : ""));
                // The device fields from deviceParams go along with the token.
                return post("/api/event/" + ApiTask.enc(appEvent.id) + "/device/register", params);
            }

            @Override
            protected Integer getAction() {
                return 17;
            }
        });
    }

    /**
     * Stops the event's notifications on this device.
     */
    public void unRegisterAppEvent(final String appEventId) {
        // This task has a null action id, so its outcome is not forwarded to the activity.
        launch(new ApiTask(this, "task_unregister_" + appEventId) {
            @Override
            protected Object doAction() {
                return post("/api/event/" + ApiTask.enc(appEventId) + "/device/unregister", deviceParams());
            }

            @Override
            protected Integer getAction() {
                return null;
            }
        });
    }

    /**
     * Task 4: the event's attendees; links of attendees no longer listed are removed. Not forced,
     * it runs at most once a minute.
     */
    public void syncAttendees(final AppEvent appEvent, boolean force) {
        // force skips the time check. When the check fails, the method returns without queuing
        // anything, so no onTaskFinished follows and the caller gets no callback.
        if (!force && !valrerenContext.getManagerTask().passTimeForRelaunch("task_4", 60000L)) {
            return;
        }
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                String json = post("/api/event/" + ApiTask.enc(appEvent.id) + "/attendees", null);
                ArrayList<String> ids = new ArrayList<>();
                // Every listed attendee is upserted together with its link before the cleanup
                // below, so the cleanup sees the full id list.
                for (LinkedTreeMap<String, Object> item : getContentList(json)) {
                    Attendee attendee = new Attendee();
                    attendee.parseFromLinkedTreeMap(item);
                    saveAttendee(appEvent, attendee);
                    ids.add(attendee.id);
                }
                // Links of this event whose attendee is not among the listed ids are removed.
                valrerenContext.getDatabaseManager().getAttendeeEventRepository().deleteByAppEventAndAttendee(appEvent, ids);
                // The bus event is posted after the cleanup, so listeners read the finished
                // attendee list.
                ValrerenApplication.bus.post(new AttendeeSynEvent());
                return ids;
            }

            @Override
            protected Integer getAction() {
                return 4;
            }
        });
    }

    /**
     * Task 16: the user attends the event.
     */
    public void eventAttend(final AppEvent appEvent) {
        launch(new AttendTask(this, appEvent, true));
    }

    /**
     * Task 30: the user no longer attends the event.
     */
    public void eventUnAttend(final AppEvent appEvent) {
        launch(new AttendTask(this, appEvent, false));
    }

    /**
     * One class covers attending and leaving. The flag picks the path, the task name and the
     * action id.
     */
    private static class AttendTask extends ApiTask {
        private final AppEvent appEvent;
        private final boolean attend;

        AttendTask(ApiTaskFragment fragment, AppEvent appEvent, boolean attend) {
            super(fragment, attend ? "task_16" : "task_30");
            this.appEvent = appEvent;
            this.attend = attend;
        }

        @Override
        protected Object doAction() {
            String path = "/api/event/" + ApiTask.enc(appEvent.id) + (attend ? "/attend" : "/unattend");
            // In both cases the server's attendee in the answer becomes the user's stored
            // attendee.
            Attendee attendee = updateUserAttendee(post(path, null));
            if (attend) {
                // Attending upserts the attendee and its event link through saveAttendee.
                saveAttendee(appEvent, attendee);
            } else {
                // Leaving deletes the link for this event and attendee when one exists; the
                // attendee row itself is kept.
                AttendeeEvent link = valrerenContext.getDatabaseManager().getAttendeeEventRepository().findByAttendeeAndAppEvent(appEvent, attendee.id);
                if (link != null) {
                    valrerenContext.getDatabaseManager().getAttendeeEventRepository().delete(link);
                }
            }
            return attendee;
        }

        @Override
        protected Integer getAction() {
            return attend ? 16 : 30;
        }
    }

    /**
     * Task 7: the survey's stored answers; on success the survey counts as sent.
     */
    public void sendSurvey(final AppEvent appEvent, final Survey survey) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                HashMap<String, Object> answers = new HashMap<>();
                // Answers come from the survey manager by question id. Questions with no stored
                // answer are left out of the form.
                for (Survey.Question question : survey.getQuestionsList()) {
                    Object answer = valrerenContext.getSurveyManager().getResponse(question.getId());
                    // Map answers, such as multi-part ones, are copied into a new HashMap before
                    // getValuePairs nests them under "answers".
                    if (answer instanceof Map) {
                        answers.put(question.getId(), new HashMap<String, Object>((Map<String, Object>) answer));
                    } else if (answer != null) {
                        answers.put(question.getId(), answer);
                    }
                }
                List<NameValuePair> params = valrerenContext.getApiManager().getValuePairs("answers", answers);
                String json = post("/api/event/" + ApiTask.enc(appEvent.id) + "/survey/" + ApiTask.enc(survey.id), params);
                // The survey is marked sent only after the post returned without throwing.
                valrerenContext.getSurveyManager().setSurveySent(survey);
                return json;
            }

            @Override
            protected Integer getAction() {
                return 7;
            }
        });
    }

    /**
     * Task 32: the user's rating of a speaker or session; the answer's attendee carries the
     * ratings.
     */
    public void createRating(final AppEvent appEvent, final Ratingable ratingable, final float rating) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("rating[object_type]", ratingable.getRatingableObjectType()));
                params.add(new BasicNameValuePair("rating[object_id]", ratingable.getRatinableId()));
                // The float is sent as text through String.valueOf, so 4.5f gives "4.5" and 4f
                // gives "4.0".
                params.add(new BasicNameValuePair("rating[value]", String.valueOf(rating)));
                Attendee attendee = updateUserAttendee(post("/api/event/" + ApiTask.enc(appEvent.id) + "/rating", params));
                // The bus event is posted after the user's attendee, with its ratings, has been
                // stored.
                ValrerenApplication.bus.post(new CreateRatingEvent());
                return attendee;
            }

            @Override
            protected Integer getAction() {
                return 32;
            }
        });
    }

    /**
     * Task 28: the questions to the speakers of a session and the ones the user voted.
     */
    public void getAgendaQuestions(final AppEvent appEvent, final AgendaItem agendaItem) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                String json = post(agendaPath(appEvent, agendaItem) + "/questions", null);
                AgendaQuestionsParser parser = new AgendaQuestionsParser(json);
                parser.parser();
                // The result is the parser itself, so listeners read both the questions and the
                // voted ids from it.
                return parser;
            }

            @Override
            protected Integer getAction() {
                return 28;
            }
        });
    }

    /**
     * Task 29: a question to a speaker (or to the session when speaker is null).
     */
    public void sendAgendaQuestion(final AppEvent appEvent, final AgendaItem agendaItem, final Speaker speaker, final String fullName, final String question) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("question[full_name]", fullName));
                params.add(new BasicNameValuePair("question[body]", question));
                // Leaving out speaker_id addresses the question to the session as a whole.
                if (speaker != null) {
                    params.add(new BasicNameValuePair("question[speaker_id]", speaker.id));
                }
                SendAgendaQuestionParser parser = new SendAgendaQuestionParser(post(agendaPath(appEvent, agendaItem) + "/question", params));
                parser.parser();
                return parser;
            }

            @Override
            protected Integer getAction() {
                return 29;
            }
        });
    }

    /**
     * Task 46: votes for a question, or takes the vote back when the user had voted it.
     */
    public void voteAgendaQuestion(final AppEvent appEvent, final AgendaQuestion question, final ArrayList<String> votedIds) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                // This toggles the vote. With votedIds ["q1"] and question q1 it sends vote=0;
                // with a null list or a new question it sends vote=1.
                boolean voted = votedIds != null && votedIds.contains(question.id);
                params.add(new BasicNameValuePair("vote", voted ? "0" : "1"));
                // The agenda id comes from the question itself, not from an AgendaItem.
                return post("/api/event/" + ApiTask.enc(appEvent.id) + "/agenda/" + ApiTask.enc(question.agendaId)
                        + "/question/" + ApiTask.enc(question.id) + "/vote", params);
            }

            @Override
            protected Integer getAction() {
                return 46;
            }
        });
    }

    /**
     * Task 38: the comment channels of the event.
     */
    public void getCommentsChannelList(String appEventId) {
        launch(new ApiCommentsChannelsTask(this, appEventId));
    }

    /**
     * Task 2: downloads a document to the documents folder; passBack is the result.
     */
    public void downloadDocument(String url, String suffix, Openable passBack) {
        launch(new ApiDownloadDocumentTask(this, url, suffix, passBack));
    }

    /**
     * Task 47: whether the scanned access code lets the attendee into the location.
     */
    public void valrerenAccess(final String apiKey, final String apiSecret, final String code, final String locationId) {
        launch(new ApiTask(this) {
            @Override
            protected Object doAction() {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("api_key", apiKey));
                params.add(new BasicNameValuePair("api_secret", apiSecret));
                params.add(new BasicNameValuePair("token", code));
                params.add(new BasicNameValuePair("location_id", locationId));
                LinkedTreeMap<String, Object> data = getData(post("/api/access-control/check", params), null);
                // Only Boolean.TRUE grants access, so a missing data map, a missing key, or a
                // string "true" all give false.
                return data != null && Boolean.TRUE.equals(data.get("access"));
            }

            @Override
            protected Integer getAction() {
                return 47;
            }
        });
    }

    // -----------------------------------------------------------------------------------------
    // Helpers shared by the tasks
    // -----------------------------------------------------------------------------------------

    static String trimSlash(String url) {
        // Only one trailing slash is removed, so "a//" becomes "a/". A null URL is returned as
        // null.
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    static String agendaPath(AppEvent appEvent, AgendaItem agendaItem) {
        // Both ids are URL-encoded, giving /api/event/{event}/agenda/{item} as the base for
        // question calls.
        return "/api/event/" + ApiTask.enc(appEvent.id) + "/agenda/" + ApiTask.enc(agendaItem.id);
    }

    /**
     * Each call builds a new list, so callers can append their own pairs without affecting each
     * other.
     */
    static List<NameValuePair> deviceParams() {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("device[platform]", "android"));
        params.add(new BasicNameValuePair("device[language]", java.util.Locale.getDefault().getLanguage()));
        String uuid = DeviceHeaderInterceptor.getDeviceUuid(valrerenContext.getContext());
        // A null device UUID is sent as an empty string so the field is always present.
        params.add(new BasicNameValuePair("device[uuid]", uuid != null ? uuid : ""));
        return params;
    }

    /**
     * A token from the client; a refused grant here is a wrong password, not an ended session.
     */
    static Token requestToken(OAuth2Client client) {
        // Only RetrieveAccessTokenException is caught. The caller then sees a plain ApiException
        // with the original message, and any other exception passes through unchanged.
        try {
            return client.requestToken(null);
        } catch (RetrieveAccessTokenException e) {
            throw new ApiException(e.getMessage(), true);
        }
    }

    /**
     * The attendee profile read with the given token (form field access_token).
     */
    static Attendee fetchProfile(Token token) {
        List<NameValuePair> params = new ArrayList<>();
        // The token is sent both as a form field and as the token argument of postResource.
        params.add(new BasicNameValuePair("access_token", token.getAccessToken()));
        // The URL is built from the app's configured API URL plus the profile path.
        String json = token.postResource(null, token, ValrerenContext.getInstance().getAppPref().getApiUrl("/api/attendee/profile"), params);
        SynProfileParser parser = new SynProfileParser(json);
        parser.parser();
        return parser.getAttendee();
    }

    /**
     * Stores the answer's data.attendee as the user's attendee.
     */
    static Attendee updateUserAttendee(String json) {
        // The user is saved only after the answer has been parsed, so a parse failure leaves the
        // stored attendee unchanged.
        SynProfileParser parser = new SynProfileParser(json);
        parser.parser();
        Attendee attendee = parser.getAttendee();
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        User user = valrerenContext.getUserManager().getUser();
        user.setAttendee(attendee);
        valrerenContext.getUserManager().saveUser(user);
        return attendee;
    }

    /**
     * Stores an attendee and its link to the event.
     */
    public static void saveAttendee(AppEvent appEvent, Attendee attendee) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        try {
            // The search field is built from name, company and title before saving, so the
            // attendee and its link share the same value.
            attendee._search = Tools.createSearchField(attendee.name, attendee.company, attendee.title);
            valrerenContext.getDatabaseManager().getAttendeeRepository().getDao().createOrUpdate(attendee);
            AttendeeEvent link = new AttendeeEvent();
            // The link id "event_attendee", for example "e7_a3", makes createOrUpdate upsert a
            // single link per pair, so repeated syncs do not duplicate links.
            link.id = appEvent.id + "_" + attendee.id;
            link.appEventId = appEvent.id;
            link.attendee = attendee;
            // The attendee's display fields are copied onto the link and refreshed on each save.
            link.name = attendee.name;
            link.title = attendee.title;
            link.company = attendee.company;
            link.photo = attendee.photo;
            link._search = attendee._search;
            valrerenContext.getDatabaseManager().getAttendeeEventRepository().getDao().createOrUpdate(link);
        } catch (SQLException e) {
            // Any database error while storing the attendee or its link fails the task with an
            // ApiException.
            throw new ApiException("error al guardar los asistentes");
        }
    }

    static AppEvent readAppEvent(LinkedTreeMap<String, Object> map) {
        AppEvent appEvent = new AppEvent();
        appEvent.parseFromLinkedTreeMap(map);
        // app_id, downloaded and synLogged are copied from the stored row, so server data cannot
        // reset these local values. Nothing is saved here.
        AppEvent stored = ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().findOneById(appEvent.id);
        if (stored != null) {
            appEvent.app_id = stored.app_id;
            appEvent.downloaded = stored.downloaded;
            appEvent.synLogged = stored.synLogged;
        }
        return appEvent;
    }

    /**
     * Stores an event of the list, keeping the local flags of a known one.
     */
    static AppEvent saveAppEvent(LinkedTreeMap<String, Object> map) {
        AppEvent appEvent = readAppEvent(map);
        App app = ValrerenContext.getInstance().getApp();
        // An event without an app id from either the server or the stored row is assigned the
        // currently opened app.
        if (appEvent.app_id == null && app != null) {
            appEvent.app_id = app.id;
        }
        // The search field is computed before the upsert so it is stored with the row.
        appEvent.setSearchField();
        try {
            ValrerenContext.getInstance().getDatabaseManager().getAppEventRepository().getDao().createOrUpdate(appEvent);
            // The event's tags are saved before its links to them are rebuilt.
            ApiTask.saveTag2Rows(map.get("tags"), appEvent.id);
            // the event's own tag links, which the event list's tag menu filters by
            Tag2AppEventRepository links = ValrerenContext.getInstance().getDatabaseManager().getTag2AppEventRepository();
            // All existing links for this event are deleted first and then recreated from the
            // answer's tags, so a tag removed on the server also disappears locally.
            DeleteBuilder delete = links.getDao().deleteBuilder();
            delete.where().eq("itemId", appEvent.id);
            delete.delete();
            ApiTask.saveTag2Links(map.get("tags"), appEvent.id, appEvent.id, links, Tag2AppEvent::new);
        } catch (SQLException e) {
            // A failure at any database step aborts the task with an ApiException; steps already
            // completed stay written.
            throw new ApiException("error al guardar los eventos");
        }
        return appEvent;
    }

    /**
     * Stores an app of the store (container database), keeping the local flags of a known one;
     * byCode marks an app reached with a download code.
     */
    static App saveApp(LinkedTreeMap<String, Object> map, Boolean byCode) {
        ValrerenContext valrerenContext = ValrerenContext.getInstance();
        App app = new App();
        app.parseFromLinkedTreeMap(map);
        App stored = valrerenContext.getDatabaseManager().getAppRepository().findOneById(app.id);
        if (stored != null) {
            // Download flags and the last-opened date come from the stored row, so a store refresh
            // never uninstalls an app or loses its history.
            app.downloaded = stored.downloaded;
            app.downloaded_by_code = stored.downloaded_by_code;
            app.last_opened = stored.last_opened;
        }
        // byCode can only turn the flag on. Null or false keeps the copied value, and the null
        // check avoids unboxing a null Boolean.
        if (byCode != null && byCode) {
            app.downloaded_by_code = true;
        }
        try {
            // createOrUpdate inserts a new app or overwrites the stored row with the same id.
            valrerenContext.getDatabaseManager().getAppRepository().getDao().createOrUpdate(app);
        } catch (SQLException e) {
            throw new ApiException("error al guardar las apps");
        }
        return app;
    }
}
