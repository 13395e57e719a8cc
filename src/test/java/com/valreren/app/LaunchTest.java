/*
 * Starts the launcher splash and follows it to the store once the store's list shows. For each
 * screen, show prints its texts and renders its decor view into a 720 by 1280 PNG. backendPort
 * overrides ScreenTestBase so the backend listens on the port of the configured API URL, where the
 * app's requests go.
 */
package com.valreren.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.SplashAppActivity;
import com.valreren.app.application.ValrerenContext;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start (see the README): the stand-in backend on the manifest's port, then the launcher
 * activity; prints each screen that shows, with its texts, and writes a PNG of it to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends ScreenTestBase {

	@Override
	protected int backendPort() {
		// Uri.getPort gives -1 when the URL has no explicit port.
		return Uri.parse(ValrerenContext.getInstance(app).getConfigString("com.valreren.app.CONFIG_API_URL")).getPort();
	}

	@Test
	public void launcherShowsTheSplashThenTheStore() throws IOException {
		SplashAppActivity splash = start(SplashAppActivity.class, null);
		show(splash);
		AppListActivity store = next(splash, AppListActivity.class);
		waitUntil("the store's apps", () -> shows(store, "Expo Valreren"));
		show(store);
		// A non-empty file shows that the store was both drawn and compressed.
		assertTrue(new File("target/screens/AppListActivity.png").length() > 0);
	}

	private void show(Activity activity) throws IOException {
		String name = activity.getClass().getSimpleName();
		System.out.println(name + ": " + texts(activity));
		View root = activity.getWindow().getDecorView();
		// Measure and layout at a fixed size come first, since a view that was never laid out has
		// no size to draw.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// Creates target/screens when it is missing; an existing directory is left as it is.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen written to " + file);
	}
}
