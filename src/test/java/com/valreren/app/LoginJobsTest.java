/*
 * Robolectric tests of the account flows: password, SSO and OAuth login, registering, forced and
 * voluntary password changes, profile edits, logout, account deletion, a private app's password
 * and activation mails. Each test starts from the event home or the store and moves between
 * screens with ScreenTestBase's follow, next and returnResult. It then checks the backend's live
 * JSON and the user held by ValrerenContext. The private helpers stack common paths: openLogin
 * reaches the login menu, openLoginForm the form, acceptTerms the accepted terms, openClub then
 * unlock the private app's home, and openMyAccount the profile. Asynchronous answers are awaited
 * with waitUntil, and dialogShows and tapDialog act only on the latest AlertDialog.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valreren.app.activity.AcceptTermOfUseActivity;
import com.valreren.app.activity.AppDetailActivity;
import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.AppPasswordActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.activity.EventUpdateActivity;
import com.valreren.app.activity.ForceChangePassword;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LoginActivity;
import com.valreren.app.activity.MyAccountActivity;
import com.valreren.app.activity.MyAccountEditActivity;
import com.valreren.app.activity.MyAccountEditPasswordActivity;
import com.valreren.app.activity.RegisterActivity;
import com.valreren.app.activity.ResendActivationActivity;
import com.valreren.app.activity.SplashActivity;
import com.valreren.app.activity.otherservices.OtherServiceActivity;
import com.valreren.app.activity.photo.ValrerenSelectPhotoActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.oauth.Token;
import com.valreren.app.next.sso.SsoLoginActivity;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Logging in, registering, the app password, syncing the event and the user's account. */
public class LoginJobsTest extends ScreenTestBase {

	// The password login, terms accepted, lands on home with the user in the drawer.
	@Test
	public void logsInWithPasswordAfterAcceptingTheTerms() {
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		openDrawer(home);
		// The drawer header shows the logged user's name and the company and job line from the
		// backend.
		assertTrue(shows(home, "Ana García"));
		assertTrue(shows(home, "Acme Iberia - Directora de Compras"));
		// The stored user's session flag must say logged, not only the screen.
		assertTrue(ValrerenContext.getInstance().getUserManager().getUser().getLogged());
	}

	// Without the terms accepted, and with a wrong password, the form shows the code's errors.
	@Test
	public void loginAsksForTheTermsAndRefusesAWrongPassword() {
		LoginActivity login = openLoginForm(openHome());
		type(login, s(R.string.username), "ana@example.com");
		type(login, s(R.string.password), "mala");
		// With the terms not accepted, logging in stops at a dialog with the terms error.
		tap(login, s(R.string.login));
		assertTrue(dialogShows(s(R.string.accept_terms_of_use_error)));
		// The dialog is dismissed so the form can be used again.
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		acceptTerms(login);
		tap(login, s(R.string.login));
		// The wrong password is refused by the backend, so its dialog appears asynchronously.
		waitUntil("the refusal", () -> dialogShows(s(R.string.user_password_invalid)));
		assertTrue(!ValrerenContext.getInstance().getUserManager().getUser().getLogged());
	}

	// The drawer's register button, the form, the terms, then the new user logged in at home.
	@Test
	public void registersANewUserAndLogsIn() {
		HomeActivity home = openHome();
		openDrawer(home);
		tap(home, s(R.string.register));
		RegisterActivity register = follow(home, RegisterActivity.class);
		type(register, s(R.string.name), "Eva Nueva");
		// An address with no dot after the domain fails the form's own e-mail check, which sets
		// email_error on the field.
		type(register, s(R.string.email), "eva@example");
		type(register, s(R.string.password), "eva12345");
		type(register, s(R.string.repeat_password), "eva12345");
		tap(register, s(R.string.register));
		assertEquals(s(R.string.email_error), String.valueOf(((android.widget.EditText) register.findViewById(R.id.email)).getError()));
		type(register, s(R.string.email), "eva@example.com");
		tap(register, s(R.string.register));
		// With valid fields, the register button opens the terms screen first.
		AcceptTermOfUseActivity terms = follow(register, AcceptTermOfUseActivity.class);
		tap(terms, s(R.string.accept_terms_of_use_and_create_account));
		// Returning the accepted terms lets the register screen create the account, and the event
		// update screen follows.
		returnResult(terms, register);
		EventUpdateActivity update = next(register, EventUpdateActivity.class);
		// The event is updated before home shows, and home then has the new user in the drawer.
		tap(update, s(R.string.update));
		HomeActivity after = next(update, HomeActivity.class);
		openDrawer(after);
		assertTrue(shows(after, "Eva Nueva"));
	}

