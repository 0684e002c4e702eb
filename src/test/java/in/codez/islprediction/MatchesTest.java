package in.codez.islprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.codez.islprediction.extra.Constant;
import in.codez.islprediction.model.LeagueItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MatchesTest extends AppTestCase {

	static final String LIST = Constant.LIST_FRAGMENT_TAG;

	/**
	 * Builds a row view without a recycled view and reads which drawable resource its icon was
	 * made from, so icons are compared by resource id.
	 */
	static int rowIcon(ListAdapter rows, int position) {
		View row = rows.getView(position, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}

	static int image(Fragment page, int id) {
		return shadowOf(((ImageView) page.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static SharedPreferences session(Context context) {
		// Mode 0 is MODE_PRIVATE. This is the same "session" file the activities use, so tests can
		// read and edit the cache and stored state.
		return context.getSharedPreferences("session", 0);
	}

	@Test
	public void listShowsStatusIconsAndReusesCacheUntilStale() {
		DashbordActivity dash = signIn("asha");
		ListAdapter rows = matches(dash);
		// Expected icons for the seven rows of asha's season, in list order.
		int[] icons = { R.mipmap.vs_hover, R.mipmap.vs_hover, R.mipmap.vs_hover, R.mipmap.vs_red, R.mipmap.vs,
				R.mipmap.vs, R.mipmap.vs_red };
		for (int i = 0; i < icons.length; i++)
			assertEquals("row " + i, icons[i], rowIcon(rows, i));
		// Any fetch from now on is refused, so only the cache can fill the list.
		server.minVersion = "9.0";
		navigate(dash, "All Matches");
		assertEquals(7, matches(dash).getCount());
		assertTrue(!alertShown());
		// Backdating the listed time by MATCH_RELOAD_SECONDS + 1 makes its age 301 seconds, one
		// more than the 300-second limit. isReloadTime then asks for a fetch, which the raised
		// minimum version turns into the invalid-version alert.
		session(dash).edit().putString("match_listed_time",
				String.valueOf(System.currentTimeMillis() / 1000 - DashbordActivity.MATCH_RELOAD_SECONDS - 1)).commit();
		navigate(dash, "All Matches");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_title_invalidversion), alertTitle());
	}

	@Test
	public void leagueFilterShowsItsMatchesAndEachTapOpensTheShownMatch() {
		DashbordActivity dash = signIn("newplayer");
		navigate(dash, "League B");
		assertEquals(4, matches(dash).getCount());
		shadowOf(dash).clickMenuItem(android.R.id.home);
		ListView navigation = (ListView) dash.findViewById(R.id.navigation_list);
		// Position 0 is the "Matches" heading and 1 is "All Matches", so 3 is the second league of
		// the stored league list. Only that row is marked selected after filtering.
		assertEquals("League B", ((LeagueItem) navigation.getItemAtPosition(3)).getLeagueTitle());
		assertEquals(1, ((LeagueItem) navigation.getItemAtPosition(3)).getIsSelected());
		assertEquals(0, ((LeagueItem) navigation.getItemAtPosition(1)).getIsSelected());
		// A league row bound into the view of the "Matches" heading is a plain row again.
		View league = navigation.getAdapter().getView(1, navigation.getAdapter().getView(0, null, navigation), navigation);
		assertFalse(league.isClickable());
		assertEquals(((TextView) navigation.getAdapter().getView(1, null, navigation).findViewById(R.id.leaguelistview)).getTextSize(),
				((TextView) league.findViewById(R.id.leaguelistview)).getTextSize(), 0);
		// A second home click hides the navigation list again before the rows are tapped.
		shadowOf(dash).clickMenuItem(android.R.id.home);

		tapRow(dash, LIST, 0);
		assertEquals("Delhi Stars", shown(dash, R.id.hometeamview));
		// The filtered list still has four rows after a match is opened, so the filter survives
		// the detail page.
		assertEquals(4, matches(dash).getCount());
		// Back, as the framework handles it (Robolectric's onBackPressed only finishes).
		dash.fragmentManager.popBackStackImmediate();
		// Advances the main looper's clock by one second, so work posted with a delay runs before
		// the next tap.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		tapRow(dash, LIST, 2);
		assertEquals("Kochi United", shown(dash, R.id.hometeamview));
		assertEquals("Goa Waves", shown(dash, R.id.awayteamview));
	}

	@Test
	public void openMatchShowsItsDetailsAndIsRecordedAsVisited() {
		DashbordActivity dash = signIn("newplayer");
		tapRow(dash, LIST, 4);
		Fragment page = dash.fragmentManager.findFragmentByTag("PredictFragment");
		assertEquals("Pune Rovers", shown(dash, R.id.hometeamview));
		assertEquals("Delhi Stars", shown(dash, R.id.awayteamview));
		assertEquals("Hillside Field", shown(dash, R.id.stadiumview));
		assertTrue(shown(dash, R.id.endtext).startsWith("Prediction Ends on : "));
		// Home form "WDW", away "LWL": three icons, then the placeholder.
		assertEquals(R.mipmap.win, image(page, R.id.imagehrecord1));
		assertEquals(R.mipmap.draw, image(page, R.id.imagehrecord2));
		assertEquals(R.mipmap.win, image(page, R.id.Imagehrecord3));
		assertEquals(R.mipmap.no_transparent_pattern, image(page, R.id.imagehrecord4));
		assertEquals(R.mipmap.lose, image(page, R.id.imagearecord1));
		assertEquals(R.mipmap.no_transparent_pattern, image(page, R.id.Imagearecord5));
		assertEquals("[{\"uservisitstatus\":\"5\"}]", session(dash).getString("match_visited", null));
		assertEquals(R.mipmap.vs_yellow, rowIcon(matches(dash), 4));
	}

	@Test
	public void scoreButtonsKeepZeroToFifteenAndSubmitSavesThePrediction() {
		DashbordActivity dash = signIn("newplayer");
		tapRow(dash, LIST, 5);
		View page = dash.fragmentManager.findFragmentByTag("PredictFragment").getView();
		page.findViewById(R.id.homegoal).performClick();
		// Sixteen presses overshoot the top of the range, so the text stays at 15. Thirteen minus
		// presses then leave 15 - 13 = 2.
		for (int i = 0; i < 16; i++)
			page.findViewById(R.id.homegoalplus).performClick();
		assertEquals("15", shown(dash, R.id.homepredictiontext));
		for (int i = 0; i < 13; i++)
			page.findViewById(R.id.homegoalminus).performClick();
		page.findViewById(R.id.awaygoal).performClick();
		assertEquals("2", shown(dash, R.id.homepredictiontext));
		assertEquals("1", shown(dash, R.id.awaypredictiontext));
		page.findViewById(R.id.predict).performClick();
		assertEquals("Prediction Saved", alertTitle());
		assertEquals("Your prediction Kochi United 2 - 1 Goa Waves is saved.",
				shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(R.mipmap.vs_hover, rowIcon(matches(dash), 5));
		// A fresh list from the server shows the stored prediction too.
		session(dash).edit().remove("match_listed_time").commit();
		navigate(dash, "All Matches");
		assertEquals(R.mipmap.vs_hover, rowIcon(matches(dash), 5));
	}

	@Test
	public void failedSubmitsSaveNothingAndARetrySaves() throws Exception {
		DashbordActivity dash = signIn("newplayer");
		tapRow(dash, LIST, 5);
		int icon = rowIcon(matches(dash), 5);
		PredictionFragment page = (PredictionFragment) dash.fragmentManager.findFragmentByTag("PredictFragment");
		String url = page.predict_url;
		// A reply that is not JSON is reported as a connection error and must leave the row icon
		// as it was.
		page.predict_url = serve("<html>Internal Server Error</html>");
		page.getView().findViewById(R.id.predict).performClick();
		// closeAlert dismisses each alert, so the next wait sees only the alert from the next
		// submit.
		assertEquals("Connection Error", closeAlert());
		assertEquals(icon, rowIcon(matches(dash), 5));
		page.predict_url = serve("[{\"error\":\"4\"}]");
		page.getView().findViewById(R.id.predict).performClick();
		assertEquals(dash.getString(R.string.alert_title_execution_failed), closeAlert());
		// Restoring the saved URL shows that the earlier failures leave nothing that blocks a
		// later submit.
		page.predict_url = url;
		page.getView().findViewById(R.id.predict).performClick();
		assertEquals("Prediction Saved", alertTitle());
	}

	@Test
	public void closedWindowAnswersItsAlert() {
		DashbordActivity dash = signIn("newplayer");
		tapRow(dash, LIST, 3);
		dash.fragmentManager.findFragmentByTag("PredictFragment").getView().findViewById(R.id.predict).performClick();
		assertEquals("Prediction Closed", alertTitle());
	}

	@Test
	public void noNetworkShowsTheConnectionAlert() {
		Intent dashbord = submitSignIn("newplayer");
		// Going offline after sign-in but before the dashboard is built means only the dashboard's
		// first load meets the missing network.
		disconnect();
		Robolectric.buildActivity(DashbordActivity.class, dashbord).setup();
		assertEquals("Connection Error", alertTitle());
	}
}
