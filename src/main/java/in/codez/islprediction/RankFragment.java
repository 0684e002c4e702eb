/*
 * Shows a ranking of users and their total points, built from a JSON answer that is cached in the
 * "session" preferences. On first display onActivityCreated uses the cached list unless it is
 * missing or isReloadTime says to reload. The options menu sets rank_type and filter and calls
 * updateView, which also checks that the cache holds that choice. A fetch posts the token, app
 * version, rank_type and filter on a background task. onPostExecute then either builds the list
 * and stores the answer with its time and choice, or passes the server's error code to
 * errordialog.
 */
package in.codez.islprediction;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.codez.islprediction.adapter.RankAdapter;
import in.codez.islprediction.extra.ConnectionDetector;
import in.codez.islprediction.model.RankItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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

public class RankFragment extends ListFragment  {
	
	RankAdapter adapter;
	/**
	 * Rebuilt from scratch on every parse: the user's own rows come first, then the "all" rows.
	 */
	private List<RankItem> rowItems;
	/**
	 * Raw text of the last fetched answer, set in doInBackground. onPostExecute parses and caches
	 * this field, not its result argument; the two hold the same string when the request succeeds.
	 */
	String return_result;
	/**
	 * This is static, so every instance shares it. Each answer resets it to "0", which means
	 * success, before an error array can overwrite it.
	 */
	public static String response_error = "0";
	final String PREFS_NAME = "session";
	private ProgressDialog progressDialog;
	String rank_url;
	
	/**
	 * App version name sent with each fetch, filled in doInBackground from the package info.
	 */
	String version = "0";
	/**
	 * The current choice is sent with each fetch and joined as the cache key. rank_type is "all"
	 * or "facebook"; filter is "2" for the present season or "1" for overall, going by the menu
	 * titles. The defaults match "Present Season".
	 */
	String rank_type="all";
	String filter="2";
	public static double total_point=0;
	/**
	 * Copied from MainActivity when the page is made. It is refreshed from MainActivity before
	 * each menu display and written back whenever an answer carries "isfb".
	 */
	String isfb=MainActivity.isfb;
    public RankFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
		
		// Built here, so it is set before onActivityCreated can start a fetch.
		rank_url=getString(R.string.server_url)+"rank";

        View rootView = inflater.inflate(R.layout.fragment_rank, container, false);
        
