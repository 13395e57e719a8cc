package com.valreren.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

import com.valreren.app.activity.AcceptTermOfUseActivity;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.AppDetailActivity;
import com.valreren.app.activity.AppEventDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.SplashAppActivity;

/**
 * Runs the app under Robolectric against the stand-in backend, started on a free port with the app's
 * CONFIG_API_URL pointed at it, and walks its screens as a user would. Images decode natively, as on a
 * device: an image that another screen's task is still writing gives a partial picture, not a crash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ScreenTestBase {

	static {
		// No test reaches a machine but this one: the outside services that the code names by URL
		// (static maps, the partner's login, ...) get a closed local port instead.
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", "9");
		}
		System.setProperty("http.nonProxyHosts", "127.0.0.1|localhost");
	}

	protected StubBackend backend;
	protected Application app;
	private final List<ActivityController<?>> controllers = new ArrayList<>();

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		backend = StubBackend.start(backendPort());
		retrofitCallbacksOnMainThread();
		// A device starts the manifest's providers before the app; Robolectric does not.
		Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
		setConfig("CONFIG_API_URL", backend.url());
		// The user allows what the app asks for.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** A free port; the program's start uses the manifest's. */
	protected int backendPort() {
		return 0;
	}

	@After
	public void stopBackend() {
		for (ActivityController<?> controller : controllers) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
				// already finished
			}
		}
		backend.stop();
	}

	/** Sets one of the manifest's com.valreren.app.* build keys for this test. */
	protected void setConfig(String key, Object value) {
		Bundle metaData = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		String name = "com.valreren.app." + key;
		if (value instanceof Boolean) {
			metaData.putBoolean(name, (Boolean) value);
		} else {
			metaData.putString(name, (String) value);
		}
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		Intent launch = intent == null ? new Intent(app, type) : intent.setClass(app, type);
		ActivityController<T> controller = Robolectric.buildActivity(type, launch).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** Starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " but " + next.getComponent().getClassName() + " started");
		}
		return start(expected, next);
	}

	/**
	 * The user's way into the event "Expo Valreren 2030" of the store app "expo": launcher, store,
	 * the app's detail and download, the event list, the event's detail and download, then home.
	 */
	protected HomeActivity openHome() {
		AppListActivity store = openStore();
		tap(store, "Expo Valreren");
		AppDetailActivity detail = follow(store, AppDetailActivity.class);
		tap(detail, "Descargar");
		MainActivity main = next(detail, MainActivity.class);
		SplashActivity eventSplash = next(main, SplashActivity.class);
		AllEventsActivity events = next(eventSplash, AllEventsActivity.class);
		waitUntil("the event list", () -> shows(events, "Expo Valreren 2030"));
		tap(events, "Expo Valreren 2030");
		AppEventDetailActivity event = follow(events, AppEventDetailActivity.class);
		waitUntil("the event's detail", () -> shows(event, "Descargar evento"));
		tap(event, "Descargar evento");
		return next(event, HomeActivity.class);
	}

	/** The launcher, then the store with the backend's apps. */
	protected AppListActivity openStore() {
		SplashAppActivity splash = start(SplashAppActivity.class, null);
		AppListActivity store = next(splash, AppListActivity.class);
		waitUntil("the store's apps", () -> shows(store, "Expo Valreren"));
		return store;
	}

	/** Waits for the screen that the given one starts, and starts it. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		waitUntil(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	/** Runs the main looper, and the background work it waits on, until the condition holds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that the screen shows, in view order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		return texts;
	}

	protected static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Taps the first view that shows the text, or the clickable view around it. */
	protected void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, view);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View && !isList(target.getParent())) {
			target = (View) target.getParent();
		}
		if (target.isClickable()) {
			target.performClick();
		} else {
			tapRow(view);
		}
		idle();
	}

	/** Taps the list row that holds the view, as a finger on that row would. */
	private static void tapRow(View view) {
		View row = view;
		while (row.getParent() instanceof View) {
			View parent = (View) row.getParent();
			if (parent instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
			if (parent instanceof it.sephiroth.android.library.widget.AdapterView) {
				it.sephiroth.android.library.widget.AdapterView<?> list = (it.sephiroth.android.library.widget.AdapterView<?>) parent;
				int position = list.indexOfChild(row);
				list.performItemClick(row, position, position);
				return;
			}
			row = parent;
		}
		fail("not in a list: " + view);
	}

	private static boolean isList(Object view) {
		return view instanceof android.widget.AdapterView || view instanceof it.sephiroth.android.library.widget.AdapterView;
	}

	protected static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText() != null
				&& ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static boolean shows(Activity activity, String text) {
		for (String shown : texts(activity)) {
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Logs in as a user does from home: the drawer's login button, the login form (accepting the
	 * terms when the app has them), then the event update that the app opens; returns the home it lands on.
	 */
	protected HomeActivity login(HomeActivity home, String user, String password) {
		openDrawer(home);
		tap(home, app.getString(R.string.login_register));
		LoginActivity login = follow(home, LoginActivity.class);
		if (find(login.getWindow().getDecorView(), app.getString(R.string.login)) != null) {
			tap(login, app.getString(R.string.login));
		}
		type(login, app.getString(R.string.username), user);
		type(login, app.getString(R.string.password), password);
		if (shows(login, app.getString(R.string.accept_terms_of_use))) {
			tap(login, app.getString(R.string.accept_terms_of_use));
			AcceptTermOfUseActivity terms = follow(login, AcceptTermOfUseActivity.class);
			tap(terms, app.getString(R.string.accept_terms_of_use));
			returnResult(terms, login);
		}
		tap(login, app.getString(R.string.login));
		EventUpdateActivity update = next(login, EventUpdateActivity.class);
		tap(update, app.getString(R.string.update));
		return next(update, HomeActivity.class);
	}

	/** Opens the screen's drawer, as a swipe from the edge does (Robolectric draws no animation frames). */
	protected void openDrawer(Activity activity) {
		androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
		idle();
	}

	/** Taps the visible item of the screen's options menu (action bar or overflow) that has the title. */
	protected void tapMenu(Activity activity, String title) {
		android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible() && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				activity.onOptionsItemSelected(menu.getItem(i));
				idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Types the text into the field that shows the hint. */
	protected void type(Activity activity, String hint, String text) {
		EditText field = findField(activity.getWindow().getDecorView(), hint);
		assertNotNull("no field " + hint, field);
		field.setText(text);
	}

	private static EditText findField(View view, String hint) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText && ((EditText) view).getHint() != null
				&& ((EditText) view).getHint().toString().contains(hint)) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findField(((ViewGroup) view).getChildAt(i), hint);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The screen finished with a result: the system hands it to the screen that started it for one. */
	protected void returnResult(Activity finished, Activity starter) {
		assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/**
	 * On a device Retrofit runs enqueue() callbacks on the main thread; it recognises Android by the VM name
	 * "Dalvik", which this JVM does not have. OkHttp (which also reads it) picks its JVM platform first.
	 */
	private static void retrofitCallbacksOnMainThread() {
		okhttp3.internal.platform.Platform.get();
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			new retrofit2.Retrofit.Builder();
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	/** Each test is a new process for the app: its singletons (context, database helpers) end with the test. */
	@After
	public void endProcess() throws Exception {
		java.lang.reflect.Field instance = com.valreren.app.application.ValrerenContext.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		com.j256.ormlite.android.apptools.OpenHelperManager.setHelper(null);
		java.lang.reflect.Field helpers = app.common.DatabaseHelper2.class.getDeclaredField("instances");
		helpers.setAccessible(true);
		((java.util.Map<?, ?>) helpers.get(null)).clear();
	}

	/** The user comes back to this screen (the one on top of it closed): it stops, restarts and resumes. */
	protected void back(Activity below) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == below) {
				controller.pause().stop().restart().resume();
				idle();
				return;
			}
		}
		fail("not started here: " + below);
	}

	/** The user turns the phone: the system makes the screen again, with what it saved. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T rotate(T activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				controller.recreate();
				idle();
				return (T) controller.get();
			}
		}
		fail("not started here: " + activity);
		return null;
	}

	/** The user leaves the app (home button): the screen pauses and stops. */
	protected void leave(Activity activity) {
		for (ActivityController<?> controller : controllers) {
			if (controller.get() == activity) {
				controller.pause().stop();
				idle();
				return;
			}
		}
		fail("not started here: " + activity);
	}

	/** The texts of the dialog shown last (android or appcompat alert), or none when it is not showing. */
	protected static List<String> dialogTexts() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		return dialog == null || !dialog.isShowing() ? new ArrayList<>() : texts(dialog.getWindow().getDecorView());
	}

	/** Taps what shows the text in the dialog shown last (e.g. one of its buttons). */
	protected void tapDialog(String text) {
		View view = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("the dialog shows no " + text, view);
		view.performClick();
		idle();
	}

	/** FileProvider keeps the folders of the first test's app; each test's app has its own, as a new process would. */
	@After
	public void forgetFileProviderFolders() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/**
	 * Taps a private section's tile on home: the app asks for a login, the user logs in (accepting the terms),
	 * updates the event and lands on the section.
	 */
	protected <T extends Activity> T enterPrivate(HomeActivity home, String tile, Class<T> section, String user, String password) {
		tap(home, tile);
		LoginActivity login = next(next(home, section), LoginActivity.class);
		tap(login, app.getString(R.string.login));
		type(login, app.getString(R.string.username), user);
		type(login, app.getString(R.string.password), password);
		tap(login, app.getString(R.string.accept_terms_of_use));
		AcceptTermOfUseActivity terms = follow(login, AcceptTermOfUseActivity.class);
		tap(terms, app.getString(R.string.accept_terms_of_use));
		returnResult(terms, login);
		tap(login, app.getString(R.string.login));
		EventUpdateActivity update = next(login, EventUpdateActivity.class);
		tap(update, app.getString(R.string.update));
		return next(update, section);
	}
}
