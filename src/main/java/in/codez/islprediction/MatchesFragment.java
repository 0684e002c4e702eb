/*
 * Shows a list of matches built from a JSON array that is either cached in the "session"
 * preferences or fetched by a form POST to the server's allmatch URL. onActivityCreated chooses
 * between the cache and the network; MyAsyncTask fetches in the background, and its onPostExecute
 * builds the rows and caches the raw body, a timestamp, the distinct league names and a reset
 * league selection. Each row gets a status from the match's prediction window, the user's
 * prediction status and the visited list. A tap, or a pending push notice, stores one match's JSON
 * under match_predict and opens PredictionFragment on top.
 */
package in.codez.islprediction;

import android.app.Fragment;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import in.codez.islprediction.adapter.MatchAdapter;
import in.codez.islprediction.extra.ConnectionDetector;
import in.codez.islprediction.model.RowItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchesFragment extends ListFragment implements
AdapterView.OnItemClickListener{
	/**
	 * Static, so it is shared by every instance; "0" means no error, otherwise it holds the error
	 * value of the last response entry that carried one.
	 */
	public static String response_error = "0";

	/**
	 * Rebuilt with a fresh MatchAdapter each time rows are rebuilt, rather than updated in place.
	 */
	MatchAdapter adapter;	
	private List<RowItem> rowItems;
	private ArrayList<HashMap<String, String>> list;
	/**
	 * Written by doInBackground and read by onPostExecute, which parses this field rather than its
	 * own argument.
	 */
	String return_result;
	final String PREFS_NAME = "session";
	String match_url;
	String version = "";
	/**
	 * Shown just before MyAsyncTask starts and dismissed in onPostExecute.
	 */
	private ProgressDialog progressDialog;
	

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Set here because onActivityCreated, which runs after this, may start MyAsyncTask, and
		// that task posts to this URL.
		match_url = getString(R.string.server_url) + "allmatch";
		
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_matches, container, false);

	return rootView;
	}
	
	/**
	 * Rebuilds rows from the cached match_list without a network call, keeping the selected
	 * league as onActivityCreated does. It does nothing when nothing is cached.
	 */
	public void updateView() {
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String match_list = settings.getString("match_list", null);
		String matches_selected_league_list = settings.getString("matches_selected_league_list", null);
		if (match_list != null) {
			try {
				JSONArray data = new JSONArray(match_list);
				this.rowItems = new ArrayList<RowItem>();
				for (int i = 0; i < data.length(); i++){
							JSONObject  match = data.getJSONObject(i);
							// Filtering here keeps row positions in step with the counting done in
							// onItemClick.
							if (!isShown(match, matches_selected_league_list))
								continue;
							int matchstatus = 0;
							// Status rule shared by all three row builders: if prediction_start_in
							// is 0 and prediction_end_in is not, an unpredicted match is 0, or 3
							// if its matchId appears as a uservisitstatus in match_visited, and a
							// predicted one is 1; otherwise an unpredicted match is 2 and a
							// predicted one 1.
							if (Long.parseLong(match.getString("prediction_start_in")) == 0 && Long.parseLong(match.getString("prediction_end_in")) != 0) {
								if (match.getString("userpredictionstatus").equals("0")) {
									String match_visited = settings.getString("match_visited", null);
									if (match_visited != null && !match_visited.isEmpty()) {
										JSONArray match_visited_data = new JSONArray(match_visited);
										for (int visited_count = 0; visited_count< match_visited_data.length(); visited_count++){
											JSONObject  visited_obj = match_visited_data.getJSONObject(visited_count);
											if(visited_obj.getString("uservisitstatus").equals(match.getString("matchId"))){
												// Example: start 0, end 3600, userpredictionstatus
												// "0", and match_visited holds
												// {"uservisitstatus":"42"} while matchId is "42", so
												// the row gets status 3.
												matchstatus = 3;
											}
									   }
									} 
								}
								else {
									matchstatus	= 1;
								}
							}
							else {
								if (match.getString("userpredictionstatus").equals("0")) {
									matchstatus = 2;
								}
								else {
									matchstatus	= 1;
								}
							}
				            // The fourth argument is userpredictionstatus parsed as an int, so a
				            // non-numeric value there throws NumberFormatException, which this
				            // catch does not handle.
				            RowItem items = new RowItem(match.getString("teamhome_name"), match.getString("teamaway_name"),
				        	match.getString("match_time"), Integer.parseInt(match.getString("userpredictionstatus")), matchstatus);
				            rowItems.add(items);
						}
			     // Replaces the adapter outright, so the list shows exactly the rows just built.
			     adapter = new MatchAdapter(getActivity(), rowItems);
			     setListAdapter(adapter);
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String match_list = settings.getString("match_list", null);
		// Clears the single-tap guard that onItemClick sets, so taps work again each time this
		// page is created.
		settings.edit().remove("iteam_click").commit();
		// Both keys are set elsewhere when the app is opened from a push notice; goitemid names
		// the matchId to open.
		String isfrompush = settings.getString("frompushnotice", null);
		String viewmatchid = settings.getString("goitemid", null);
		String match_listed_time = settings.getString("match_listed_time", null);
		String matches_selected_league_list = settings.getString("matches_selected_league_list", null);
		// The cached list is reused only while isReloadTime(match_listed_time, 1) returns false.
		// Otherwise, or when nothing is cached yet, the list is fetched again.
		if (match_list != null && !((DashbordActivity) getActivity()).isReloadTime(match_listed_time, 1)) {
			try {
				JSONArray data = new JSONArray(match_list);
				this.rowItems = new ArrayList<RowItem>();
				for (int i = 0; i < data.length(); i++){
							// Every match is visited, shown or not, so a push notice can open a
							// match from a league outside the current selection.
							JSONObject  match = data.getJSONObject(i);
							if (isShown(match, matches_selected_league_list)) {
								int matchstatus = 0;
								if (Long.parseLong(match.getString("prediction_start_in")) == 0 && Long.parseLong(match.getString("prediction_end_in")) != 0) {
									if (match.getString("userpredictionstatus").equals("0")) {
										String match_visited = settings.getString("match_visited", null);
										if (match_visited != null && !match_visited.isEmpty()) {
											JSONArray match_visited_data = new JSONArray(match_visited);
											for (int visited_count = 0; visited_count< match_visited_data.length(); visited_count++){
												JSONObject  visited_obj = match_visited_data.getJSONObject(visited_count);
												if(visited_obj.getString("uservisitstatus").equals(match.getString("matchId"))){
													matchstatus = 3;
												}
										   }
										} 
									}
									else {
										matchstatus	= 1;
									}
								}
								else {
									if (match.getString("userpredictionstatus").equals("0")) {
										matchstatus = 2;
									}
									else {
										matchstatus	= 1;
									}
								}
					            RowItem items = new RowItem(match.getString("teamhome_name"), match.getString("teamaway_name"),
					        	match.getString("match_time"), Integer.parseInt(match.getString("userpredictionstatus")), matchstatus);
					            rowItems.add(items);
							}
							// Only the stored JSON is written here; the page is opened once, after
							// the loop, so the last matching entry wins.
							if (isfrompush != null) {
								if (match.getString("matchId").equals(viewmatchid)) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("match_predict", match.toString());
									editor.commit();
								}
							}
						}
			     adapter = new MatchAdapter(getActivity(), rowItems);
			     setListAdapter(adapter);
			     // The two flags are removed before the transaction so the push target is opened
			     // only once, not again on the next creation.
			     if (isfrompush != null) {
						settings.edit().remove("frompushnotice").commit();
						settings.edit().remove("goitemid").commit();
						Fragment fragment = new PredictionFragment();
						getFragmentManager().beginTransaction()
						.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 
							 R.animator.enter_from_left, R.animator.exit_to_right)
							 .add(R.id.content_frame, fragment, "PredictFragment").addToBackStack(null)
							 .commit();
			     }
			} catch (JSONException e) {
				
			}
		} else {
			// Network path, taken when no list is cached or isReloadTime says the cached one is
			// old.
			Boolean isInternetPresent = false;
			ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// The dialog stays up until onPostExecute dismisses it; if the page has no
				// activity then, the early return skips that.
				this.progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		        new MyAsyncTask().execute();
			} else {
				// With no connection nothing is loaded and the list keeps whatever adapter it had.
				islAlertDialog we_dialog = new islAlertDialog();
				we_dialog.showAlertDialog(
				getActivity(), "Connection Error", "Please check your network/internet connection.", false);
			}
		}
		// Set on both paths, so taps are handled whether rows came from the cache or arrive later
		// from the task.
		getListView().setOnItemClickListener(this);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {   
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String match_list = settings.getString("match_list", null);
		String iteam_click = settings.getString("iteam_click", null);
		// Only the first tap opens PredictionFragment. The flag stays set until onActivityCreated
		// or the closing of PredictionFragment removes it.
		if (iteam_click == null) {
			try {
				// Reads the cached list again rather than using rowItems, since rows hold no
				// matchId or full match JSON.
				JSONArray data = new JSONArray(match_list);
				String matches_selected_league_list = settings.getString("matches_selected_league_list", null);
				// Position counts only the rows of the selected league, as the list shows them.
				JSONObject  match_selected = null;
				// Example: selected league "X", data leagues [Y, X, X], position 1: i=0 Y leaves
				// shown at -1, i=1 X makes it 0, i=2 X makes it 1 and the loop ends with data[2].
				for (int i = 0, shown = -1; shown < position; i++) {
					match_selected = data.getJSONObject(i);
					if (isShown(match_selected, matches_selected_league_list))
						shown++;
				}
				SharedPreferences.Editor editor = settings.edit();
				// Same key the push path writes, so both ways into PredictionFragment hand over
				// the match the same way.
				editor.putString("match_predict", match_selected.toString());
				// Set before the transaction so a second quick tap finds the flag and does
				// nothing.
				editor.putString("iteam_click", "1");
				editor.commit();
				// Goes through the activity's fragmentManager field, unlike the push path, which
				// uses getFragmentManager().
				Fragment fragment = new PredictionFragment();
				((DashbordActivity) getActivity()).fragmentManager.beginTransaction()
				 .setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 
					 R.animator.enter_from_left, R.animator.exit_to_right)
				 .add(R.id.content_frame, fragment, "PredictFragment")
				 .addToBackStack(null)
				 .commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	/**
	 * True when no league is selected, "All Matches" is selected, or the match's leaguename equals
	 * the selection.
	 */
	static boolean isShown(JSONObject match, String league) throws JSONException {
		// A null league returns before the match is read, so a match with no leaguename only
		// throws when one league is selected.
		return league == null || league.equals("All Matches") || league.equals(match.getString("leaguename"));
	}

	/**
	 * Runs the POST off the main thread; the body comes back both as the result and in
	 * return_result.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {
		// Taken when the task is made, as the page may lose its activity while the request runs.
		final DashbordActivity activity = (DashbordActivity) getActivity();
	    @Override
	    protected String doInBackground(String... arg0) {
	    	PackageInfo pInfo = null;
			try {
				// The app's own versionName is sent so the server can answer with error 10 for an
				// unsupported version.
				pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {	
				e1.printStackTrace();
			}
			version = pInfo.versionName;
	    	String token = activity.token;
	        // Three form fields are sent: the activity's token, the fixed phonetype "android" and
	        // the app version.
	        List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);
	        parameter.add(new BasicNameValuePair("token", token));
	        parameter.add(new BasicNameValuePair("phonetype", "android"));
	        parameter.add(new BasicNameValuePair("appversion", version));
	        // A new client is made for each request and its connection manager is shut down in the
	        // finally block.
	        DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
	        HttpPost httppost = new HttpPost(match_url);
	        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
	        if( parameter.size() > 0 ) {
	            UrlEncodedFormEntity entityR;
				try {
					entityR = new UrlEncodedFormEntity(parameter);
		            httppost.setEntity(entityR);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	        }
	        InputStream inputstream = null;
	        String result = null;
	        StringBuilder stringbuilder;
	        try{
	            HttpResponse response = httpclient.execute(httppost);
	            HttpEntity entity = response.getEntity();
	            inputstream = entity.getContent();
	            stringbuilder = new StringBuilder();
	            String line = null;
	            // Reads UTF-8 lines with an 8-char buffer and appends "\n" after each, so the JSON
	            // text is kept whole.
	            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"), 8);
	            while ((line = bufferedReader.readLine()) != null) {
	                stringbuilder.append(line + "\n");
	            }
	            result = stringbuilder.toString();
	            return_result = result;
	        }catch(Exception e){
	            e.printStackTrace();
	        } finally {
	            try{
	            	if(inputstream != null){
	                    inputstream.close();
	            	}		            
            	} catch(Exception e){
                    e.printStackTrace();
                }
	            httpclient.getConnectionManager().shutdown();
	        }
	        // Null when the request or the reading failed; onPostExecute shows a connection error
	        // for that.
	        return result;
	    }
	    
	    @Override
	    protected void onPostExecute(String result) {
	    	// A page left or rebuilt while loading has no activity; its answer is dropped.
	    	if (getActivity() == null)
	    		return;
	    	progressDialog.dismiss();
	    	SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String isfrompush = settings.getString("frompushnotice", null);
			String viewmatchid = settings.getString("goitemid", null);
	        // A null result means no body was read, so no rows change and the cache is untouched.
	        if (result == null){
	    		islAlertDialog ic_dialog = new islAlertDialog();
	    		ic_dialog.showAlertDialog(
	    			getActivity(), "Connection Error", "Please check your network/internet connection.", false);
	    	} else {
	    		JSONArray data;
				try {
					// Each answer is judged on its own, not by an earlier answer's error.
					response_error = "0";
					data = new JSONArray(return_result);
					JSONArray new_list_array = new JSONArray();
					// Filled in no step here; only rowItems feeds the adapter.
					list = new ArrayList<HashMap<String, String>>();
					rowItems = new ArrayList<RowItem>();
					for (int i = 0; i < data.length(); i++){
						JSONObject  match = data.getJSONObject(i);
						JSONObject listteam = new JSONObject();
						// Entries with an "error" key are not matches; their value is kept and the
						// entry adds no row.
						if (!match.has("error")) {
								int matchstatus = 0;
								if (Long.parseLong(match.getString("prediction_start_in")) == 0 && Long.parseLong(match.getString("prediction_end_in")) != 0) {
									if (match.getString("userpredictionstatus").equals("0")) {
										String match_visited = settings.getString("match_visited", null);
										if (match_visited != null && !match_visited.isEmpty()) {
											JSONArray match_visited_data = new JSONArray(match_visited);
											for (int visited_count = 0; visited_count< match_visited_data.length(); visited_count++){
												JSONObject  visited_obj = match_visited_data.getJSONObject(visited_count);
												if(visited_obj.getString("uservisitstatus").equals(match.getString("matchId"))){
													matchstatus = 3;
												}
										   }
										} 
									}
									else {
										matchstatus	= 1;
									}
								}
								else {
									if (match.getString("userpredictionstatus").equals("0")) {
										matchstatus = 2;
									}
									else {
										matchstatus	= 1;
									}
								}
				            RowItem items = new RowItem(match.getString("teamhome_name"), match.getString("teamaway_name"),
				        	match.getString("match_time"), Integer.parseInt(match.getString("userpredictionstatus")), matchstatus);
			            	rowItems.add(items);
			            	// Builds distinct league names in first-seen order; leagues A, B, A
			            	// give [{"leagueName":"A"},{"leagueName":"B"}].
			            	Boolean league_exist = false;
			            	for (int count = 0; count < new_list_array.length(); count++){
								JSONObject  checkleague = new_list_array.getJSONObject(count);
								if(checkleague.has("leagueName")){
									if (match.getString("leaguename").equals(checkleague.getString("leagueName"))) {
										league_exist = true;
										break;
									}
								}
						   }
			            	if (league_exist == false) {
			            		listteam.put("leagueName", match.getString("leaguename"));
			            		new_list_array.put(listteam);
			            	}
			            	// As in onActivityCreated, the JSON is stored here and the page is
			            	// opened only after the whole list is handled.
			            	if (isfrompush != null) {
								if (match.getString("matchId").equals(viewmatchid)) {
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("match_predict", match.toString());
									editor.commit();
								}
							}
			            	
						} else {
							response_error = match.getString("error");
						}
					}
					// The list is shown and cached only when no entry carried an error, so an
					// error answer leaves the old cache in place.
					if ("0".equals(response_error)) {
						adapter = new MatchAdapter(getActivity(), rowItems);
					     setListAdapter(adapter);
					     SharedPreferences.Editor editor = settings.edit();
					     // The raw response body is cached so later creations can skip the network
					     // until isReloadTime reports the cache as stale.
					     editor.putString("match_list", return_result);
					     // Stored in whole seconds as a string; onActivityCreated passes it to
					     // isReloadTime to judge the cache's age.
					     editor.putString("match_listed_time", Long.valueOf(System.currentTimeMillis()/1000).toString());
					     editor.putString("league_list", new_list_array.toString());
					     // Rows built here are not filtered, so resetting the selection to "All
					     // Matches" keeps onItemClick's position count matching them.
					     editor.putString("matches_selected_league_list", "All Matches");
					     editor.commit();
					     // Reached only on a good response, so a push target is opened only after
					     // the fresh list is cached.
					     if (isfrompush != null) {
							settings.edit().remove("frompushnotice").commit();
							settings.edit().remove("goitemid").commit();
							Fragment fragment = new PredictionFragment();
							getFragmentManager().beginTransaction()
							.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, 
								 R.animator.enter_from_left, R.animator.exit_to_right)
								 .add(R.id.content_frame, fragment, "PredictFragment").addToBackStack(null)
								 .commit();
						}
					}
					else {
					// Any caught JSONException above leaves the dialog dismissed and the list
					// unchanged.
					errordialog(Integer.parseInt(response_error));
					}	
				} catch (JSONException e) {

				}
	        }
	        
	    }
	}
	
	/**
	 * Shows a dialog for codes 1, 10 and 2; any other code shows nothing.
	 */
	public void errordialog(Integer error) {
		islAlertDialog we_dialog = new islAlertDialog();
		switch (error) {
	    case 1:
			we_dialog.showAlertDialog(
					getActivity(), getString(R.string.alert_title_invalidtoken), getString(R.string.alert_message_invalidtoken), false);
			SharedPreferences settings1 = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Clears every key in "session", cached list and flags included, before MainActivity
			// is started.
			settings1.edit().clear().commit();
	        Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			break;
	    // Only a dialog is shown; the cache stays and no other screen is opened.
	    case 10:
			we_dialog.showAlertDialog(
					getActivity(), getString(R.string.alert_title_invalidversion), getString(R.string.alert_message_invalidversion), false);
	    	break;
	    case 2:
			we_dialog.showAlertDialog(
				getActivity(), getString(R.string.alert_title_execution_failed), 
				getString(R.string.alert_message_execution_failed), false);
	    	break;
		}
	}
}
