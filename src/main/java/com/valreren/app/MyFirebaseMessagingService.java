/*
 * Receives push data messages and either hands them to the visible UI or shows a system
 * notification. onMessageReceived copies the data fields into a Notification. It drops empty
 * payloads, messages arriving while an update is in progress, and types the Notification rejects.
 * When an activity is visible the event goes out on the application bus; otherwise
 * createNewNotificationSystem builds a notification that opens the app list, or MainActivity in
 * single-app mode. A refreshed registration token is kept in a static field of
 * ValrerenApplication.
 */
package com.valreren.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valreren.app.activity.AppListActivity;
import com.valreren.app.activity.MainActivity;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.event.NotificationEvent;
import com.valreren.app.model.App;
import com.valreren.app.service.Notification;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.Tools;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	/**
	 * Fallback id for both the notification and its PendingIntent when a message has no
	 * notification_id.
	 */
	public static final int NOTIFICATION_ID = 1;


	/**
	 * Create and show a simple notification containing the received FCM message.
	 *
	 * @param notification FCM message body received.
	 */
	private void createNewNotificationSystem(Notification notification) {


		NotificationManager mNotificationManager =
				(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		ValrerenContext valrerenContext = ValrerenContext.getInstance();

		// A config value equal to the empty string is turned into null before it becomes the
		// load_app extra.
		String loadApp =  (valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("")) ? null :  valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME");

		Intent intent = null;
		if (!valrerenContext.isSingleApp()) {
			intent = new Intent(this, AppListActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("load_app",loadApp);
		}

        notification.populateIntent(intent);

        // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing instance of the target
        // through onNewIntent instead of recreating it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Using the notification id's hash as request code keeps the pending intents of different
		// notifications apart; a repeated id reuses the same slot. FLAG_ONE_SHOT lets the intent
		// fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notification.notificationId!=null?notification.notificationId.hashCode():NOTIFICATION_ID, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_ONE_SHOT);

		// Creating a channel whose id already exists does nothing, so repeating this for each
		// notification is harmless.
		NotificationChannel notificationChannel = new NotificationChannel(
				"valreren_channel_1", "channel", NotificationManager.IMPORTANCE_LOW);
		mNotificationManager.createNotificationChannel(notificationChannel);

		String appId = notification.appId;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle(getString(R.string.notifications))
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(notification.message))
				.setContentText(notification.message);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND);
		// Must match the id of the channel created above, or devices that use channels do not show
		// the notification.
		mBuilder.setChannelId("valreren_channel_1");

		if (appId != null) {

			String appName = null;
			// Outside global mode, the current app name is kept and global mode is switched on for
			// the lookup by id. The earlier app mode is then restored with that name.
			if (!valrerenContext.isGlobalMode()) {
				appName = valrerenContext.getApp().name;
				valrerenContext.codeOfTheDeathGlobalModeTrue();
			}
			App app = (App) valrerenContext.getDatabaseManager().getAppRepository().findOneById(appId);

			if (appName != null) {
				valrerenContext.codeOfTheDeathGlobalModeFalse(appName);
			}

			// A found app replaces the generic title with its own. If the app has an icon and the
			// photo cache holds its bitmap, it also gets a 64 dp large icon.
			if (app != null) {
				mBuilder.setContentTitle(app.title);
			}

			if (app != null) {
				if (app.icon != null) {
					Bitmap bm = valrerenContext.getPhotoManager().getBitMapCache(app.icon,null);
					if (bm != null) {
						mBuilder.setLargeIcon(BitmapTools.getResizedBitmap(bm, Tools.dpToPx(getBaseContext(), 64)));
					}

					if (notification.notificationId != null) {
						mNotificationManager.notify(notification.notificationId.hashCode(), mBuilder.build());
					} else {
						mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
					}

					return;
				}
			}
		}

		// Posting with the same id as an earlier notification replaces it, so messages sharing a
		// notification_id show as one entry.
		if (notification.notificationId != null) {
			mNotificationManager.notify(notification.notificationId.hashCode(), mBuilder.build());
		} else {
			mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	}


	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {

		super.onMessageReceived(remoteMessage);

		Log.d("FIREBASE", "onMessageReceived");

		// Only the data payload is read; a message with no data has an empty map and is ignored.
		Map<String, String> notification = remoteMessage.getData();

		if (!notification.isEmpty()) {

			if (!ValrerenContext.getIsUpdating()) {

				Notification notif = new Notification();
				notif.message = notification.get("message");
				notif.notificationId = notification.get("notification_id");
				notif.eventId = notification.get("app_event_id");

				notif.itemType = notification.get("item_type");
				notif.appId = notification.get("app_id");

				// Messages whose type fails hasValidType are dropped with no notification or
				// event.
				if (notif.hasValidType()) {
					if (ValrerenApplication.isActivityVisible()) {
						ValrerenApplication.bus.post(new NotificationEvent(notif));
					} else {
						createNewNotificationSystem(notif);
					}
				}
			}
		}
	}

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Kept only in this static field by this method.
        ValrerenApplication.firebaseToken = s;

        Log.d("TOKEN_REFRESH", "Refreshed token");
    }

    /**
     * Uses the same isSingleApp flag that picks the intent target: the launcher icon for a single
     * app, otherwise a silhouette drawable.
     */
    private int getNotificationIcon() {
		ValrerenContext valrerenContext = ValrerenContext.getInstance();

		if (valrerenContext.isSingleApp()) {
			return R.mipmap.ic_launcher;
		} else {
            return R.drawable.ic_launcher_silhouette;
        }
	}


}
