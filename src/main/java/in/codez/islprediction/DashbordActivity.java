package in.codez.islprediction;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import in.codez.islprediction.adapter.MatchLeagueAdapter;
import in.codez.islprediction.extra.Constant;
import in.codez.islprediction.model.LeagueItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts the pages in content_frame and the navigation list that the action bar's home button shows
 * and hides. A push notification's extras "gopage" and "itemid" pick the first page.
 */
public class DashbordActivity extends Activity implements myListener, AdapterView.OnItemClickListener {

	/** How long, in seconds, each cached list is reused before it is fetched again. */
	static final long MATCH_RELOAD_SECONDS = 5 * 60;
	static final long RANK_RELOAD_SECONDS = 10 * 60;
	static final long HISTORY_RELOAD_SECONDS = 30 * 60;
	static final long POINT_RELOAD_SECONDS = 10 * 60;

	/** Navigation titles of the pages besides Matches, and the page names that gopage uses. */
	static final String[][] PAGES = { { "Rank", "rank" }, { "History", "history" }, { "Points", "points" },
			{ "Match Status", "status" } };

	final String PREFS_NAME = "session";
	public String token;
	public FragmentManager fragmentManager;
	ListView navigation_list;
	String current_page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashbord);
		fragmentManager = getFragmentManager();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		token = settings.getString("token", null);
		navigation_list = (ListView) findViewById(R.id.navigation_list);
		navigation_list.setOnItemClickListener(this);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		String gopage = getIntent().getStringExtra("gopage");
		// A rebuilt screen keeps its page; the push extras were handled when it was first made.
		if (savedInstanceState != null) {
			current_page = savedInstanceState.getString("current_page");
			return;
		}
		// Only the Matches and History pages open the pushed item, and they remove these keys.
		if (gopage != null && !gopage.equals("rank") && !gopage.equals("points") && !gopage.equals("status")) {
			settings.edit().putString("frompushnotice", "1")
					.putString("goitemid", getIntent().getStringExtra("itemid")).commit();
		}
		showPage(gopage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("current_page", current_page);
	}

	/**
	 * Replaces the page in content_frame; "history", "rank", "points", "status", anything else the
	 * Matches page.
	 */
	void showPage(String page) {
		Fragment fragment = new MatchesFragment();
		String tag = Constant.LIST_FRAGMENT_TAG;
		current_page = "matches";
		if ("history".equals(page))
			fragment = new HistoryFragment();
		else if ("rank".equals(page))
			fragment = new RankFragment();
		else if ("points".equals(page))
			fragment = new PointsFragment();
		else if ("status".equals(page))
			fragment = new AboutFragment();
		if (!(fragment instanceof MatchesFragment)) {
			tag = null;
			current_page = page;
		}
		// A match or history detail left open is closed with its back stack entry.
		fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
	}

	/**
	 * Rebuilds the navigation list from the preferences: the leagues of the last match list, then
	 * the other pages, with the row now shown selected.
	 */
	void showNavigation() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String selected_league = settings.getString("matches_selected_league_list", "All Matches");
		List<String> leagues = new ArrayList<String>();
		leagues.add("All Matches");
		try {
			JSONArray league_list = new JSONArray(settings.getString("league_list", "[]"));
			for (int i = 0; i < league_list.length(); i++)
				leagues.add(league_list.getJSONObject(i).getString("leagueName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<LeagueItem> rowItems = new ArrayList<LeagueItem>();
		rowItems.add(new LeagueItem("Matches", 0, 1));
		for (String league : leagues)
			rowItems.add(new LeagueItem(league, current_page.equals("matches") && league.equals(selected_league) ? 1 : 0, 0));
		rowItems.add(new LeagueItem("More", 0, 1));
		for (String[] page : PAGES)
			rowItems.add(new LeagueItem(page[0], current_page.equals(page[1]) ? 1 : 0, 0));
		navigation_list.setAdapter(new MatchLeagueAdapter(this, rowItems));
		navigation_list.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String title = ((LeagueItem) parent.getItemAtPosition(position)).getLeagueTitle();
		navigation_list.setVisibility(View.GONE);
		for (String[] page : PAGES) {
			if (page[0].equals(title)) {
				showPage(page[1]);
				return;
			}
		}
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("matches_selected_league_list", title).commit();
		showPage("matches");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			if (navigation_list.getVisibility() == View.VISIBLE)
				navigation_list.setVisibility(View.GONE);
			else
				showNavigation();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * True when the cache has no time or is older than the reload interval of its type: 1 matches,
	 * 2 rank, 3 history, 4 points and match status.
	 */
	public boolean isReloadTime(String listedTimeSeconds, int type) {
		if (listedTimeSeconds == null)
			return true;
		long interval = POINT_RELOAD_SECONDS;
		if (type == 1)
			interval = MATCH_RELOAD_SECONDS;
		else if (type == 2)
			interval = RANK_RELOAD_SECONDS;
		else if (type == 3)
			interval = HISTORY_RELOAD_SECONDS;
		return System.currentTimeMillis() / 1000 - Long.parseLong(listedTimeSeconds) > interval;
	}

	@Override
	public void updatematchView() {
		MatchesFragment fragment = (MatchesFragment) fragmentManager.findFragmentByTag(Constant.LIST_FRAGMENT_TAG);
		if (fragment != null)
			fragment.updateView();
	}

	@Override
	public void updateAccountView(String response_error, String response_status) {
	}

	@Override
	public void updateFavouriteView() {
	}
}
