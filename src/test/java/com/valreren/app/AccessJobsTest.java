/*
 * Robolectric screen tests for two scanning flows reached from home after signing in: entrance
 * control and virtual cards. Each test drives the real activities through helpers from
 * ScreenTestBase, feeds a code to CodeScanner.scan, and checks what the screens, dialogs or
 * content resolver show next. Each flow tries one known code and one unknown code.
 */
package com.valreren.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.ContactsContract;

import java.util.Arrays;

import com.budiyev.android.codescanner.CodeScanner;
import com.valreren.app.activity.AccessControlActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.ScannerActivity;
import com.valreren.app.next.virtual_card.VirtualCardActivity;
import com.valreren.app.next.virtual_card.VirtualCardBeginActivity;
import com.valreren.app.next.virtual_card.VirtualCardScanningActivity;

import org.junit.Test;

public class AccessJobsTest extends ScreenTestBase {

	/**
	 * Opens a section that needs a login, always with the same test account, so every test here
	 * runs signed in.
	 */
	private <T extends Activity> T enter(HomeActivity home, String tile, Class<T> section) {
		return enterPrivate(home, tile, section, "ana@example.com", "ana12345");
	}

	/** The entrance scans tickets: Luis's may enter Ana's location; a code that is no ticket may not. */
	@Test
	public void accessControlChecksTheScannedTicket() {
		HomeActivity home = openHome();
		AccessControlActivity access = enter(home, "Control de acceso", AccessControlActivity.class);
		ScannerActivity scanner = next(access, ScannerActivity.class);
		assertTrue(CodeScanner.scan("TCK-LUIS"));
		// The scanned code reaches the access screen only once the scanner's result is passed back
		// to it.
		returnResult(scanner, access);
		waitUntil("the OK panel", () -> shows(access, app.getString(R.string.access_ok)));
		assertTrue(shows(access, "Ana García ha sido registrado correctamente"));
		// Acknowledging the OK panel closes the access screen, so the second check needs a new one
		// opened from home.
		tap(access, app.getString(R.string.ok));
		assertTrue(access.isFinishing());

		tap(home, "Control de acceso");
		// The new access screen starts its own scanner, so the unknown code is checked from a
		// fresh state.
		AccessControlActivity again = next(home, AccessControlActivity.class);
		ScannerActivity wrong = next(again, ScannerActivity.class);
		assertTrue(CodeScanner.scan("TCK-NADIE"));
		returnResult(wrong, again);
		waitUntil("the KO panel", () -> shows(again, app.getString(R.string.access_ko)));
		assertFalse(shows(again, app.getString(R.string.access_ok)));
	}

	/** Ana scans Luis's card and saves it to the phone's contacts; a card code that is no one's is not found. */
	@Test
	public void virtualCardIsScannedAndSavedToContacts() {
		HomeActivity home = openHome();
		VirtualCardBeginActivity begin = enter(home, "Tarjeta virtual", VirtualCardBeginActivity.class);
		tap(begin, app.getString(R.string.start));
		VirtualCardScanningActivity scanning = next(begin, VirtualCardScanningActivity.class);
		assertTrue(CodeScanner.scan("VC-LUIS"));
		VirtualCardActivity card = next(scanning, VirtualCardActivity.class);
		waitUntil("the card", () -> shows(card, "Beta Soluciones"));
		assertTrue(texts(card).containsAll(Arrays.asList("Luis Martín", "luis@example.com", "+34 600 333 444")));
		tap(card, app.getString(R.string.save));
		assertTrue(dialogTexts().contains("Contacto de Expo Valreren 2030 guardado"));
		// Reads the contact operations that the app sent, which proves the card reached the
		// contacts provider and not just the dialog.
		String saved = shadowOf(app.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY).toString();
		assertTrue(saved, saved.contains("Luis Martín") && saved.contains("Beta Soluciones") && saved.contains("+34 600 333 444"));
		tapDialog(app.getString(R.string.ok));
		assertTrue(card.isFinishing());

		// Going back to the scanning screen, which is still open, lets it scan again without
		// restarting the flow.
		back(scanning);
		assertTrue(CodeScanner.scan("VC-NADIE"));
		VirtualCardActivity unknown = next(scanning, VirtualCardActivity.class);
		waitUntil("the answer", () -> dialogTexts().contains(app.getString(R.string.vcard_not_found)));
		// An unknown card offers no save action.
		assertFalse(shows(unknown, app.getString(R.string.save)));
	}
}