	// The first login of a user with a temporary password asks for a new one before home.
	@Test
	public void firstLoginForcesAPasswordChange() {
		LoginActivity login = openLoginForm(openHome());
		type(login, s(R.string.username), "nuevo@example.com");
		type(login, s(R.string.password), "temporal1");
		acceptTerms(login);
		tap(login, s(R.string.login));
		// The event update comes first even for this user; the forced change screen opens only
		// after it.
		EventUpdateActivity update = next(login, EventUpdateActivity.class);
		tap(update, s(R.string.update));
		ForceChangePassword change = next(update, ForceChangePassword.class);
		type(change, s(R.string.password), "nueva2030");
		type(change, s(R.string.repeat_password), "nueva2031");
		tapMenu(change, s(R.string.save));
		// Repeats that differ are refused, with the error set on the password field itself.
		assertEquals(s(R.string.password_do_not_match), String.valueOf(((android.widget.EditText) change.findViewById(R.id.password)).getError()));
		type(change, s(R.string.repeat_password), "nueva2030");
		tapMenu(change, s(R.string.save));
		next(change, HomeActivity.class);
		// The new password is saved on the local user once the change succeeds.
		assertEquals("nueva2030", ValrerenContext.getInstance().getUserManager().getUser().getPassword());
	}

	// SSO: the SSO button, the terms, the backend's login page (submitted as the WebView would), then home.
	@Test
	public void ssoLogsInThroughTheBackendsLoginPage() throws Exception {
		// The SSO button sits on the login menu, so openLogin is used and not the form.
		LoginActivity login = openLogin(openHome());
		tap(login, "Acceso corporativo");
		AcceptTermOfUseActivity terms = follow(login, AcceptTermOfUseActivity.class);
		tap(terms, s(R.string.accept_terms_of_use));
		returnResult(terms, login);
		SsoLoginActivity sso = follow(login, SsoLoginActivity.class);
		WebView web = sso.findViewById(R.id.web_view);
		// The shadow WebView does not fetch pages; it only records the URL it was asked to load.
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(backend.url() + "/sso/expo/login", page);
		// The test posts the login form itself; with output enabled, HttpURLConnection sends a
		// POST.
		HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
		// Redirects are not followed, so the Location header of the backend's answer can be read.
		form.setInstanceFollowRedirects(false);
		form.setDoOutput(true);
		form.getOutputStream().write("username=luis%40example.com&password=luis12345".getBytes("UTF-8"));
		// The session cookie is stored where the app's code reads WebView cookies.
		CookieManager.getInstance().setCookie(backend.url(), form.getHeaderField("Set-Cookie"));
		// Reporting the redirect target as a finished page drives the app's WebViewClient as a
		// real load would.
		shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
		// The SSO screen finishes once it has logged in, and its result goes back to the login
		// screen.
		waitUntil("the SSO login", sso::isFinishing);
		returnResult(sso, login);
		EventUpdateActivity update = next(login, EventUpdateActivity.class);
		tap(update, s(R.string.update));
		HomeActivity home = next(update, HomeActivity.class);
		openDrawer(home);
		assertTrue(shows(home, "Luis Martín"));
	}

	// LinkedIn: after the terms, LinkedIn's authorisation page; a redirect of another state is refused.
	@Test
	public void linkedinOpensItsAuthorisationPageAndRefusesAForeignState() {
		LoginActivity login = openLogin(openHome());
		tap(login, s(R.string.linkedin_login));
		AcceptTermOfUseActivity terms = follow(login, AcceptTermOfUseActivity.class);
		tap(terms, s(R.string.accept_terms_of_use));
		returnResult(terms, login);
		OtherServiceActivity linkedin = follow(login, OtherServiceActivity.class);
		WebView web = linkedin.findViewById(R.id.webView);
		String page = shadowOf(web).getLastLoadedUrl();
		// The authorisation URL carries the code response type, the client id and the local
		// callback; the state value that follows is not checked.
		assertTrue(page, page.startsWith("https://www.linkedin.com/oauth/v2/authorization?response_type=code&client_id=expo-li&redirect_uri=http://127.0.0.1/linkedin/callback&state="));
		// For a callback whose state is otro, the client takes over the load and the screen
		// finishes without logging in.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/linkedin/callback?code=c1&state=otro"));
		assertTrue(linkedin.isFinishing());
	}