		return rootView;
    }
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing drops any items already in this menu, leaving only the four ranking choices.
		menu.clear();
        // onOptionsItemSelected switches on these ids. Positions differ from ids, because the two
        // Facebook items were added third and fourth.
        menu.add(Menu.NONE, 1, Menu.NONE,"Present Season"); 
        menu.add(Menu.NONE, 3, Menu.NONE,"Overall");
        menu.add(Menu.NONE, 2, Menu.NONE,"Facebook Present Season"); 
        menu.add(Menu.NONE, 4, Menu.NONE,"Facebook Overall");
		super.onCreateOptionsMenu(menu, inflater);
			
		}
  @Override public void onPrepareOptionsMenu(Menu menu) { // hide the Facebook rankings for non-Facebook users
	  // Logs the value held before the refresh on the next line.
	  Log.d("isfb", isfb);
	  isfb=MainActivity.isfb;
	  if(isfb.equals("no")){
		   // getItem takes a position, not an id. Positions 2 and 3 are "Facebook Present Season"
		   // (id 2) and "Facebook Overall" (id 4).
		   menu.getItem(2).setVisible(false);
		   menu.getItem(3).setVisible(false);
	  }
  }
		 
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
      // Handle item selection
      switch (item.getItemId()) { 
	      case 1:
		      // Flips the checked mark. The choice is then applied and reloaded whichever way it
		      // flips.
		      if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);
				filter = "2";
				rank_type= "all";
				updateView();
		        return true;
		        
	      case 2:
		      if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);
				filter = "2";
				rank_type= "facebook";
				updateView();
		        return true;
	      case 3:
		      if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);
				// Ids 3 and 4 use filter "1"; ids 1 and 2 use "2".
				filter = "1";
				rank_type= "all";
				updateView();
		        return true;
	      case 4:
		      if (item.isChecked()) item.setChecked(false);
				else item.setChecked(true);
				filter = "1";
				rank_type= "facebook";
				updateView();
		        return true;
		            
	      default:
	          return super.onOptionsItemSelected(item);
      }
  }
  /**
   * Reloads from the cache only when it holds the ranking of this rank_type and filter and is not
   * stale. Otherwise the ranking is fetched, so a menu choice shows the ranking it names.
   */
  public void updateView(){ 
      // The typeface is used only for the title set from rank_selected_list_text.
      Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"contm.ttf"); 
  	  SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  	  // rank_list holds the whole answer text last stored by onPostExecute.
  	  String rank_list = settings.getString("rank_list",null);
  	  String rank_listed_time = settings.getString("rank_listed_time",null);
  	  // Nothing in this class writes this key. When it is absent, the title is left as it is.
  	  String rank_selected_list_text = settings.getString("rank_selected_list_text",null);
  	  
  	// A missing list, or one of another choice, always forces a fetch. Otherwise the stored
  	// timestamp, in seconds, decides.
  	if((rank_list==null) || !(rank_type+filter).equals(settings.getString("rank_listed_choice",null)) || (((DashbordActivity) getActivity()).isReloadTime(rank_listed_time,2))){
		Boolean isInternetPresent = false;
		// get Internet status
		ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection an alert is shown and the list stays as it was.
		if (isInternetPresent) {
			// Dismissed in onPostExecute once the answer arrives.
			progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
		    // Runs on the thread pool, so it doesn't wait behind other tasks on AsyncTask's serial
		    // executor.
		    new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
		
		}
		else {
			 islAlertDialog we_dialog = new islAlertDialog();
			 we_dialog.showAlertDialog(getActivity(), "Connection Error",
					 "Please check your network/internet connection.", false);
		}
		
	}
  	else{
		try {
			JSONObject jsonobj_d = new JSONObject(rank_list);
			rowItems = new ArrayList<RankItem>();
			// Each key is optional, so an answer with neither key gives an empty list.
			if(jsonobj_d.has("user")){
				String user_standing_array = jsonobj_d.getString("user");
				JSONArray innerdata = new JSONArray(user_standing_array);
				for(int j = 0; j < innerdata.length();j++){
					JSONObject c = innerdata.getJSONObject(j);
					// The user's own standing is labelled "Me" and flagged true for the adapter.
					RankItem items = new RankItem(c.getString("Rank"),"Me",c.getString("totalpoints"),true);
					rowItems.add(items);
				}	
			}
			if(jsonobj_d.has("all")){
				String all_standing_array = jsonobj_d.getString("all");
				JSONArray innerdata = new JSONArray(all_standing_array);
				for(int j = 0; j < innerdata.length();j++){
					JSONObject c = innerdata.getJSONObject(j);
					RankItem items = new RankItem(c.getString("Rank"),c.getString("username"),c.getString("totalpoints"),false);
					rowItems.add(items);
			    }			
			}
               if(jsonobj_d.has("isfb")){
                   isfb=jsonobj_d.getString("isfb");
                   // Written back so onPrepareOptionsMenu shows or hides the Facebook choices by
                   // it.
                   MainActivity.isfb=isfb;
             
               }
			
			if(rank_selected_list_text!=null){
				TextView league_title=(TextView) getActivity().findViewById(R.id.away_title);
			    league_title.setTypeface(face);
			    league_title.setText(rank_selected_list_text); 
              }
			
				adapter = new RankAdapter(getActivity(),
				rowItems);
			    setListAdapter(adapter);
			
			}
			 catch (JSONException e) {
				// A malformed cache is only logged, and the list keeps whatever adapter it had.
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			 }
		
	}
  	
	}
  /**
   * Loads the list on first display. Unlike updateView, it doesn't compare rank_listed_choice.
   * While a cached list of any choice is not due for reload, that list is shown, though rank_type
   * and filter still hold their defaults here.
   */
  @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(),"contm.ttf");
		super.onActivityCreated(savedInstanceState);
		
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String rank_list = settings.getString("rank_list",null);
		String rank_listed_time = settings.getString("rank_listed_time",null);
		String rank_selected_list_text = settings.getString("rank_selected_list_text",null);
			if ((rank_list==null) || (((DashbordActivity) getActivity()).isReloadTime(rank_listed_time,2))){
				Boolean isInternetPresent = false;
				// get Internet status
				ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
				    progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
				    new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); 
				}
				else {
					 islAlertDialog we_dialog = new islAlertDialog();
					 we_dialog.showAlertDialog(getActivity(), "No Internet Connection",
					 "You don't have internet connection.", false);
					
				}
				
			}
			else{
			    try {
				    JSONObject jsonobj_d = new JSONObject(rank_list);
					rowItems = new ArrayList<RankItem>();
					if(jsonobj_d.has("user")){
						String user_standing_array = jsonobj_d.getString("user");
						JSONArray innerdata = new JSONArray(user_standing_array);
						for(int j = 0; j < innerdata.length();j++){
							JSONObject c = innerdata.getJSONObject(j);
							RankItem items = new RankItem(c.getString("Rank"),"Me",c.getString("totalpoints"),true);
					        rowItems.add(items);
						}
									
					}
					if(jsonobj_d.has("all")){
						Log.d("onactivitycreated","");
					    String all_standing_array = jsonobj_d.getString("all");
						JSONArray innerdata = new JSONArray(all_standing_array);
						for(int j = 0; j < innerdata.length();j++){
							JSONObject c = innerdata.getJSONObject(j);
							RankItem items = new RankItem(c.getString("Rank"),c.getString("username"),c.getString("totalpoints"),false);
							rowItems.add(items);
						}
					}
					if(jsonobj_d.has("isfb")){
		                   isfb=jsonobj_d.getString("isfb");
		                   MainActivity.isfb=isfb;
		             }
					if(rank_selected_list_text!=null){ 
						TextView league_title=(TextView) getActivity().findViewById(R.id.away_title);
						league_title.setTypeface(face);
					    league_title.setText(rank_selected_list_text); 
		             }
					    adapter = new RankAdapter(getActivity(),
					    rowItems);
					    setListAdapter(adapter);
				
			    } 
				catch (JSONException e) {
				    Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
			
			}
	  }
  /**
   * Maps the server's error code to an alert. Code 1 shows the invalid-token alert, wipes the
   * whole "session" store and opens MainActivity. Codes 2 and 10 only show alerts, and any other
   * code shows nothing.
   */
  public void errordialog(Integer error){
	     islAlertDialog we_dialog = new islAlertDialog (); 
	     switch(error){
	     	case 1: 
	        we_dialog.showAlertDialog(getActivity(),
			getString(R.string.alert_title_invalidtoken),getString(R.string.alert_message_invalidtoken), false);
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// clear() removes every key, the cached ranking included, and commit writes the change
			// at once.
			settings.edit().clear().commit();
			Intent intent =new Intent(getActivity(),MainActivity.class);
			startActivity(intent);
				
	        break;
	        case 2: 
	        we_dialog.showAlertDialog(getActivity(),
			getString(R.string.alert_title_execution_failed),getString(R.string.alert_message_execution_failed), false);
	        break;
	        case 10:
	        we_dialog.showAlertDialog(getActivity(),
			getString(R.string.alert_title_invalidversion),getString(R.string.alert_message_invalidversion), false);
				
			 break;
	       }
	      }
  	
	/**
	 * Posts the current choice to rank_url off the main thread. It hands the raw text to
	 * onPostExecute, or null when the request or read throws.
	 */
	private class MyAsyncTask extends AsyncTask<String, String, String> {
		// Taken when the task is made, as the page may lose its activity while the request runs.
		final DashbordActivity activity = (DashbordActivity) getActivity();
		@Override
		protected String doInBackground(String... args) {
			PackageInfo pInfo = null;
			try {
				pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			version=pInfo.versionName;
			
			// The token is read from the activity captured when the task was made.
			String token=activity.token;
			
			List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);
			parameter.add(new BasicNameValuePair("token", token));
			parameter.add(new BasicNameValuePair("phonetype", "android"));
			parameter.add(new BasicNameValuePair("appversion", version));
			parameter.add(new BasicNameValuePair("type", rank_type));
			parameter.add(new BasicNameValuePair("filter", filter));
			
		    // A new client is made for each request, and its connection manager is shut down in
		    // the finally block.
		    DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
			HttpPost httppost = new HttpPost(rank_url);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			// The list always holds five pairs here, so this test always passes.
			if (parameter.size() > 0) {
				HttpEntity entity;
				try {
					entity = new UrlEncodedFormEntity(parameter);
					httppost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
            InputStream inputstream = null;
			String result = null;
			StringBuilder stringbuilder = new StringBuilder();
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputstream = entity.getContent();
				BufferedReader reader = new BufferedReader(
				new InputStreamReader(inputstream, "UTF-8"), 8);
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringbuilder.append(line + "\n");
				}
				result = stringbuilder.toString();
				return_result=result;
		    } 
			catch (Exception e) {
				 
				 e.printStackTrace();
			}
			finally { 
				try {
					if (inputstream != null)
					inputstream.close();
				} 
			    catch (Exception e) {
					e.printStackTrace(); 
					}
				// Shutdown runs whether the request succeeded or failed.
				httpclient.getConnectionManager().shutdown();
			    }
			// Null here tells onPostExecute that the request failed.
			return result;
			}
		@Override
			protected void onPostExecute(String result){
				// A page left or rebuilt while loading has no activity; its answer is dropped.
				if(getActivity()==null)
					return;
				progressDialog.dismiss();
				// A null result leaves both the list and the cache untouched.
				if(result==null){
					 islAlertDialog ic_dialog = new islAlertDialog (); 
					 ic_dialog.showAlertDialog(getActivity(), "Connection Error",
						"Please check your network/internet connection.", false);
					 
				}
				else{
					// Reset before parsing, so an error answer leaves this list empty.
					rowItems = new ArrayList<RankItem>();
				    try {
						 // Each answer is judged on its own, not by an earlier answer's error.
						 response_error = "0";
						 // an error response is an array of objects, so its second character is "{"
						 if(!return_result.startsWith("{", 1)){
					    	 JSONObject jsonobj_d = new JSONObject(return_result);

							if(jsonobj_d.has("user")){
								String user_standing_array = jsonobj_d.getString("user");
								JSONArray innerdata = new JSONArray(user_standing_array);
								for(int j = 0; j < innerdata.length();j++){
									JSONObject c = innerdata.getJSONObject(j);
									RankItem items = new RankItem(c.getString("Rank"),"Me",c.getString("totalpoints"),true);
							        rowItems.add(items);
								}
							}
							if(jsonobj_d.has("all")){
							    String all_standing_array = jsonobj_d.getString("all");
								JSONArray innerdata = new JSONArray(all_standing_array);
								for(int j = 0; j < innerdata.length();j++){
									JSONObject c = innerdata.getJSONObject(j);
									RankItem items = new RankItem(c.getString("Rank"),c.getString("username"),c.getString("totalpoints"),false);
							        rowItems.add(items);
							    } 
								
							}
							if(jsonobj_d.has("isfb")){
								// Written back to the shared flag, as the cached paths do.
								isfb=jsonobj_d.getString("isfb");
								MainActivity.isfb=isfb;
			             }
							Log.d("isfb",jsonobj_d.toString());
						 }
					     else{
							 // Each object's "error" is read in turn, so the last one in the array
							 // sets response_error.
							 JSONArray data = new JSONArray(result);
							 for (int i = 0; i < data.length(); i++) {
								 JSONObject c = data.getJSONObject(i);
								 if(c.getString("error")!= null){
								     response_error= c.getString("error");
								 }
							} 
					}
					// Only a success answer is shown and cached. The stored choice key, e.g.
					// "facebook1" for rank_type "facebook" and filter "1", is what updateView
					// compares later.
					if ("0".equals(response_error)){
						
							adapter = new RankAdapter(getActivity(),
							rowItems);
							setListAdapter(adapter);
							SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("rank_list", return_result);											
							// Stored in whole seconds as text: 5,000,500 ms gives "5000".
							editor.putString("rank_listed_time", Long.valueOf(System.currentTimeMillis()/1000).toString());
							editor.putString("rank_listed_choice", rank_type+filter);
					        editor.commit();

					}
					else{
					    // The code is parsed as a number, so "10" leads to the invalid-version
					    // alert.
					    errordialog(Integer.parseInt(response_error));
					}
				} 
				catch (JSONException e) {
					// A malformed answer is only logged; nothing is cached or shown.
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
			
			}
		}
	}
	     	
  	
  	
}
