/*
 * Turns pushed messages into notifications. onHandleIntent runs on the IntentService worker
 * thread, reads message, page, id and title from the extras and asks GoogleCloudMessaging for the
 * message type. Send errors and deletions post a notification carrying the extras' text. A normal
 * message waits about 2.5 seconds in five logged steps, then posts the message itself.
 * sendNotification builds a notification whose tap opens DashbordActivity with message, gopage and
 * itemid extras.
 */
package in.codez.islprediction;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentServiceActivity extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	Context context;
	public static final String TAG = "GCM Demo";

	public GcmIntentServiceActivity() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String msg = intent.getStringExtra("message");
		String page = intent.getStringExtra("page");
		String title = "";
		String id = "";
		// Without a page extra, title and id stay empty, so the notification has no title and uses
		// the default id.
		if (intent.hasExtra("page")) {
			page = intent.getStringExtra("page");
			id = intent.getStringExtra("id");
			title = intent.getStringExtra("title");
		}
		GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		// With no extras no notification is posted, but the wake lock is still released below.
		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(), "",
						"Error", "");
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification(
						"Deleted messages on server: " + extras.toString(), "",
						"", "");

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				// Five 500 ms sleeps, about 2.5 seconds; an interrupted sleep is ignored and the
				// loop goes on.
				for (int i = 0; i < 5; i++) {
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.

				sendNotification(msg, page, title, id);
				Log.i(TAG, "Received: " + extras.toString());
			}

		}

		// Reached on every path, so the wake lock taken by GcmBroadcastReceiver is always
		// released.
		WakefulBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, String page, String title,
			String id) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent myintent = new Intent(this, DashbordActivity.class);
		myintent.putExtra("message", msg);
		myintent.putExtra("gopage", page);
		myintent.putExtra("itemid", id);
		myintent.setAction(Intent.ACTION_MAIN);
		myintent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Error notifications carry no numeric id; fall back to the default one
		int notificationId = NOTIFICATION_ID;
		try {
			// Example: id "42" gives notification 42; "" or null throws NumberFormatException and
			// keeps 1.
			notificationId = Integer.parseInt(id);
		} catch (NumberFormatException e) {
		}

		// The notification id is the request code, so each notification keeps its own
		// PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with a newer message's of that id.
		PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId,
				myintent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.mipmap.ic_stat_gcm)

		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setAutoCancel(true);

		mBuilder.setDefaults(17);
		mBuilder.setContentIntent(contentIntent);
		// A later notification with the same id replaces the one already shown.
		mNotificationManager.notify(notificationId, mBuilder.build());

	}

}
