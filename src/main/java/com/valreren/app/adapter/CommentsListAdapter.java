/*
 * Backs a chat-style comment list: each comment becomes a left or right speech bubble, depending
 * on whether its author is the logged-in attendee, with optional image, YouTube link, document,
 * video and a quoted parent comment. getView builds or reuses a row, then binds it, loading images
 * with Picasso and YouTube titles and thumbnails with Volley. Callbacks that arrive later write
 * into the row only while it still shows the same comment. Long presses open a popup menu for
 * replying, copying or opening the author's profile, and tapping a document downloads or opens it
 * through a local record. addItem and addItems append, then call sort, which drops duplicate ids
 * before handing the list to the base sort.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.util.Linkify;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.common.AppUtils;
import app.common.DatabaseHelper2;
import app.common.RequestManager;
import app.video.VideoPlayerFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valreren.app.R;
import com.valreren.app.activity.AttendeeDetailActivity;
import com.valreren.app.activity.ShowImageActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.api.exception.ApiException;
import com.valreren.app.model.Attendee;
import com.valreren.app.model.Comment;
import com.valreren.app.model.Section;
import com.valreren.app.model.User;
import com.valreren.app.next.app.section.comment_wall.DocumentCommentView;
import com.valreren.app.next.app.section.comment_wall.VideoCommentView;
import com.valreren.app.next.documents.DocumentFile;
import com.valreren.app.next.documents.DownloadDocumentFileService;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentsListAdapter extends BaseListAdapter {

	/**
	 * Receives the comment picked through the menu's response item; showMenu calls it directly, so
	 * it has to be set through setResponseListener before a user can pick that item.
	 */
	private ResponseListener responseListener;

	public interface ResponseListener {
		void onResponseMessage(Comment comment);
	}

	/**
	 * Thumbnail size in pixels, taken from 200 by 100 dp in the constructor; Picasso resizes to it
	 * before center cropping.
	 */
	int imagesWidth;
	int imagesHeight;
	/**
	 * Passed to ShowImageActivity as the screen title when an image is opened.
	 */
	private String title;

	LayoutInflater inflater;
	/**
	 * View types from getItemViewType: the logged-in attendee's comments use the right bubble
	 * layout, all others the left one.
	 */
	private static final int TYPE_OWN = 0;
	private static final int TYPE_OTHER = 1;

	/**
	 * Caches a row's child views so a recycled row skips findViewById; videoTitle's tag also marks
	 * which comment the row currently shows.
	 */
	public static class ViewHolder {
		public TextView message;
		public TextView name;
		public TextView timeAgo;
		public ImageView photo;
		public ViewGroup bodyContainer;
		public ImageView image;
		public View videoContainer;
		public ImageView videoThumb;
		public TextView videoTitle;
		public ViewGroup response_container;
		public ImageView response_image;
		public TextView response_author_name;
		public VideoCommentView response_video_comment_view;
		public TextView response_body;
		DocumentCommentView document_comment_view;
		VideoCommentView video_comment_view;
	}

	public CommentsListAdapter(Context context, String title) {
		super(context);

		// The cast requires the context to be an Activity, otherwise construction throws
		// ClassCastException.
		inflater = ((Activity)context).getLayoutInflater();

		imagesHeight = Tools.dpToPx(context, 100);
		imagesWidth = Tools.dpToPx(context, 200);
		this.title = title;
	}

	/**
	 * Each add re-runs sort, so duplicate ids are dropped and order is restored after every
	 * insert.
	 */
	public void addItem(Comment comment) {
		items.add(comment);
		sort();
	}

	public void addItems(List<?> aItems) {
		items.addAll(aItems);
		sort();
	}

	@Override
	protected int executeCompare(Object obj1, Object obj2) {
		// Orders comments oldest first by createdAt; every item must be a Comment or the cast
		// throws.
		Comment i1 = (Comment) obj1;
		Comment i2 = (Comment) obj2;
		return i1.createdAt.compareTo(i2.createdAt);
	}

	@Override
	public int getItemViewType(int position) {
		Comment comment = (Comment) getItem(position);
		// An author id equal to the logged-in user's attendee id gives TYPE_OWN.
		String commentAuthorId = comment.author.getId();
		String loggedAuthorId = valrerenContext.getUserManager()
				.getUser()
				.getAttendee()
				.getId();
		boolean isOwnComment = (commentAuthorId.equals(loggedAuthorId));
		return isOwnComment ? TYPE_OWN : TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		int type = getItemViewType(position);
		ViewHolder holder;
		// A row is only built when nothing can be recycled; with two view types reported, a
		// recycled view comes from a row of the same type and already has the right layout.
		if (convertView == null) {

			if (type == TYPE_OTHER) {
				v = inflater.inflate(R.layout.message_list_item_left, null);
			} else {
				v = inflater.inflate(R.layout.message_list_item_right, null);
			}

			holder = new ViewHolder();
			holder.message = (TextView) v.findViewById(R.id.body);
			holder.name = (TextView) v.findViewById(R.id.name);
			holder.photo = (ImageView) v.findViewById(R.id.photo);
			holder.bodyContainer = (ViewGroup) v
					.findViewById(R.id.containerBody);
			holder.image = (ImageView) v.findViewById(R.id.image);
			holder.timeAgo = (TextView) v.findViewById(R.id.createdAt);

			holder.videoContainer = v.findViewById(R.id.videoContainer);
			holder.videoThumb = (ImageView) v.findViewById(R.id.videoThumb);
			holder.videoTitle = (TextView) v.findViewById(R.id.videoTitle);
			holder.response_container = (ViewGroup) v
					.findViewById(R.id.response_container);
			holder.response_image = (ImageView) v
					.findViewById(R.id.response_image);
			holder.response_author_name = (TextView) v
					.findViewById(R.id.response_author_name);
			holder.response_video_comment_view = (VideoCommentView) v
					.findViewById(R.id.response_video_comment_view);
			holder.response_body = (TextView) v.findViewById(R.id.response_body);
			holder.document_comment_view = (DocumentCommentView) v
					.findViewById(R.id.document_comment_view);
			holder.video_comment_view = (VideoCommentView) v
					.findViewById(R.id.video_comment_view);
			// The quoted-reply box gets a 5 dp rounded background, built once per inflated row.
			GradientDrawable border = new GradientDrawable();
			border.setCornerRadius(Tools.dpToPx(context, 5));
			{
				border.setColor(Color.parseColor("#ccffffff")); // white
				// bakground
			}
			holder.response_container.setBackground(border);
			int bubble_bg = R.drawable.bubble_left;
			int bubble_color = R.color.bubble_chat_left;
			// Own comments switch to the right bubble drawable and colour; MULTIPLY tints the
			// drawable by multiplying its pixels with that colour.
			if (type == TYPE_OWN) {
				bubble_bg = R.drawable.bubble_right;
				bubble_color = R.color.bubble_chat_right;
			}
			Drawable bgDrawable = valrerenContext
					.getContext()
					.getResources()
					.getDrawable(bubble_bg);
			bgDrawable.setColorFilter(valrerenContext.getContext()
					.getResources()
					.getColor(bubble_color), PorterDuff.Mode.MULTIPLY);
			holder.bodyContainer.setBackgroundDrawable(bgDrawable);

			v.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
			v = convertView;

		}

		final Comment comment = (Comment) getItem(position);
		// Tagging on every bind, recycled or not, lets the asynchronous callbacks below tell
		// whether this row has since been rebound to another comment.
		holder.videoTitle.setTag(comment);

		holder.message.setText(comment.body);
		holder.name.setText(comment.author.name);

		holder.timeAgo.setText(valrerenContext.getPrettyTime().format(
				comment.createdAt));

		// The listener keeps the position and looks the comment up again when clicked.
		holder.photo.setOnClickListener(new CommentListClickListener(position));
		holder.name.setOnClickListener(new CommentListClickListener(position));

		// Only one of the image, YouTube or text layouts applies; each branch hides the other
		// branches' views because a recycled row may still show them.
		if (comment.hasImage()) {
			holder.image.setVisibility(View.VISIBLE);

			Picasso.get()
					.load(comment.getImageObject().real)
					.centerCrop()
					.resize(imagesWidth, imagesHeight)
					.placeholder(R.drawable.ic_no_image)
					.into(holder.image);

			holder.image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShowImageActivity.class);

					// ShowImageActivity receives the full-size url, the title, the comment text
					// and the creation time in milliseconds.
					intent.putExtra("url", comment.getImageObject().real);
					intent.putExtra("com.valreren.app.activity.ShowImageActivity.TITLE", title);
					intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TEXT", comment.body);
					intent.putExtra("com.valreren.app.activity.ShowImageActivity.EXTRA_TIMESTAMP",
							comment.createdAt.getTime());
					intent.putExtra("com.valreren.app.activity.METHOD", 1);
					context.startActivity(intent);

				}
			});

			holder.image.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return showMenu(holder, comment);
				}
			});

			// Media bubbles get a fixed 200 dp width matching the thumbnails, with tighter padding
			// than text-only bubbles.
			ViewGroup.LayoutParams bodyParams = holder.bodyContainer
					.getLayoutParams();
			bodyParams.width = Tools.dpToPx(context, 200);
			holder.bodyContainer.setPadding(Tools.dpToPx(context, 5),
					Tools.dpToPx(context, 3), Tools.dpToPx(context, 5),
					Tools.dpToPx(context, 10));
			holder.bodyContainer.setLayoutParams(bodyParams);
			holder.videoContainer.setVisibility(View.GONE);

		} else if (comment.hasYoutubeLink()) {
			holder.videoContainer.setVisibility(View.VISIBLE);

			holder.videoContainer.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return showMenu(holder, comment);
				}
			});

			holder.videoContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The vnd.youtube intent targets an installed app; if none handles it,
					// ActivityNotFoundException leads to the web watch url with the same id.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("vnd.youtube:" + comment.getYoutubeLinkId()));
					Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri
							.parse("https://www.youtube.com/watch?v="
									+ comment.getYoutubeLinkId()));
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
						context.startActivity(intent2);
					}
				}

			});

			// A shared request queue is used for every bind. The response writes into the holder
			// it captured only if that holder still shows this comment when the reply arrives.
			RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
			// Asks the YouTube Data API for the video's snippet so the row can show its title and
			// thumbnail.
			String url = "https://www.googleapis.com/youtube/v3/videos?id="
					+ comment.getYoutubeLinkId()
					+ "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";

			final Gson gson = new Gson();

			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							// Parsed into untyped maps: the title comes from
							// items[0].snippet.title and the image url from
							// snippet.thumbnails.high.url.
							Map json = gson.fromJson(response, Map.class); // Map
																			// it

							List<Map> items = (List<Map>) json.get("items");

							Map snippet = (Map) items.get(0).get("snippet");
							String auxTitle = (String) snippet.get("title");
							Map thumb = (Map) ((Map) snippet.get("thumbnails")).get("high");
							if (holder.videoTitle.getTag() != comment) {
								return;
							}
							holder.videoTitle.setText(auxTitle);

							Picasso.get()
									.load((String) thumb.get("url"))
									.centerCrop().resize(imagesWidth, imagesHeight)
									.placeholder(R.drawable.ic_no_image)
									.into(holder.videoThumb);

						}
					}, new Response.ErrorListener() {
						// A failed lookup changes nothing in the row.
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});

			queue.add(stringRequest);

			ViewGroup.LayoutParams bodyParams = holder.bodyContainer
					.getLayoutParams();
			bodyParams.width = Tools.dpToPx(context, 200);
			holder.image.setVisibility(View.GONE);
			holder.bodyContainer.setPadding(Tools.dpToPx(context, 5),
					Tools.dpToPx(context, 3), Tools.dpToPx(context, 5),
					Tools.dpToPx(context, 10));
			holder.bodyContainer.setLayoutParams(bodyParams);

		} else {
			holder.image.setVisibility(View.GONE);
			holder.videoContainer.setVisibility(View.GONE);

			ViewGroup.LayoutParams bodyParams = holder.bodyContainer
					.getLayoutParams();
			// Text-only bubbles wrap their content and get more padding than media bubbles.
			bodyParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			holder.bodyContainer.setLayoutParams(bodyParams);
			holder.bodyContainer.setPadding(Tools.dpToPx(context, 8),
					Tools.dpToPx(context, 5), Tools.dpToPx(context, 8),
					Tools.dpToPx(context, 13));
		}

		// The document view's download state comes from the local record keyed by the comment id;
		// a SQL failure leaves the view as bind set it.
		if (comment.hasFile()) {
			holder.document_comment_view.setVisibility(View.VISIBLE);
			holder.document_comment_view.bind(comment);
			DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstance(
					context, AppUtils.getDatabaseName());
			try {
				DocumentFile document = databaseHelper.getDocumentById(comment.id);
				holder.document_comment_view.updateDownloadState(document);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			holder.document_comment_view.setVisibility(View.GONE);
		}

		// The else branch clears the click listener so a recycled row cannot open an earlier
		// comment's video.
		if (comment.hasVideo()) {
			holder.video_comment_view.setVisibility(View.VISIBLE);
			holder.video_comment_view.setOnLongClickListener(view -> {
				return showMenu(holder, comment);
			});
			holder.video_comment_view.setOnClickListener(view -> {
				Uri videoUri = Uri.parse(comment.getVideo().getUrl());
				VideoPlayerFragment newInstance = VideoPlayerFragment.newInstance(videoUri);
				FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
				newInstance.show(fm, "video_player");
			});
			holder.video_comment_view.bind(comment, true);
		} else {
			holder.video_comment_view.setVisibility(View.GONE);
			holder.video_comment_view.setOnClickListener(null);
		}

		// Linkify turns recognised links in the body into tappable spans.
		if (comment.showMessage()) {
			holder.message.setVisibility(View.VISIBLE);
			Linkify.addLinks(holder.message, Linkify.ALL);
		} else {
			holder.message.setVisibility(View.GONE);
		}

		// Set on every bind whatever the content, so these listeners always act on the comment the
		// row currently shows.
		holder.document_comment_view.setOnClickListener(view -> {
			downloadOrOpenDocument(comment);
		});

		holder.document_comment_view.setOnLongClickListener(view -> {
			return showMenu(holder, comment);
		});

		holder.message.setOnLongClickListener(view -> {
			return showMenu(holder, comment);
		});

		// The layout may have no photo view, hence the check; the author's list-size photo is
		// loaded with the current event's attendee photo settings.
		if (holder.photo != null) {
			new ImageDownloader()
					.download(comment.author.getPhotoObject().list,
							holder.photo, valrerenContext.getCurrentAppEvent(),
							valrerenContext.getPhotoManager()
									.getAttendeeListConfig());

		}

		// Long pressing anywhere on the row opens the same menu as the individual child views.
		v.setOnLongClickListener(v1 -> {
			return showMenu(holder, comment);
		});

		// For a reply, the quote shows the parent's author and a summary: the file name for a
		// file, a video preview with empty text for a video, otherwise the parent's body.
		if (comment.hasResponse()) {
			holder.response_container.setVisibility(View.VISIBLE);
			holder.response_video_comment_view.setVisibility(View.GONE);
			holder.response_author_name.setText(comment.parent.author.name);
			if (comment.parent.hasFile()) {
				holder.response_body.setText(comment.parent.getFile()
						.getFilename());
			} else if (comment.parent.hasVideo()) {
				holder.response_video_comment_view.setVisibility(View.VISIBLE);
				holder.response_video_comment_view.bind(comment.parent, false);
				// Tapping the quoted video plays the parent's video in the same dialog used for a
				// comment's own video.
				holder.response_video_comment_view.setOnClickListener(view -> {
					Uri videoUri = Uri.parse(comment.parent.getVideo().getUrl());
					VideoPlayerFragment newInstance = VideoPlayerFragment.newInstance(videoUri);
					FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
					newInstance.show(fm, "video_player");
				});
				holder.response_body.setText(null);
			} else {
				holder.response_body.setText(comment.parent.body);
			}
			// The quote thumbnail is a 46 dp square, from the parent's image or, for a YouTube
			// link, from the thumbnail fetched below.
			if (comment.parent.hasImage()) {
				holder.response_image.setVisibility(View.VISIBLE);
				Picasso.get()
						.load(comment.parent.getImageObject().real)
						.centerCrop()
						.resize(Tools.dpToPx(context, 46),
								Tools.dpToPx(context, 46))
						.placeholder(R.drawable.ic_no_image)
						.into(holder.response_image);

			} else if (comment.parent.hasYoutubeLink()) {
				holder.response_image.setVisibility(View.VISIBLE);
				RequestQueue queue = RequestManager.getInstance(context).getRequestQueue();
				String url = "https://www.googleapis.com/youtube/v3/videos?id="
						+ comment.parent.getYoutubeLinkId()
						+ "&part=snippet%2CcontentDetails&key=YOUR_YOUTUBE_API_KEY";

				final Gson gson = new Gson();

				StringRequest stringRequest = new StringRequest(
						Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {

								Map json = gson.fromJson(response, Map.class); // Map
																				// it
								List<Map> items = (List<Map>) json.get("items");

								Map snippet = (Map) items.get(0).get("snippet");
								String auxTitle = (String) snippet.get("title");
								Map thumb = (Map) ((Map) snippet.get("thumbnails")).get("high");
								// The check reads the videoTitle tag set at bind, so a result for
								// a row that now shows another comment is dropped.
								if (holder.videoTitle.getTag() != comment) {
									return;
								}

								Picasso.get()
										.load((String) thumb.get("url"))
										.centerCrop()
										.resize(Tools.dpToPx(context, 46),
												Tools.dpToPx(context, 46))
										.placeholder(R.drawable.ic_no_image)
										.into(holder.response_image);

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {

							}
						});

				queue.add(stringRequest);

			} else {
				holder.response_image.setVisibility(View.GONE);
			}

		} else {

			holder.response_container.setVisibility(View.GONE);

		}

		return v;
	}

	/**
	 * Example: on the first tap there is no local record, so one is created as not downloaded;
	 * then, if online, the download service starts. Once downloaded, a later tap opens the file.
	 */
	private void downloadOrOpenDocument(Comment comment) {
		if (!comment.hasFile())
			return;
		try {
			DocumentFile doc;
			DatabaseHelper2 databaseHelper = DatabaseHelper2.getInstance(
					context, AppUtils.getDatabaseName());
			doc = databaseHelper.getDocumentById(comment.id);
			// Persisting the new record and invalidating the list makes rows rebind and pick up
			// the new download state.
			if (doc == null) {
				doc = new DocumentFile();
				doc.hydrate(comment);
				doc.setDownloaded(false);
				databaseHelper.getDao(DocumentFile.class).createOrUpdate(doc);
				notifyDataSetInvalidated();

			}
			if (!doc.isDownloaded()) {
				// Downloading needs a connection; the service gets the database name and the
				// current access token.
				if (!Tools.existConnection(context)) {
					UITools.alertUser(context,
							context.getString(R.string.error_no_connection),
							true, null, null);
				} else {
					DownloadDocumentFileService.startDownload(context,
							AppUtils.getDatabaseName(), valrerenContext
									.getApiManager().getClient()
									.getAccessToken().getAccessToken());
				}
			} else {
				try {
					DocumentFile.openFile(context, doc);
				} catch (ActivityNotFoundException ex) {
					// No installed app can open this file type, so the user sees a toast naming
					// the file.
					Toast.makeText(context, String.format(context
							.getString(R.string.warning_missing_program_to_open_file), comment.getFile().getFilename()), Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					// Any other failure opening a downloaded file deletes its record and calls
					// this method again, which recreates the record as not downloaded and, when
					// online, starts a fresh download.
					databaseHelper.getDao(DocumentFile.class).delete(doc);
					downloadOrOpenDocument(comment);
					notifyDataSetInvalidated();
					ex.printStackTrace();
				}
			}
			databaseHelper.close();
		} catch (SQLException | ApiException | IOException e1) {
			e1.printStackTrace();

		}

	}

	/**
	 * Must match the two types returned by getItemViewType, so the list recycles rows only within
	 * one layout.
	 */
	@Override
	public int getViewTypeCount() {

		return 2;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;

	}

	/**
	 * Builds the long-press menu anchored to the message view and returns true so the long press
	 * is consumed.
	 */
	private boolean showMenu(ViewHolder holder, final Comment comment) {

		Context wrapper = new ContextThemeWrapper(context,
				R.style.CommentWallTheme);

		PopupMenu popup = new PopupMenu(wrapper, holder.message);
		try {
			// Force the popup to show menu icons via its internal helper
			Field[] fields = popup.getClass().getDeclaredFields();
			for (Field field : fields) {
				if ("mPopup".equals(field.getName())) {
					field.setAccessible(true);
					Object menuPopupHelper = field.get(popup);
					Class<?> classPopupHelper = Class
							.forName(menuPopupHelper.getClass().getName());
					Method setForceIcons = classPopupHelper.getMethod(
							"setForceShowIcon", boolean.class);
					setForceIcons.invoke(menuPopupHelper, true);
					break;
				}
			}
		} catch (Exception e) {
			// If the reflection fails, the menu still shows, only without forced icons.
			e.printStackTrace();
		}
		MenuInflater inflater = popup.getMenuInflater();

		Menu menu = popup.getMenu();

		inflater.inflate(R.menu.comment_actions, menu);

		// Opening a profile is hidden for the logged-in user's own comments.
		MenuItem itemViewProfile = menu.findItem(R.id.open_profile);
		User user = valrerenContext.getUserManager().getUser();

		if (comment.author.id.equals(user.getAttendee().id)) {

			itemViewProfile.setVisible(false);

		} else {

			itemViewProfile.setVisible(true);
		}

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {

				switch (menuItem.getItemId()) {

				case R.id.response:

					responseListener.onResponseMessage(comment);

					break;
				case R.id.copy:
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the comment body as plain text with an empty label.
					ClipData clip = android.content.ClipData.newPlainText("",
							comment.body);
					clipboard.setPrimaryClip(clip);

					break;
				case R.id.open_profile:

					// Reuses the photo's click listener, so the profile opens through
					// CommentListClickListener.
					holder.photo.callOnClick();

					break;

				}
				return true;
			}
		});

		popup.show();

		return true;

	}

	/**
	 * Opens the author's attendee profile, resolving the comment from the stored position at click
	 * time.
	 */
	private class CommentListClickListener implements
			android.view.View.OnClickListener {

		int position;

		public CommentListClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			User user = valrerenContext.getUserManager().getUser();
			Comment comment = (Comment) getItem(position);

			// Own comments, and authors missing from the local attendee store, only produce debug
			// messages.
			if (comment.author.id.equals(user.getAttendee().id)) {
				Tools.debugMessage(context, "es el mismo usuario que el logado");

			} else {
				Attendee attendee = (Attendee) valrerenContext.getDatabaseManager()
						.getAttendeeRepository()
						.findOneById(comment.author.id);
				String attendeeId = comment.author.id;

				if (attendee == null) {
					Tools.debugMessage(context, "no existe el usuario");
				} else {

					// The profile screen needs the current event's section of type "attendees";
					// without it the click does nothing.
					Section section = valrerenContext.getDatabaseManager()
							.getSectionRepository()
							.findOneByType("attendees",
									valrerenContext.getCurrentAppEvent().id);

					if (section != null) {
						Intent i = new Intent(context,
										AttendeeDetailActivity.class);

						i.putExtra("section_id",
								section.id);
						i.putExtra("id",
								attendeeId);

						context.startActivity(i);
					}
				}
			}

		}
	}

	/**
	 * Keeps the first comment for each id, so ids a, b, a leave a and b, then runs the base sort
	 * on the deduplicated list.
	 */
	@Override
	public void sort() {
		ArrayList<Object> ids = new ArrayList<>();
		List<Comment> fixed = new ArrayList<>();
		for (Comment item : (List<Comment>) items) {
			if (!ids.contains(item.id)) {
				ids.add(item.id);
				fixed.add(item);
			}
		}
		this.items = fixed;
		super.sort();
	}

}
