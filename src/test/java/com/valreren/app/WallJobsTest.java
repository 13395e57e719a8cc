/*
 * Robolectric tests for the comment wall, the photo galleries, videos, documents and my documents
 * of a downloaded event. The wall tests log in from the home, open a channel, then post text,
 * replies, photos, files and videos. They check both what the list shows and what the backend's
 * event 11 stored in its comments array. Attachments go through the attachment_source dialog
 * fragment and a picker answered by the test itself. Downloaded files are read back by mapping the
 * viewer intent's content path to a file under the app's files or cache dirs, and video metadata
 * is registered with the Robolectric media shadows before picking.
 */
package com.valreren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valreren.app.activity.CommentChannelActivity;
import com.valreren.app.activity.CommentsWallActivity;
import com.valreren.app.activity.HomeActivity;

import android.app.job.JobScheduler;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.valreren.app.activity.DocumentDetailActivity;
import com.valreren.app.activity.DocumentListActivity;
import com.valreren.app.activity.AttendeeDocumentActivity;
import com.valreren.app.activity.GalleryActivity;
import com.valreren.app.activity.GalleryActivity2;
import com.valreren.app.activity.GalleryCommentsActivity;
import com.valreren.app.activity.VideoDetailActivity;
import com.valreren.app.activity.VideoListActivity;
import com.valreren.app.next.documents.DownloadDocumentFileService;

import app.common.AppUtils;
import app.video.VideoPlayerFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Method;

/** Comment wall, photo galleries, videos, documents and my documents. */
public class WallJobsTest extends ScreenTestBase {

	/** Home as Ana, then the "Muro" section's channel list. */
	private CommentChannelActivity openChannels() {
		// The wall needs a signed-in user, so the home is logged in before its Muro tile opens the
		// channel list.
		HomeActivity home = login(openHome(), "ana@example.com", "ana12345");
		tap(home, "Muro");
		return next(home, CommentChannelActivity.class);
	}

	/**
	 * Opens the general channel from the list and waits until its first comment has loaded.
	 */
	private CommentsWallActivity openWall(CommentChannelActivity channels) {
		waitUntil("the channels", () -> shows(channels, "Muro general"));
		tap(channels, "Muro general");
		CommentsWallActivity wall = next(channels, CommentsWallActivity.class);
		waitUntil("the comments", () -> shows(wall, "¡Empezamos!"));
		return wall;
	}

	/**
	 * The comments array of event 11 as the backend holds it now. Each call reads it again, so
	 * sizes taken before and after a send can differ.
	 */
	private JsonArray comments() {
		return backend.event("11").getAsJsonArray("comments");
	}

	/**
	 * The array's last entry; this throws when the array is empty.
	 */
	private JsonObject lastComment() {
		return comments().get(comments().size() - 1).getAsJsonObject();
	}

	/**
	 * Counts the adapter's rows, not the visible children, so rows scrolled out of view still
	 * count.
	 */
	private int rows(CommentsWallActivity wall) {
		return ((ListView) wall.findViewById(R.id.send_comment_list)).getAdapter().getCount();
	}

	/**
	 * Taps send and waits until the list holds the given number of rows; on a wall of two
	 * comments, the first post waits for 3.
	 */
	private void send(CommentsWallActivity wall, int rowsAfter) {
		tap(wall, app.getString(R.string.send));
		waitUntil("the comment on the wall", () -> rows(wall) == rowsAfter);
	}

