/*
 * Drives the app's content sections end to end under Robolectric against the test backend. Each
 * test opens the home screen and taps entries by their visible text. It then follows the chain of
 * started activities and checks what each screen shows, which URL its WebView loaded, which
 * intents it fired and what the backend received. The inherited helpers open, tap, wait and go
 * back. The private search, view and find helpers type into a screen's search field and pick out
 * the first visible view of a class by walking the window's view tree.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;
import com.valreren.app.activity.CommunicationActivity;
import com.valreren.app.activity.CommunicationDetailActivity;
import com.valreren.app.activity.FotoFestActivity;
import com.valreren.app.activity.GenericItemDetailActivity;
import com.valreren.app.activity.GenericItemListActivity;
import com.valreren.app.activity.GenericItemSingleActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.LinkIndividualItemActivity;
import com.valreren.app.activity.MapsDetailActivity;
import com.valreren.app.activity.MapsListActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.activity.SinglePageActivity;
import com.valreren.app.activity.SingleSurveyActivity;
import com.valreren.app.activity.SocialMediaDetailActivity;
import com.valreren.app.activity.SocialMediaListActivity;
import com.valreren.app.activity.SurveyDetail2Activity;
import com.valreren.app.activity.SurveyDetailActivity;
import com.valreren.app.activity.SurveyDoActivity;
import com.valreren.app.activity.SurveyListActivity;
import com.valreren.app.activity.UserCustomPropertyActivity;
import com.valreren.app.activity.embedbrowser.EmbedBrowserActivity;
import com.valreren.app.activity.fotofest.SelectPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Communications, maps, pages, generic sections, surveys, social media, FotoFest, custom link. */
public class ContentJobsTest extends ScreenTestBase {

	@Test
	public void communicationsByCategoryWithSearchAndTheirDocument() {
		HomeActivity home = openHome();
		tap(home, "Comunicados");
		CommunicationActivity comms = next(home, CommunicationActivity.class);
		assertTrue(shows(comms, "Secundaria") && shows(comms, "Horario de acreditaciones"));
		assertFalse(shows(comms, "Parking"));
		search(comms, "park");
		assertTrue(shows(comms, "Parking"));
		assertFalse(shows(comms, "Horario de acreditaciones"));
		search(comms, "zzz");
		assertTrue(shows(comms, "No hay elementos en Comunicados"));
		// Clearing the query must bring back the unfiltered top level, so that the category row is
		// there to tap.
		search(comms, "");
		tap(comms, "Secundaria");
		assertTrue(shows(comms, "Parking"));
		assertFalse(shows(comms, "Horario de acreditaciones"));
		// The test keeps using comms after the back press, so back inside a category is expected
		// to return to the top level rather than finish the activity.
		comms.onBackPressed();
		idle();
		tap(comms, "Horario de acreditaciones");
		CommunicationDetailActivity detail = next(comms, CommunicationDetailActivity.class);
		assertTrue(shows(detail, "Recoge tu acreditación en la Puerta Sur."));
		// The label turning to Abrir marks the download as done. From then on, the next started
		// activity must be an ACTION_VIEW typed as PDF.
		tap(detail, "Descargar");
		waitUntil("the downloaded document", () -> shows(detail, "Abrir"));
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
	}

	@Test
	public void mapsByCategoryShowTheImageOrTheMap() {
		HomeActivity home = openHome();
		tap(home, "Planos");
		GroupInCategoriesActivity categories = next(home, GroupInCategoriesActivity.class);
		assertTrue(shows(categories, "Todas las categorías") && shows(categories, "Interior"));
		tap(categories, "Exterior");
		MapsListActivity maps = next(categories, MapsListActivity.class);
		assertTrue(shows(maps, "Pabellón 2"));
		assertFalse(shows(maps, "Pabellón 1"));
		tap(maps, "Pabellón 2");
		MapsDetailActivity plan = next(maps, MapsDetailActivity.class);
		assertTrue(shows(plan, "Talleres"));
		// The image's absolute URL is expected in the "url" extra, with the backend's base URL in
		// front of the /img path.
		plan.findViewById(R.id.image).performClick();
		ShowImageActivity image = next(plan, ShowImageActivity.class);
		assertEquals(backend.url() + "/img/pabellon2.png", image.getIntent().getStringExtra("url"));

		// Returns to the category screen so the second branch starts from the same list.
		back(categories);
		tap(categories, "Todas las categorías");
		MapsListActivity all = next(categories, MapsListActivity.class);
		tap(all, "Pabellón 1");
		MapsDetailActivity venue = next(all, MapsDetailActivity.class);
		assertTrue(shows(venue, "Auditorio y stands A"));
		// The map view is visible for this plan, where the first plan offered an image.
		assertEquals(View.VISIBLE, venue.findViewById(R.id.map).getVisibility());
	}

