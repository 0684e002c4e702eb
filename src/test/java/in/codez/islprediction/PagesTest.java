package in.codez.islprediction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import in.codez.islprediction.model.AboutItem;
import in.codez.islprediction.model.HistoryItem;
import in.codez.islprediction.model.RankItem;

import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTestCase {

	static final String[] TITLES = { "All Matches", "Rank", "History", "Points", "Match Status" };
	static final String[] GOPAGES = { null, "rank", "history", "points", "status" };

	static String rank(ListAdapter rows, int i) {
		RankItem row = (RankItem) rows.getItem(i);
		return row.getRank() + " " + row.getUserName() + " " + row.getPoint();
	}

	static RoboMenu optionsMenu(DashbordActivity dash) {
		RoboMenu menu = new RoboMenu(dash);
		dash.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		dash.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	@Test
	public void rankShowsMeFirstAndEachMenuChoiceItsRanking() throws Exception {
		DashbordActivity dash = signIn("asha");
		navigate(dash, "Rank");
		ListAdapter rows = listOf(dash, null);
		// Present season: League B only.
		assertEquals("3 Me 0", rank(rows, 0));
		assertTrue(((RankItem) rows.getItem(0)).getisMe());
		View me = rows.getView(0, null, new FrameLayout(dash));
		assertEquals(R.mipmap.green_patter, shadowOf(me.getBackground()).getCreatedFromResId());
		assertEquals("1 meera 3", rank(rows, 1));
		assertEquals(4, rows.getCount());
		RoboMenu menu = optionsMenu(dash);
		assertTrue(menu.getItem(2).isVisible() && menu.getItem(3).isVisible());

		shadowOf(dash).clickMenuItem(3);
		rows = listOf(dash, rows);
		assertEquals("2 Me 4", rank(rows, 0));
		assertEquals("1 ravi 5", rank(rows, 1));
		shadowOf(dash).clickMenuItem(1);
		rows = listOf(dash, rows);
		assertEquals("3 Me 0", rank(rows, 0));
		shadowOf(dash).clickMenuItem(2);
		rows = listOf(dash, rows);
		assertEquals(3, rows.getCount());
		assertEquals("2 asha 0", rank(rows, 2));
		// An empty answer leaves the ranking shown.
		((RankFragment) page(dash)).rank_url = serve("");
		shadowOf(dash).clickMenuItem(1);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(rows, page(dash).getListAdapter());
	}

	@Test
	public void rankHidesFacebookRankingsFromOthers() {
		DashbordActivity dash = signIn("newplayer");
		navigate(dash, "Rank");
		listOf(dash, null);
		RoboMenu menu = optionsMenu(dash);
		assertTrue(menu.getItem(1).isVisible());
		assertFalse(menu.getItem(2).isVisible() || menu.getItem(3).isVisible());
	}

	@Test
	public void historyRowOpensItsDetailWithThePieOfAllPredictions() {
		DashbordActivity dash = signIn("asha");
		navigate(dash, "History");
		ListAdapter rows = listOf(dash, null);
		assertEquals(3, rows.getCount());
		HistoryItem first = (HistoryItem) rows.getItem(0);
		assertEquals("Kochi United vs Chennai City", first.getMatchTitle());
		assertEquals("2-1 2-1 3", first.getScoreTitle() + " " + first.getPrediction() + " " + first.getPoint());
		tapRow(dash, null, 2);
		View detail = dash.fragmentManager.findFragmentByTag("PredictFragment").getView();
		assertEquals("Delhi Stars", ((TextView) detail.findViewById(R.id.hometeamview)).getText().toString());
		assertEquals("Final score : 1 - 3", ((TextView) detail.findViewById(R.id.finalscoreview)).getText().toString());
		assertEquals("Your Prediction : 2-0", ((TextView) detail.findViewById(R.id.yourpredictionView)).getText().toString());
		// Of three predictions one had the right outcome, one the exact score, one was wrong.
		List<SliceValue> slices = ((PieChartView) detail.findViewById(R.id.chart)).getPieChartData().getValues();
		assertEquals(3, slices.size());
		int[] colours = { R.color.yellow, R.color.secondary, R.color.primary };
		for (int i = 0; i < 3; i++) {
			assertEquals(33f, slices.get(i).getValue(), 0.01);
			assertEquals(dash.getResources().getColor(colours[i]), slices.get(i).getColor());
		}
	}

	@Test
	public void pointsShowsEachEntryAndTheTotal() {
		DashbordActivity dash = signIn("asha");
		navigate(dash, "Points");
		assertEquals(3, listOf(dash, null).getCount());
		assertEquals("Total Points : 4.00",
				((TextView) dash.findViewById(R.id.totalpoints)).getText().toString());
	}

	@Test
	public void matchStatusShowsEveryMatchWithItsResult() {
		DashbordActivity dash = signIn("asha");
		navigate(dash, "Match Status");
		ListAdapter rows = listOf(dash, null);
		assertEquals(7, rows.getCount());
		String[] status = { "2 - 1 Completed", "- Awaiting result", "- Prediction open", "- Upcoming" };
		int[] at = { 0, 3, 4, 6 };
		for (int i = 0; i < at.length; i++) {
			AboutItem row = (AboutItem) rows.getItem(at[i]);
			assertEquals(status[i], row.getAboutresult() + " " + row.getAboutstatus());
		}
	}

	@Test
	public void screenRebuiltWhileEachPageLoadsShowsThatPageAgain() {
		ActivityController<DashbordActivity> screen = Robolectric.buildActivity(DashbordActivity.class,
				submitSignIn("asha")).setup();
		matches(screen.get());
		screen.get().getSharedPreferences("session", 0).edit().remove("match_listed_time").commit();
		for (String title : TITLES) {
			// The server answers only once the screen has been rebuilt, as after a rotation.
			synchronized (server) {
				navigate(screen.get(), title);
				screen.recreate();
			}
			assertTrue(title, listOf(screen.get(), null).getCount() > 0);
		}
		navigate(screen.get(), "All Matches");
		matches(screen.get());
		tapRow(screen.get(), null, 5);
		synchronized (server) {
			screen.get().findViewById(R.id.predict).performClick();
			screen.recreate();
		}
		screen.get().findViewById(R.id.predict).performClick();
		assertEquals("Prediction Saved", alertTitle());
	}

	@Test
	public void unknownTokenOnEveryPageReturnsToSignInAndSigningInAgainShowsIt() {
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < TITLES.length; i++) {
			app.getSharedPreferences("session", 0).edit().clear().putString("token", "expired").commit();
			Intent open = new Intent(app, DashbordActivity.class);
			if (GOPAGES[i] != null)
				open.putExtra("gopage", GOPAGES[i]);
			DashbordActivity dash = Robolectric.buildActivity(DashbordActivity.class, open).setup().get();
			waitFor(() -> shadowOf(dash).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
			assertEquals(TITLES[i], app.getString(R.string.alert_title_invalidtoken), closeAlert());
			assertNull(app.getSharedPreferences("session", 0).getString("token", null));

			DashbordActivity again = signIn("asha");
			navigate(again, TITLES[i]);
			assertTrue(TITLES[i], listOf(again, null).getCount() > 0);
		}
	}

	@Test
	public void tooOldVersionAndNoNetworkShowTheirAlertsOnEveryPage() {
		DashbordActivity dash = signIn("asha");
		server.minVersion = "2.0";
		for (int i = 1; i < TITLES.length; i++) {
			navigate(dash, TITLES[i]);
			assertEquals(TITLES[i], dash.getString(R.string.alert_title_invalidversion), closeAlert());
		}
		disconnect();
		for (int i = 1; i < TITLES.length; i++) {
			navigate(dash, TITLES[i]);
			assertTrue(TITLES[i], closeAlert().matches("Connection Error|No Internet Connection"));
		}
	}
}