	// Pulling home down checks the event for news: a notification published since, and the wall's unread comments, show in the badges.
	@Test
	public void pullToRefreshChecksTheEventForNews() {
		HomeActivity home = openHome();
		// Three unread notifications before the refresh.
		assertEquals("3", badgeOf(home, "Avisos"));
		// A deep copy of the event's second notification, so the original entry stays as it was;
		// the copy gets a new id and a send time one minute ago.
		JsonObject news = backend.event("11").getAsJsonArray("notifications").get(1).getAsJsonObject().deepCopy();
		news.addProperty("id", "n9");
		news.addProperty("date_send", System.currentTimeMillis() / 1000 - 60);
		backend.event("11").getAsJsonArray("notifications").add(news);
		SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_container);
		// Refreshing is turned on by hand, so its return to false marks the end of the check.
		swipe.setRefreshing(true);
		// onRefresh only starts the service; Robolectric records the intent without running it, so
		// the test takes the intent and runs handleIntent itself.
		home.onRefresh();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CheckUpdatesBackgroundService.class.getName(), check.getComponent().getClassName());
		Robolectric.buildIntentService(CheckUpdatesBackgroundService.class, check).create().handleIntent();
		waitUntil("the end of the check", () -> !swipe.isRefreshing());
		// The three unread plus the new notification give 4.
		assertEquals("4", badgeOf(home, "Avisos"));
		// The wall's badge is filled separately, so it is waited for.
		waitUntil("the wall's unread comments", () -> "4".equals(badgeOf(home, "Muro")));
	}

	// A token within its last minute is replaced before the next call goes out.
	@Test
	public void aTokenAboutToExpireIsReplacedBeforeTheNextCall() {
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		ApiManager api = ValrerenContext.getInstance().getApiManager();
		Token old = api.getToken();
		// The new token keeps the old refresh and access tokens but has 30 as its expiry value,
		// inside the last minute by the test's own account.
		api.saveToken(new Token(30L, old.getTokenType(), old.getRefreshToken(), old.getAccessToken()));
		home.onRefresh();
		// The check service makes an API call, and the token must be replaced before it goes out.
		Robolectric.buildIntentService(CheckUpdatesBackgroundService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
		waitUntil("a new token", () -> !old.getAccessToken().equals(api.getToken().getAccessToken()));
		// The new token is valid for more than a minute from now, counted in milliseconds.
		assertTrue(api.getToken().getExpiresAt() > System.currentTimeMillis() + 60000);
	}

	// The drawer's user header opens my profile: bio, social nets and match tags.
	@Test
	public void myProfileShowsBioSocialNetsAndMatchTags() {
		MyAccountActivity account = openMyAccount(login(openHome(), "ana@example.com", "ana12345"));
		assertTrue(shows(account, "Compras y logística."));
		// Two icons, one for each social net the user has.
		assertEquals(2, ((ViewGroup) account.findViewById(R.id.widget_social_net_icon_list)).getChildCount());
		assertTrue(shows(account, "Distribución"));
		assertTrue(shows(account, "Software de gestión"));
	}

	// Edit the profile with a gallery photo through the crop; the backend gets both.
	@Test
	public void editsTheProfileWithAGalleryPhoto() throws Exception {
		MyAccountActivity account = openMyAccount(login(openHome(), "ana@example.com", "ana12345"));
		android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) account.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
		// Both edit items exist with different titles, so tapping the edit text hits only the
		// profile editor and not the matches item.
		assertNotEquals(menu.findItem(R.id.action_edit_matches).getTitle(), menu.findItem(R.id.action_my_account_edit).getTitle());
		tap(account, s(R.string.edit));
		MyAccountEditActivity edit = follow(account, MyAccountEditActivity.class);
		edit.findViewById(R.id.image_container).performClick();
		ValrerenSelectPhotoActivity select = follow(edit, ValrerenSelectPhotoActivity.class);
		// The photo screen opens a list dialog of photo sources; its first row picks an existing
		// photo.
		ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(s(R.string.choose_existing_photo), String.valueOf(sources.getAdapter().getItem(0)));
		sources.performItemClick(sources.getChildAt(0), 0, 0);
		// Picking it starts a content request, which the test answers itself.
		Intent gallery = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// An 8 by 8 PNG in the cache directory serves as the photo picked from the gallery.
		File picture = new File(app.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The result comes back with the file's URI, which starts the crop screen.
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		UCropActivity crop = follow(select, UCropActivity.class);
		// The crop's result, then the photo screen's result, are handed back in turn to reach the
		// edit screen.
		returnResult(crop, select);
		returnResult(select, edit);
		((EditText) edit.findViewById(R.id.bio)).setText("Compras, logística y calidad.");
		((EditText) edit.findViewById(R.id.web)).setText("no es una web");
		tapMenu(edit, s(R.string.save));
		// The form refuses an invalid web address before saving.
		assertEquals(s(R.string.url_error), String.valueOf(((EditText) edit.findViewById(R.id.web)).getError()));
		((EditText) edit.findViewById(R.id.web)).setText("https://acme.example");
		tapMenu(edit, s(R.string.save));
		// The edit screen finishes once the backend has taken the update.
		waitUntil("the update", edit::isFinishing);
		assertEquals("Compras, logística y calidad.", backend.user("101").get("bio").getAsString());
		// The backend keeps the uploaded photo under a /media/ path.
		assertTrue(backend.user("101").get("photo").getAsString().contains("/media/"));
	}

	// The password change shows the backend's refusal of a wrong current password, then changes it.
	@Test
	public void changesThePasswordAfterAWrongCurrentOne() {
		MyAccountActivity account = openMyAccount(login(openHome(), "ana@example.com", "ana12345"));
		tapMenu(account, s(R.string.change_password));
		MyAccountEditPasswordActivity change = follow(account, MyAccountEditPasswordActivity.class);
		((EditText) change.findViewById(R.id.current_password)).setText("otra");
		((EditText) change.findViewById(R.id.password)).setText("ana2030x");
		((EditText) change.findViewById(R.id.repeat_password)).setText("ana2030x");
		tapMenu(change, s(R.string.save));
		// The refusal text comes from the backend, not from a string resource.
		waitUntil("the refusal", () -> dialogShows("La contraseña actual no es correcta"));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		((EditText) change.findViewById(R.id.current_password)).setText("ana12345");
		tapMenu(change, s(R.string.save));
		waitUntil("the change", change::isFinishing);
		// The new password is held both on the backend and on the local user.
		assertEquals("ana2030x", backend.user("101").get("password").getAsString());
		assertEquals("ana2030x", ValrerenContext.getInstance().getUserManager().getUser().getPassword());
	}

	// Logging out ends the session and restarts the app logged out.
	@Test
	public void logoutRestartsTheAppLoggedOut() {
		MyAccountActivity account = openMyAccount(login(openHome(), "luis@example.com", "luis12345"));
		tapMenu(account, s(R.string.logout));
		waitForRestart(account);
		assertTrue(!ValrerenContext.getInstance().getUserManager().getUser().getLogged());
	}

	// A confirmed account deletion is sent, and the app restarts logged out.
	@Test
	public void deletingTheAccountSendsItAndLogsOut() {
		MyAccountActivity account = openMyAccount(login(openHome(), "luis@example.com", "luis12345"));
		tapMenu(account, s(R.string.my_account_delete_button));
		// Deletion asks for confirmation first.
		assertTrue(dialogShows(s(R.string.my_account_delete_warning)));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		waitForRestart(account);
		// The backend marks user 102 inactive, and the user stays in its data.
		assertTrue(!backend.user("102").get("active").getAsBoolean());
		assertTrue(!ValrerenContext.getInstance().getUserManager().getUser().getLogged());
	}

	// The private club, opened with its code, asks once for its password (a wrong one is refused), then shows its event.
	@Test
	public void privateAppAsksOnceForItsPasswordAfterAWrongOne() {
		AppPasswordActivity gate = openClub();
		// A wrong app password is refused by the backend.
		type(gate, s(R.string.password), "socios");
		tap(gate, s(R.string.login));
		waitUntil("the refusal", () -> dialogShows(s(R.string.user_password_invalid)));
		tapDialog(DialogInterface.BUTTON_POSITIVE);
		HomeActivity home = unlock(gate);
		assertTrue(shows(home, "Socios"));
		assertTrue(shows(home, "Avisos"));
		// The back button returns to the store, where the private app is now listed.
		home.findViewById(R.id.back_eventstore).performClick();
		AppListActivity store = next(home, AppListActivity.class);
		tap(store, "Club Privado");
		// Opening the app again goes through main and splash straight to home, with no password
		// screen.
		HomeActivity again = next(next(follow(store, MainActivity.class), SplashActivity.class), HomeActivity.class);
		assertTrue(shows(again, "Socios"));
	}

	// In the club, whose accounts need an e-mail validation, the login of its members-only section resends the mail of a pending account.
	@Test
	public void resendsTheActivationMailOfAPendingAccount() {
		HomeActivity home = unlock(openClub());
		openDrawer(home);
		tap(home, s(R.string.login));
		LoginActivity login = follow(home, LoginActivity.class);
		// The resend link is on the login screen of the private app.
		tap(login, s(R.string.resend_activation_email));
		ResendActivationActivity resend = follow(login, ResendActivationActivity.class);
		type(resend, s(R.string.email), "lucia@example");
		tap(resend, s(R.string.send));
		assertEquals(s(R.string.email_error), String.valueOf(((EditText) resend.findViewById(R.id.email)).getError()));
		type(resend, s(R.string.email), "lucia@example.com");
		tap(resend, s(R.string.send));
		waitUntil("the confirmation", () -> dialogShows(s(R.string.resend_activation_email_success)));
		// The backend counted exactly one activation mail for user 202.
		assertEquals(1, backend.user("202").get("activation_mails").getAsInt());
	}

	/** The store's code form with the club's code, its detail and download: the club's password screen. */
	private AppPasswordActivity openClub() {
		AppListActivity store = openStore();
		// The store's code button opens the form where an app code is typed.
		tap(store, "Código");
		MainActivity form = follow(store, MainActivity.class);
		((EditText) form.findViewById(R.id.app_code)).setText("CLUB");
		tap(form, "Enviar");
		AppDetailActivity detail = next(form, AppDetailActivity.class);
		tap(detail, "Descargar");
		// Downloading goes through main and splash and stops at the private app's password screen.
		return next(next(next(detail, MainActivity.class), SplashActivity.class), AppPasswordActivity.class);
	}

	/** The club's password, then the update of its event: the club's home. */
	private HomeActivity unlock(AppPasswordActivity gate) {
		type(gate, s(R.string.password), "socios2030");
		tap(gate, s(R.string.login));
		EventUpdateActivity update = next(gate, EventUpdateActivity.class);
		tap(update, s(R.string.update));
		return next(update, HomeActivity.class);
	}

	/** The app restarts at its splash; screens opened meanwhile (the meetings prompt) are passed over. */
	private void waitForRestart(Activity from) {
		waitUntil("the restart", () -> {
			// Pops started intents from the activity first, then from the application, until both
			// are empty; the || stops at the first non-null one, and every screen other than the
			// splash is dropped.
			for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null
					|| (started = shadowOf(app).getNextStartedActivity()) != null; ) {
				if (started.getComponent().getClassName().equals(SplashActivity.class.getName())) {
					return true;
				}
			}
			// No splash yet, so waitUntil calls again later.
			return false;
		});
	}

	private static String badgeOf(HomeActivity home, String section) {
		java.util.List<String> shown = texts(home);
		// The badge number is the text right after the section's name in the home's text order:
		// with Avisos followed by 3, it returns "3".
		return shown.get(shown.indexOf(section) + 1);
	}

	private MyAccountActivity openMyAccount(HomeActivity home) {
		openDrawer(home);
		// The drawer header shows the attendee's name, which is the tap target.
		tap(home, ValrerenContext.getInstance().getUserManager().getUser().getAttendee().name);
		return follow(home, MyAccountActivity.class);
	}

	/** Home, the drawer's login button: the login screen's menu. */
	private LoginActivity openLogin(HomeActivity home) {
		openDrawer(home);
		tap(home, s(R.string.login_register));
		return follow(home, LoginActivity.class);
	}

	/** Home, the drawer's login button, and the login form of the menu. */
	private LoginActivity openLoginForm(HomeActivity home) {
		LoginActivity login = openLogin(home);
		// The login menu's login button opens the form.
		tap(login, s(R.string.login));
		return login;
	}

	private void acceptTerms(LoginActivity login) {
		// Tapping the terms label opens the terms screen, and its acceptance is returned to the
		// login screen.
		tap(login, s(R.string.accept_terms_of_use));
		AcceptTermOfUseActivity terms = follow(login, AcceptTermOfUseActivity.class);
		tap(terms, s(R.string.accept_terms_of_use));
		returnResult(terms, login);
	}

	/**
	 * A string resource of the app, in the same text the screens show.
	 */
	private String s(int id) {
		return app.getString(id);
	}

	private static boolean dialogShows(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any dialog has been shown, and a dismissed dialog no longer counts.
		return dialog != null && dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text);
	}

	private void tapDialog(int button) {
		// idle runs what the click posted before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}
}