	@Test
	public void infoPagesShowTheirHtmlOrTheirWebInTheBrowser() {
		HomeActivity home = openHome();
		tap(home, "Información");
		SinglePageActivity page = next(home, SinglePageActivity.class);
		assertTrue(shadowOf(view(page, WebView.class)).getLastLoadDataWithBaseURL().data.contains("<p>Metro línea 8.</p>"));
		back(home);
		tap(home, "Web del evento");
		SinglePageActivity link = next(home, SinglePageActivity.class);
		EmbedBrowserActivity browser = next(link, EmbedBrowserActivity.class);
		assertTrue(link.isFinishing());
		assertEquals(backend.url() + "/web/page/p2", shadowOf(view(browser, WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void genericSectionShowsEachItemType() {
		HomeActivity home = openHome();
		tap(home, "Actividades");
		GenericItemListActivity list = next(home, GenericItemListActivity.class);
		assertTrue(shows(list, "Visita guiada") && shows(list, "Cena de gala") && shows(list, "Venta de entradas"));
		tap(list, "Visita guiada");
		GenericItemDetailActivity text = next(list, GenericItemDetailActivity.class);
		assertTrue(shows(text, "Recorrido por la feria."));
		text.findViewById(R.id.photo).performClick();
		assertEquals(backend.url() + "/img/visita.png", next(text, ShowImageActivity.class).getIntent().getStringExtra("url"));
		back(list);
		tap(list, "Cena de gala");
		GenericItemDetailActivity map = next(list, GenericItemDetailActivity.class);
		assertTrue(shows(map, "Cena en el Palacio."));
		back(list);
		tap(list, "Venta de entradas");
		GenericItemDetailActivity web = next(list, GenericItemDetailActivity.class);
		EmbedBrowserActivity browser = next(web, EmbedBrowserActivity.class);
		assertEquals(backend.url() + "/web/tickets", shadowOf(view(browser, WebView.class)).getLastLoadedUrl());

		// A single-item section: the documents item, shared as its text.
		back(home);
		tap(home, "Dosier de prensa");
		GenericItemSingleActivity single = next(home, GenericItemSingleActivity.class);
		assertTrue(shows(single, "Programa completo") && shows(single, "Guía del expositor"));
		// The shared text is trimmed before comparing, so whitespace around the section's text
		// does not fail the check.
		single.findViewById(R.id.shareButton).performClick();
		Intent share = shadowOf(single).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Material para medios.", share.getStringExtra(Intent.EXTRA_TEXT).trim());
	}

	@Test
	public void surveyPageByPageIsSentOnlyOnceComplete() {
		HomeActivity home = openHome();
		tap(home, "Encuestas");
		SurveyListActivity list = next(home, SurveyListActivity.class);
		assertTrue(shows(list, "Encuesta de la keynote"));
		assertFalse(shows(list, "Encuesta de la edición 2029"));
		tap(list, "Valoración general");
		SurveyDetailActivity detail = next(list, SurveyDetailActivity.class);
		assertTrue(shows(detail, "Cuéntanos tu opinión"));
		tap(detail, "Empezar");
		SurveyDoActivity survey = next(detail, SurveyDoActivity.class);
		survey.findViewById(R.id.next_button).performClick();
		survey.findViewById(R.id.next_button).performClick();
		idle();
		view(survey, EditText.class).setText("Muy bien");
		survey.findViewById(R.id.next_button).performClick();
		idle();
		assertEquals("Revisa la pregunta 1", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.surveyAnswers("11").size());

		// Position 4 of the spinner is expected to be sent as "4". After it, next reaches the page
		// where Networking is ticked, and two more next taps pass the text page and submit. The
		// activity finishing marks the send as done.
		view(survey, Spinner.class).setSelection(4);
		survey.findViewById(R.id.next_button).performClick();
		idle();
		tap(survey, "Networking");
		survey.findViewById(R.id.next_button).performClick();
		survey.findViewById(R.id.next_button).performClick();
		waitUntil("the survey sent", survey::isFinishing);
		assertEquals("Encuesta enviada", ShadowToast.getTextOfLatestToast());
		JsonObject answers = backend.surveyAnswers("11").get(0).getAsJsonObject().getAsJsonObject("answers");
		// The answers are compared as JSON text, so the key order q1, q2, q3 and the string form
		// of the rating are part of the expectation. The choice is sent as its option id, q2c, not
		// its label.
		assertEquals("{\"q1\":\"4\",\"q2\":[\"q2c\"],\"q3\":\"Muy bien\"}", answers.toString());
	}

	@Test
	public void singleSurveyFormIsValidatedThenSent() {
		HomeActivity home = openHome();
		tap(home, "Valora el evento");
		SingleSurveyActivity section = next(home, SingleSurveyActivity.class);
		SurveyDetail2Activity form = next(section, SurveyDetail2Activity.class);
		tap(form, "Enviar");
		assertEquals("Revisa las respuestas de la encuesta", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, form.findViewById(R.id.require_error).getVisibility());
		RatingBar stars = view(form, RatingBar.class);
		stars.setRating(4);
		tap(form, "Ponencias");
		assertTrue(view(form, CheckBox.class).isChecked());
		tap(form, "Enviar");
		waitUntil("the end message", () -> shows(form, "¡Gracias por participar!"));
		JsonObject answers = backend.surveyAnswers("11").get(0).getAsJsonObject().getAsJsonObject("answers");
		assertEquals("4", answers.get("q1").getAsString());
		assertEquals("[\"q2a\"]", answers.get("q2").toString());
	}

	@Test
	public void socialMediaOpenInTheBrowserAndTheirLinkSectionOutside() {
		HomeActivity home = openHome();
		tap(home, "Redes sociales");
		SocialMediaListActivity list = next(home, SocialMediaListActivity.class);
		assertTrue(shows(list, "Twitter"));
		tap(list, "Instagram");
		EmbedBrowserActivity browser = next(list, EmbedBrowserActivity.class);
		assertEquals("https://instagram.com/expovalreren", shadowOf(view(browser, WebView.class)).getLastLoadedUrl());

		back(home);
		tap(home, "Síguenos");
		LinkIndividualItemActivity link = next(home, LinkIndividualItemActivity.class);
		SocialMediaDetailActivity detail = next(link, SocialMediaDetailActivity.class);
		Intent outside = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://twitter.com/expovalreren", outside.getDataString());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void fotoFestAndTheCustomLinkShowTheUsersPages() throws Exception {
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		tap(home, "Mi acreditación");
		UserCustomPropertyActivity badge = next(home, UserCustomPropertyActivity.class);
		assertEquals(backend.url() + "/web/badge/101", shadowOf(view(badge, WebView.class)).getLastLoadedUrl());

		back(home);
		tap(home, "FotoFest");
		FotoFestActivity fest = next(home, FotoFestActivity.class);
		WebView web = view(fest, WebView.class);
		waitUntil("the FotoFest page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(backend.url() + "/web/fotofest/101?access_token="));
		// The page's photo field asks for a picture: the user picks one from the gallery.
		Uri[][] given = new Uri[1][];
		// Calls the page's file chooser directly through the WebChromeClient; the chooser
		// parameters are passed as null.
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
		SelectPhotoActivity select = next(fest, SelectPhotoActivity.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent gallery = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real three-byte file in the cache directory gives the gallery result a file URI that
		// resolves.
		File photo = new File(app.getCacheDir(), "playa.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		returnResult(select, fest);
		// The picked file: URI must reach the page as a content URI whose authority starts with
		// the package name plus ".provider". The check compares only the prefix of that length, so
		// the rest of the URI is free.
		assertEquals("content://" + app.getPackageName() + ".provider", given[0][0].toString().substring(0, ("content://" + app.getPackageName() + ".provider").length()));
	}

	@Test
	public void customLinkWithoutTheUsersValueShowsANotice() {
		HomeActivity home = login(openHome(), "luis@example.com", "luis12345");
		tap(home, "Mi acreditación");
		UserCustomPropertyActivity badge = next(home, UserCustomPropertyActivity.class);
		assertTrue(shows(badge, "No hay contenido disponible"));
		assertNull(view(badge, WebView.class));
	}

	/** Types in the screen's search field, opening it first, as the user does. */
	private void search(Activity activity, String text) {
		SearchView field = view(activity, SearchView.class);
		// view returns null both when the SearchView is absent and when it is hidden. In either
		// case the menu_search action is clicked to expand the field, and the lookup runs again.
		if (field == null) {
			activity.findViewById(R.id.menu_search).performClick();
			idle();
			field = view(activity, SearchView.class);
		}
		// The false flag sets the text without submitting, so only the filtering that follows text
		// changes runs.
		field.setQuery(text, false);
		idle();
	}

	/**
	 * Searches the whole window from the decor view, so dialogs in other windows are not covered.
	 */
	private static <T extends View> T view(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first, parent before children. A view that is not VISIBLE is skipped together with its
	 * whole subtree, so children of INVISIBLE or GONE containers never match. A matching ViewGroup
	 * is returned before any matching descendant.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no visible view of the type exists, which
		// customLinkWithoutTheUsersValueShowsANotice relies on.
		return null;
	}
}
