/*
 * Lists the user's past predictions, from the cached JSON in the "session" prefs or from the
 * server. onCreateView builds the request URL. onActivityCreated either parses the cache or starts
 * MyAsyncTask, which posts the token, phone type and app version, then parses, shows and caches
 * the answer in onPostExecute. Both paths build the same row from each JSON object. When
 * "frompushnotice" is set, both paths also open HistoryDetailFragment at the index of the element
 * whose "matchid" equals "goitemid". Taps go through onItemClick, which uses the "iteam_click"
 * pref as a one-shot guard, and server error codes end in errordialog.
 */
package in.codez.islprediction;

import android.app.Fragment;
import android.app.FragmentManager;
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

import in.codez.islprediction.adapter.HistoryAdapter;
import in.codez.islprediction.extra.ConnectionDetector;
import in.codez.islprediction.model.HistoryItem;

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

/**
 * Shows the user's past predictions. The server's JSON array is cached in the "session" prefs as
 * "history_list", with its fetch time in "history_listed_time", and it is refetched only when the
 * cache is missing or isReloadTime(...,3) reports it stale.
 */
public class HistoryFragment extends ListFragment implements AdapterView.OnItemClickListener{
	
	/**
	 * One row per JSON element, rebuilt from scratch on every load.
	 */
	List<HistoryItem> rowItems;
    private ProgressDialog progressDialog;
    HistoryAdapter adapter;
    /**
     * Raw response body, written on the background thread and parsed in onPostExecute; on success
     * it holds the same string as the task's result.
     */
    String return_result;
    String history_url;
    /**
     * Static, so it is shared by every instance; "0" means no error, and other values are passed
     * to errordialog as numbers.
     */
    public static String response_error="0";
    String version="";
    final String PREFS_NAME = "session";
 
