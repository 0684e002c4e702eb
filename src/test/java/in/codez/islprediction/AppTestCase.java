package in.codez.islprediction;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.codez.islprediction.extra.Constant;
import in.codez.islprediction.model.LeagueItem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import islserver.StandInServer;

/** Runs the app under Robolectric against the stand-in server, from MainActivity on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	StandInServer server;
	final List<HttpServer> others = new ArrayList<>();

	@Before
	public void startServer() throws IOException {
		server = new StandInServer(8765, Paths.get("stubs/server/season.txt"));
	}

	@After
	public void stopServer() {
		server.stop();
		others.forEach(other -> other.stop(0));
	}

	/** Starts a second server that answers every request with body, and returns its address. */
	String serve(String body) throws IOException {
		HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		other.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		other.start();
		others.add(other);
		return "http://localhost:" + other.getAddress().getPort() + "/";
	}

	/** Launches MainActivity, signs in and returns the intent that sign-in started, or null. */
	Intent submitSignIn(String name) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.username)).setText(name);
		main.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || alertShown());
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Signs in as name and opens the dashboard that sign-in starts, as Android would, once its
	 * Matches page has loaded (its progress dialog holds the player until then).
	 */
	DashbordActivity signIn(String name) {
		Intent intent = submitSignIn(name);
		assertNotNull("sign-in opened nothing", intent);
		DashbordActivity dash = Robolectric.buildActivity(DashbordActivity.class, intent).setup().get();
		matches(dash);
		return dash;
	}

	/** The adapter of the page in content_frame once a list other than previous has arrived. */
	static ListAdapter listOf(DashbordActivity dash, ListAdapter previous) {
		waitFor(() -> page(dash) != null && page(dash).getListAdapter() != null
				&& page(dash).getListAdapter() != previous);
		return page(dash).getListAdapter();
	}

	static ListFragment page(DashbordActivity dash) {
		return (ListFragment) dash.fragmentManager.findFragmentById(R.id.content_frame);
	}

	static ListAdapter matches(DashbordActivity dash) {
		waitFor(() -> {
			ListFragment page = (ListFragment) dash.fragmentManager.findFragmentByTag(Constant.LIST_FRAGMENT_TAG);
			return page != null && page.getListAdapter() != null;
		});
		return ((ListFragment) dash.fragmentManager.findFragmentByTag(Constant.LIST_FRAGMENT_TAG)).getListAdapter();
	}

	/** Taps a row of the page with the given tag (null: the page shown), as a finger would. */
	static void tapRow(DashbordActivity dash, String tag, int position) {
		ListFragment page = tag == null ? page(dash) : (ListFragment) dash.fragmentManager.findFragmentByTag(tag);
		ListView list = page.getListView();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the navigation list with the action bar's home button and picks the row titled so. */
	static void navigate(DashbordActivity dash, String title) {
		shadowOf(dash).clickMenuItem(android.R.id.home);
		ListView navigation = (ListView) dash.findViewById(R.id.navigation_list);
		for (int i = 0; i < navigation.getCount(); i++) {
			if (((LeagueItem) navigation.getItemAtPosition(i)).getLeagueTitle().equals(title)) {
				navigation.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no navigation row " + title);
	}

	/** The text of a view on the page opened over the list (a match or a history detail). */
	static String shown(DashbordActivity dash, int id) {
		waitFor(() -> dash.fragmentManager.findFragmentByTag("PredictFragment") != null);
		View page = dash.fragmentManager.findFragmentByTag("PredictFragment").getView();
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Takes the device off the network. */
	static void disconnect() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static boolean alertShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
	}

	/** Waits for an alert, closes it and returns its title. */
	static String closeAlert() {
		String title = alertTitle();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return title;
	}

	/** The title of the alert now shown, after waiting for one. */
	static String alertTitle() {
		waitFor(AppTestCase::alertShown);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/** Runs the main looper until condition holds, while the app's tasks work on their threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