	@Test
	public void wallListsChannelsWithUnreadCountsThenPostsAndReplies() {
		CommentChannelActivity channels = openChannels();
		waitUntil("the channels", () -> shows(channels, "Expositores"));
		// Luis wrote in "Muro general" since Ana last read it; nothing new in "Expositores".
		assertEquals("1", texts(channels).get(texts(channels).indexOf("Muro general") + 1));
		CommentsWallActivity wall = openWall(channels);
		int before = comments().size();
		// Sending with an empty box must not add to the backend's comments.
		tap(wall, app.getString(R.string.send));
		idle();
		assertEquals("an empty comment is not sent", before, comments().size());

		type(wall, app.getString(R.string.new_comment), "Hola a todos");
		send(wall, 3);
		assertEquals("Hola a todos", lastComment().get("body").getAsString());
		// The stored author is the id of the signed-in user, 101.
		assertEquals("101", lastComment().get("author").getAsString());

		// A long press on a comment opens its popup menu, and the response item is fired through
		// the shadow's listener. The next post then becomes a reply whose parent is that comment,
		// cm1.
		find(wall.getWindow().getDecorView(), "¡Empezamos!").performLongClick();
		ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.response));
		type(wall, app.getString(R.string.new_comment), "Gracias, Luis");
		send(wall, 4);
		assertEquals("cm1", lastComment().get("parent").getAsString());
		assertTrue(shows(wall, "Gracias, Luis"));
	}

	@Test
	public void channelListJumpsToTheOnlyChannel() {
		// Removing the second channel leaves only one. The list then opens that channel by itself
		// and finishes, and the wall is titled with the channel's name.
		backend.event("11").getAsJsonArray("channels").remove(1);
		CommentChannelActivity channels = openChannels();
		CommentsWallActivity wall = next(channels, CommentsWallActivity.class);
		waitUntil("the comments", () -> shows(wall, "¡Empezamos!"));
		assertTrue(channels.isFinishing());
		assertEquals("Muro general", wall.getTitle().toString());
	}

	/** The texts of the alert that the app shows last. */
	private static String alert() {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing or dismissed dialog gives an empty string, so contains checks on it fail or
		// keep waiting.
		return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView()).toString();
	}

	/** The file that the viewer is given, by the FileProvider's roots (res/xml/provider_paths.xml). */
	private File viewed(Intent viewer) {
		String path = viewer.getData().getPath();
		// The path's first segment picks the root: /files/ maps to the files dir, /cache/ to the
		// cache dir, and anything else to cache/document_files. What follows the first segment is
		// the relative path, so /cache/a/b.pdf gives cacheDir/a/b.pdf.
		File root = path.startsWith("/files/") ? app.getFilesDir() : path.startsWith("/cache/") ? app.getCacheDir() : new File(app.getCacheDir(), "document_files");
		return new File(root, path.substring(path.indexOf('/', 1) + 1));
	}

	/** Taps the entry of the dialog fragment shown under the tag. */
	private void tapDialog(FragmentActivity activity, String tag, String text) {
		// The fragment must be shown under this tag; otherwise the lookup gives null and the next
		// line throws.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		View view = find(dialog.requireDialog().getWindow().getDecorView(), text);
		// The matched view is often a label inside a clickable row, so the walk climbs parents
		// until one takes clicks. It fails if no ancestor does.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	/** The user picks the file in the app that the screen asked for one. */
	private void pick(Activity activity, String name, byte[] content) throws IOException {
		// The file is written to the cache dir first, because the result hands the screen this
		// file's URI to read.
		File file = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		// Takes the intent the screen started for a result and answers it with RESULT_OK and the
		// file's URI.
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	@Test
	public void wallSendsAPhotoAndAFileThenOpensTheFile() throws Exception {
		CommentsWallActivity wall = openWall(openChannels());
		tap(wall, app.getString(R.string.add));
		tapDialog(wall, "attachment_source", app.getString(R.string.choose_existing_photo));
		// The photo is a few bytes named foto.png; once it is posted, its comment's image URL
		// contains /media/.
		pick(wall, "foto.png", new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		waitUntil("the photo on the wall", () -> rows(wall) == 3);
		assertTrue(lastComment().get("image").getAsString().contains("/media/"));

		tap(wall, app.getString(R.string.add));
		tapDialog(wall, "attachment_source", app.getString(R.string.upload_file));
		pick(wall, "agenda.pdf", "%PDF-1.1 agenda".getBytes("UTF-8"));
		waitUntil("the file on the wall", () -> shows(wall, "agenda.pdf"));
		assertEquals("agenda.pdf", lastComment().getAsJsonObject("file").get("filename").getAsString());

		// Tapping the file queues its download; the system then runs the queued work.
		tap(wall, "agenda.pdf");
		JobScheduler jobs = app.getSystemService(JobScheduler.class);
		// The tap must leave exactly one pending job.
		assertEquals(1, jobs.getAllPendingJobs().size());
		// The service is built by Robolectric, and its protected onHandleWork is called by
		// reflection with the extras it reads: the app's database name and the access token. The
		// call runs on its own thread, and the test waits until that thread has ended.
		DownloadDocumentFileService service = Robolectric.buildService(DownloadDocumentFileService.class).create().get();
		Method work = DownloadDocumentFileService.class.getDeclaredMethod("onHandleWork", Intent.class);
		work.setAccessible(true);
		Intent queued = new Intent().putExtra(DownloadDocumentFileService.ARG_APP_NAME, AppUtils.getDatabaseName())
				.putExtra(DownloadDocumentFileService.ARG_ACCESS_TOKEN, AppUtils.getAccessToken());
		Thread worker = new Thread(() -> {
			try {
				work.invoke(service, queued);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		worker.start();
		waitUntil("the download", () -> !worker.isAlive());
		// Pending jobs are cancelled after the run done by hand, so none stays queued.
		jobs.cancelAll();
		// The redrawn list starts at the top again: the user scrolls down to the file.
		ListView list = wall.findViewById(R.id.send_comment_list);
		// Selecting the last row brings the file's row back into view, so tap can find it.
		list.setSelection(rows(wall) - 1);
		waitUntil("the file", () -> shows(wall, "agenda.pdf"));
		tap(wall, "agenda.pdf");
		// Now that the file is downloaded, the tap starts an ACTION_VIEW intent with the PDF type,
		// whose URI resolves to the downloaded copy.
		Intent viewer = shadowOf(wall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals("%PDF-1.1 agenda", new String(Files.readAllBytes(viewed(viewer).toPath()), "UTF-8"));
		// A meeting screen's save clears the API's cached answers; the downloaded file stays.
		wall.getApiController().clearCache();
		// Clearing the API cache must leave the file that viewed resolves to in place.
		assertTrue(viewed(viewer).exists());
	}

	/** What the device's media framework reads of the cached file: a 12 s 1280x720 video in that format. */
	private void video(String name, String mime) {
		// The metadata is keyed by the same file URI that the picker result will carry, so the
		// retriever and the extractor answer for that file.
		DataSource source = DataSource.toDataSource(app, Uri.fromFile(new File(app.getCacheDir(), name)));
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
		// Adds one video track in the given MIME type, with 16 bytes as its sample data.
		ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(mime, 1280, 720), new byte[16]);
	}

	@Test
	public void wallAsksTheServerBeforeSendingAVideoAndPlaysVideos() throws Exception {
		CommentsWallActivity wall = openWall(openChannels());
		// The MPEG-2 track is registered before the pick, so the server is asked about that
		// format. It refuses it, and no comment is added.
		video("clip.mpg", "video/mpeg2");
		int before = comments().size();
		tap(wall, app.getString(R.string.add));
		tapDialog(wall, "attachment_source", app.getString(R.string.videos));
		pick(wall, "clip.mpg", new byte[16]);
		waitUntil("the server's answer", () -> alert().contains("Formato de vídeo no admitido: video/mpeg2"));
		assertEquals(before, comments().size());
		ShadowDialog.getLatestDialog().dismiss();

		// A format the server takes goes to the encoder; with no decoder here, its failure shows.
		video("clip.mp4", "video/avc");
		tap(wall, app.getString(R.string.add));
		tapDialog(wall, "attachment_source", app.getString(R.string.videos));
		pick(wall, "clip.mp4", new byte[16]);
		waitUntil("the encoder's failure", () -> "[[error procesando el video]]".equals(ShadowToast.getTextOfLatestToast()));
		// The failed encoding must add no comment either.
		assertEquals(before, comments().size());

		// A video sent as a file plays in the wall's player.
		tap(wall, app.getString(R.string.add));
		tapDialog(wall, "attachment_source", app.getString(R.string.upload_file));
		pick(wall, "clip.mp4", new byte[16]);
		waitUntil("the video on the wall", () -> rows(wall) == 3);
		// Sent as a file, the video's comment gets a video object with a URL, and the player
		// fragment must receive that URL as its argument.
		String url = lastComment().getAsJsonObject("video").get("url").getAsString();
		ListView list = wall.findViewById(R.id.send_comment_list);
		// Each row whose video view is visible is clicked, and the player is looked up by its
		// fragment tag after idle.
		for (int i = 0; i < list.getChildCount(); i++) {
			View video = list.getChildAt(i).findViewById(R.id.video_comment_view);
			if (video.getVisibility() == View.VISIBLE) {
				video.performClick();
			}
		}
		idle();
		VideoPlayerFragment player = (VideoPlayerFragment) wall.getSupportFragmentManager().findFragmentByTag("video_player");
		assertEquals(url, player.requireArguments().getParcelable("com.valreren.app.next.video.VideoPlayerFragment.ARG_VIDEO_URI").toString());
	}

	@Test
	public void documentsDownloadAndOpenInTheDevicesViewer() throws Exception {
		HomeActivity home = openHome();
		tap(home, "Documentos");
		DocumentListActivity list = next(home, DocumentListActivity.class);
		assertTrue(shows(list, "Programa completo"));
		tap(list, "Guía del expositor");
		DocumentDetailActivity detail = next(list, DocumentDetailActivity.class);
		assertTrue(shows(detail, "Normas del montaje"));
		// The network is kept and then cleared, so the first download tap meets the no-connection
		// alert; it is restored before the second tap.
		ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		tap(detail, app.getString(R.string.download));
		assertTrue(alert().contains(app.getString(R.string.error_no_connection)));
		network.setActiveNetworkInfo(online);
		tap(detail, app.getString(R.string.download));
		// The viewer only starts once the download ends. The wait peeks, so the intent is left for
		// getNextStartedActivity.
		waitUntil("the viewer", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		// The file read through the viewer's URI must contain guia-expositor.pdf.
		assertTrue(new String(Files.readAllBytes(viewed(viewer).toPath()), "UTF-8").contains("guia-expositor.pdf"));
	}

	@Test
	public void myDocumentsOpenInTheDevicesViewer() throws Exception {
		// enterPrivate signs in with these credentials to reach the private section named Mis
		// documentos.
		AttendeeDocumentActivity mine = enterPrivate(openHome(), "Mis documentos", AttendeeDocumentActivity.class, "ana@example.com", "ana12345");
		assertTrue(shows(mine, "Entrada"));
		tap(mine, "Factura");
		waitUntil("the viewer", () -> shadowOf(mine).peekNextStartedActivity() != null);
		Intent viewer = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertTrue(new String(Files.readAllBytes(viewed(viewer).toPath()), "UTF-8").contains("factura-ana.pdf"));
	}

	@Test
	public void videosListAndPlay() {
		HomeActivity home = openHome();
		tap(home, "Vídeos");
		VideoListActivity list = next(home, VideoListActivity.class);
		assertTrue(shows(list, "Resumen 2029"));
		tap(list, "Entrevista a Elena Torres");
		VideoDetailActivity video = next(list, VideoDetailActivity.class);
		assertEquals("Entrevista a Elena Torres", video.getTitle().toString());
		// The video page is loaded into the detail's WebView, and the shadow records the last URL
		// it loaded.
		assertEquals("https://www.youtube.com/watch?v=bbbbbbbbbbb", shadowOf((WebView) video.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void galleryByCategoryOpensAPhoto() {
		HomeActivity home = openHome();
		tap(home, "Galería");
		GalleryActivity2 gallery = next(home, GalleryActivity2.class);
		waitUntil("the categories", () -> shows(gallery, "Día 1") && shows(gallery, app.getString(R.string.uncategorized)));
		ViewGroup categories = gallery.findViewById(R.id.categories);
		// In the container, each category's title is followed by its photo grid, so a grid is the
		// child right after its title.
		GridView day1 = null, uncategorized = null;
		for (int i = 0; i < categories.getChildCount(); i++) {
			if (texts(categories.getChildAt(i)).contains("Día 1")) {
				day1 = (GridView) categories.getChildAt(i + 1);
			}
			if (texts(categories.getChildAt(i)).contains(app.getString(R.string.uncategorized))) {
				uncategorized = (GridView) categories.getChildAt(i + 1);
			}
		}
		// The Día 1 category holds two photos.
		assertEquals(2, day1.getAdapter().getCount());
		// A photo of the other category first, closed with back: its pager must not follow Día 1's pages.
		uncategorized.performItemClick(null, 0, 0);
		idle();
		gallery.onBackPressed();
		day1.performItemClick(null, 1, 1);
		waitUntil("the photo", () -> shows(gallery, "Stands"));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.imagesPager).getVisibility());
	}

	@Test
	public void eventPhotosOpenInAPagerThatSharesThem() {
		GalleryActivity gallery = openPhotos("Fotos del evento", GalleryActivity.class);
		((GridView) gallery.findViewById(R.id.imagesGrid)).performItemClick(null, 1, 1);
		waitUntil("the photo", () -> shows(gallery, "Foto de grupo"));
		shadowOf(gallery).clickMenuItem(R.id.menu_item_share);
		Intent chooser = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void galleryOfAnAgendaItemsComments() {
		GalleryCommentsActivity gallery = openPhotos("Fotos de la keynote", GalleryCommentsActivity.class);
		((GridView) gallery.findViewById(R.id.imagesGrid)).performItemClick(null, 0, 0);
		waitUntil("the photo", () -> shows(gallery, "Muy interesante"));
	}

	/** The home tile's grid of two photos. */
	private <T extends Activity> T openPhotos(String tile, Class<T> screen) {
		HomeActivity home = openHome();
		tap(home, tile);
		T gallery = next(home, screen);
		GridView grid = gallery.findViewById(R.id.imagesGrid);
		// The grid's adapter fills after a load, so the screen is returned only once it holds both
		// photos.
		waitUntil("the photos", () -> grid.getAdapter().getCount() == 2);
		return gallery;
	}
}