    public HistoryFragment(){}
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	 // Built here because getString needs the fragment attached; MyAsyncTask posts to this
    	 // URL.
    	 history_url=getString(R.string.server_url)+"predictionhistory";
          
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        return rootView;
    }
    
   

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        
        SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String history_listed_time = settings.getString("history_listed_time", null);
		String match_list = settings.getString("history_list", null);
		
		// Only whether "frompushnotice" is non-null is tested; "goitemid" is compared with each
		// element's "matchid".
		String isfrompush=settings.getString("frompushnotice", null);
    	String viewmatchid=settings.getString("goitemid", null);
    	// Stays 0 when no element matches, so a push notice then opens the first row.
    	int h_select_position=0;
    	
    	// Without this, a guard left over from an earlier visit would block every tap in
    	// onItemClick.
    	settings.edit().remove("iteam_click").commit();
		
		// Reload from the server when there is no cached list or the cache is outdated
		if(match_list==null || ((DashbordActivity) getActivity()).isReloadTime(history_listed_time,3)){
				
	            Boolean isInternetPresent = false;
	            ConnectionDetector cd = new ConnectionDetector(this.getActivity().getApplicationContext());
	            // Check for internet connection
	            isInternetPresent = cd.isConnectingToInternet();
	            if (isInternetPresent) {
	               // Kept in a field so onPostExecute can dismiss it.
	               progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
	               new MyAsyncTask().execute();
	            }else {
	                // A stale cache is not shown here either, so the list gets no adapter.
	                islAlertDialog we_dialog = new islAlertDialog();
					we_dialog.showAlertDialog(getActivity(),"No Internet Connection","You don't have internet connection.",false);
	            }
		  }else{
			try {
			// The cache holds only answers with no "error" element, so every element is taken as a
			// row.
			JSONArray data = new JSONArray(match_list);
				rowItems = new ArrayList<HistoryItem>();
	      	    for(int i=0; i<data.length(); i++){
	      	 			JSONObject c = data.getJSONObject(i);
	      	 			// For example, hometeam "A", awayteam "B", finalhomescore "2" and
	      	 			// finalawayscore "1" give "A vs B" and "2-1". A missing key makes
	      	 			// getString throw, which ends the loop before any adapter is set.
	      	 			HistoryItem items = new HistoryItem(c.getString("hometeam")+" vs "+c.getString("awayteam"), c.getString("starttime"), c.getString("finalhomescore")+"-"+c.getString("finalawayscore"), c.getString("userhomescore")+"-"+c.getString("userawayscore"), c.getString("earnpoints"));
	      	 			rowItems.add(items);
	      	 			// If several elements match, the last one's index is kept.
	      	 			if(isfrompush!=null && c.getString("matchid").equals(viewmatchid))h_select_position=i;
	      	 	}
		
				adapter = new HistoryAdapter(this.getActivity(), rowItems);
				setListAdapter(this.adapter);
				if(isfrompush!=null){
		    		
		    		// The notice is consumed before the detail opens, so a later visit does not
		    		// open it again.
		    		settings.edit().remove("frompushnotice").commit();
		    		settings.edit().remove("goitemid").commit();
		    		
		    		
		    		Fragment fragment = new HistoryDetailFragment();
					Bundle bundle = new Bundle(2);
		    		// The detail gets only the row index under "click_position".
		    		bundle.putInt("click_position", h_select_position);
		    		fragment.setArguments(bundle);

					FragmentManager fragmentManager = getFragmentManager();
					// The detail is added over the list with add rather than replace, and goes on
					// the back stack so Back returns to the list.
					fragmentManager.beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right)
					.add(R.id.content_frame, fragment, "PredictFragment").addToBackStack(null)
					.commit();
				}
				
				
			} catch (JSONException e) {
	        	Log.e("JSON Parser", "Error parsing data "+e.toString());
	        }
		}
		// Set after either branch, so the fragment handles taps on whatever rows appear.
		getListView().setOnItemClickListener(this);   
    }
	
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	
    	// The guard is kept in prefs rather than a field, so any code that clears the key also
    	// re-enables taps.
    	SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	String iteam_click = settings.getString("iteam_click", null);
    	// Only the first tap opens a detail. Later taps are ignored until onActivityCreated or the
    	// closing of the detail clears "iteam_click".
    	if(iteam_click==null){
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString("iteam_click", "1");
		editor.commit();
    	
		Fragment fragment = new HistoryDetailFragment();
		Bundle bundle = new Bundle(2);
		// The index of the tapped row in rowItems, which matches the order of the JSON array.
		bundle.putInt("click_position", position);
		fragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right)
		.add(R.id.content_frame, fragment,"PredictFragment").addToBackStack(null)
		.commit();
		
    	}
	
	}
    
    /**
     * Runs the POST off the main thread; doInBackground returns the response body, or null on any
     * failure.
     */
    private class MyAsyncTask extends AsyncTask<String, String, String> {
        // Taken when the task is made, as the page may lose its activity while the request runs.
        final DashbordActivity activity = (DashbordActivity) getActivity();
    	
        @Override
        protected String doInBackground(String... params) {
    		PackageInfo pInfo = null;
			try {
				// The app's own versionName is sent as "appversion".
				pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			version = pInfo.versionName;
        	 String token=activity.token;
        	 List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);
             parameter.add(new BasicNameValuePair("token",token));
             parameter.add(new BasicNameValuePair("phonetype","android"));
             parameter.add(new BasicNameValuePair("appversion",version));
        	
           // A new client is made for each request and shut down in the finally block.
           DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
    		HttpPost httppost = new HttpPost(history_url);
    		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
    		if (parameter.size() > 0) {
    			UrlEncodedFormEntity entity;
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
    			// Any network or read exception leaves result null, which onPostExecute reports as
    			// a connection error.
    			HttpResponse response = httpclient.execute(httppost);
    			HttpEntity entity = response.getEntity();
    			inputstream = entity.getContent();
    			// json is UTF-8 by default
    			BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"), 8);
    			String line = null;
    			while ((line = reader.readLine()) != null) {
    				// The appended newlines are whitespace that the JSON parser ignores.
    				stringbuilder.append(line + "\n");
    			}
    			result = stringbuilder.toString();
    			return_result=result;
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				if (inputstream != null) inputstream.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			// Runs whether the request succeeded or failed, so the client's connections are
    			// released.
    			httpclient.getConnectionManager().shutdown();
    		}
        	 
        	return result;
        }
 
        @Override
        protected void onPostExecute(String result) {
            // A page left or rebuilt while loading has no activity; its answer is dropped.
            if (getActivity() == null)
                return;
            // closing progress dialog
            progressDialog.dismiss();
            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // The push keys are read again here, after the request, rather than reused from
            // onActivityCreated.
            String isfrompush=settings.getString("frompushnotice", null);
        	String viewmatchid=settings.getString("goitemid", null);
        	
        	int h_select_position=0;
        	
            if (result == null) {
				islAlertDialog ic_dialog = new islAlertDialog();
				ic_dialog.showAlertDialog(getActivity(),"Connection Error","Please check your network/internet connection.",false);
			} else {
				try {
		            // An element holding "error" sets the code. Every other element becomes a row.
		            // Each answer is judged on its own, not by an earlier answer's error.
		            response_error = "0";
		            // On this branch result is non-null, so return_result holds this same
		            // response.
		            JSONArray data = new JSONArray(return_result);
				    
		            rowItems = new ArrayList<HistoryItem>();
				    
		            for(int i=0; i<data.length(); i++){
				         JSONObject c = data.getJSONObject(i);
				         // For example, [{"error":"1"}] sets response_error to "1", adds no rows
				         // and leads to errordialog(1).
				         if(c.has("error")) {
				             response_error=c.getString("error");
			             }else{
				             HistoryItem items = new HistoryItem(c.getString("hometeam")+" vs "+c.getString("awayteam"), c.getString("starttime"), c.getString("finalhomescore")+"-"+c.getString("finalawayscore"), c.getString("userhomescore")+"-"+c.getString("userawayscore"), c.getString("earnpoints"));
				             rowItems.add(items);
				             // i is the element's index in the whole array.
				             if(isfrompush!=null && c.getString("matchid").equals(viewmatchid))h_select_position=i;
			             }
				    }
					// Only an answer with no error is shown and cached, so the cache path never
					// meets error elements.
					if("0".equals(response_error)) {
					    adapter = new HistoryAdapter(getActivity(), rowItems);
						setListAdapter(adapter);
						
						SharedPreferences.Editor editor = settings.edit();
						// Seconds since the epoch, stored as a string; it comes back as
						// history_listed_time for isReloadTime.
						Long tsLong = System.currentTimeMillis()/1000;
						
						editor.putString("history_list",return_result);
						editor.putString("history_listed_time",tsLong.toString());
						editor.commit();
						
						if(isfrompush!=null){
				    		
				    		settings.edit().remove("frompushnotice").commit();
				    		settings.edit().remove("goitemid").commit();
				    		
				    		
				    		Fragment fragment = new HistoryDetailFragment();
							Bundle bundle = new Bundle(2);
				    		bundle.putInt("click_position", h_select_position);
				    		fragment.setArguments(bundle);
		
							FragmentManager fragmentManager = getFragmentManager();
							fragmentManager.beginTransaction().setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left, R.animator.enter_from_left, R.animator.exit_to_right)
							.add(R.id.content_frame, fragment, "PredictFragment").addToBackStack(null)
							.commit();
						}
						
						
						
			        }else {
			          // The code must be a numeric string; Integer.parseInt throws
			          // NumberFormatException otherwise, and the catch below takes only
			          // JSONException.
			          errordialog(Integer.parseInt(response_error));
			        }
		        } catch (JSONException e) {
		        	Log.e("JSON Parser", "Error parsing data "+e.toString());
		        }
		     }
            
        }
        
    }
    
    /**
     * Maps server codes to alerts: 1 is an invalid token, 2 a failed execution and 10 an invalid
     * version. Any other code shows nothing.
     */
    public void errordialog(Integer error){
		islAlertDialog we_dialog = new islAlertDialog();
		switch (error) {
		case 1:
			we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_invalidtoken), getString(R.string.alert_message_invalidtoken), false);
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Clears every key in the "session" prefs, the cached list included, and then opens
			// MainActivity.
			settings.edit().clear().commit();
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			break;
		
		case 2:
			we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_execution_failed), getString(R.string.alert_message_execution_failed), false);
			break;
			
		case 10:
			we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_invalidversion), getString(R.string.alert_message_invalidversion), false);
			break;
			
		default:
			break;
		}
	}

}
