package in.codez.islprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PushTest extends AppTestCase {

	/**
	 * Delivers a push as the GCM client does, runs the service that the receiver starts and
	 * returns the notification it posts under id.
	 */
	static Notification push(Intent message, int id) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentServiceActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentServiceActivity.class, started).handleIntent();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(id));
		return shadowOf(notifications).getNotification(id);
	}

	/** Taps the notification and opens the dashboard that it starts. */
	static DashbordActivity tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(DashbordActivity.class, open).setup().get();
	}

	@Test
	public void pushedMatchOpensItsPredictionPage() throws Exception {
		signIn("asha");
		Notification notification = push(new Intent().putExtra("message", "Pune play Delhi tomorrow")
				.putExtra("page", "matches").putExtra("id", "5").putExtra("title", "Kick-off soon"), 5);
		assertEquals("Kick-off soon", shadowOf(notification).getContentTitle());
		assertEquals("Pune play Delhi tomorrow", shadowOf(notification).getBigText());
		// A newer message does not change what the older notification opens.
		push(new Intent().putExtra("message", "Results are in").putExtra("page", "history").putExtra("id", "3"), 3);
		DashbordActivity dash = tap(notification);
		assertEquals("Pune Rovers", shown(dash, R.id.hometeamview));
	}

	@Test
	public void pushedHistoryOpensThatMatchsDetail() throws Exception {
		signIn("asha");
		DashbordActivity dash = tap(push(new Intent().putExtra("message", "Results are in")
				.putExtra("page", "history").putExtra("id", "3").putExtra("title", "Results"), 3));
		assertEquals("Delhi Stars", shown(dash, R.id.hometeamview));
		assertEquals("Final score : 1 - 3", shown(dash, R.id.finalscoreview));
	}

	@Test
	public void sendErrorAndMessageWithoutPagePostTheirOwnText() {
		Notification notification = push(new Intent().putExtra("message_type", "send_error").putExtra("message", "x"), 1);
		assertEquals("Error", shadowOf(notification).getContentTitle());
		assertTrue(shadowOf(notification).getBigText().toString().startsWith("Send error: "));
		notification = push(new Intent().putExtra("message", "Season starts Friday"), 1);
		assertEquals("Season starts Friday", shadowOf(notification).getBigText());
	}

	/** Refuses System.exit, so that the crash handler can run inside the test JVM. */
	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}
	}

	@Test
	public void crashSetsAnAlarmThatRelaunchesMainActivity() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ISLPredictionApp.MyUncaughtExceptionHandler);
		System.setSecurityManager(new NoExit());
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		} catch (SecurityException exited) {
			assertEquals("exit 0", exited.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue(relaunch.getBooleanExtra("crashed", false));
	}
}
