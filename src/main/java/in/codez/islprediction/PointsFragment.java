/*
 * Shows the user's point history as a list with a total to two decimals. The rows come from a JSON
 * array cached in the "session" preferences when that cache is fresh; otherwise the session token,
 * phone type and app version are posted to the server's "invoice" endpoint on a background task.
 * onCreateView builds the URL before onActivityCreated chooses between the cache and the network.
 * The task parses the reply, fills the list and total, and saves the raw JSON with a timestamp in
 * seconds as the new cache. A row holding an "error" key turns the reply into an error code for
 * errordialog, which can clear the session and return to MainActivity.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.codez.islprediction.adapter.PointAdapter;
import in.codez.islprediction.extra.ConnectionDetector;
import in.codez.islprediction.model.PointItem;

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

public class PointsFragment  extends ListFragment{

	/**
	 * Rebuilt from scratch on every parse, so rows from an earlier load never stay in the list.
	 */
	private List<PointItem> rowItems;
	final String PREFS_NAME = "session";
	String points_url;
	/**
	 * Raw body of the latest successful reply; onPostExecute parses this field rather than its
	 * argument, and the two hold the same text when the request worked.
	 */
	String return_result;
	/**
	 * Static, so one value is shared by every instance of this page. "0" means no error; any other
	 * value is a numeric code handled by errordialog.
	 */
	public static String response_error = "0";
	/**
	 * Static running sum of the "point" values, set back to 0 before each parse.
	 */
	public static double total_point = 0;
	Typeface face;
	TextView totalpoints;
	private ProgressDialog progressDialog;
	PointAdapter adapter;
	String version = "";

	public PointsFragment(){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Built here so the URL exists before onActivityCreated can start the task.
		points_url = getString(R.string.server_url)+"invoice";
		View rootView = inflater.inflate(R.layout.fragment_points, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated (Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		face = Typeface.createFromAsset(getActivity().getAssets(),"contm.ttf");
		totalpoints = (TextView)  getActivity().findViewById(R.id.totalpoints);
		totalpoints.setTypeface(face);

		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		String point_list = settings.getString("point_list",null);
		String point_listed_time = settings.getString("point_listed_time",null);

		// Use the cached list unless it is missing or older than the reload interval
		if(point_list != null && !((DashbordActivity) getActivity()).isReloadTime(point_listed_time,4))
		{
			try 
			{
				JSONArray data = new JSONArray(point_list);
				rowItems = new ArrayList<PointItem>();
				// Reset before summing so a reload does not add to an old total. For example,
				// points "2.5" and "10" sum to 12.5 and show as "Total Points : 12.50".
				total_point = 0;
				for (int i = 0; i < data.length(); i++) 
				{	
					JSONObject c = data.getJSONObject(i);								
					PointItem items = new PointItem(c.getString("date_time"),
							c.getString("note"),
							c.getString("point"));
					rowItems.add(items);
					total_point = total_point + Double.parseDouble(c.getString("point")); 
				}
				adapter = new PointAdapter(getActivity(), rowItems);
				setListAdapter(adapter);
				TextView totalpoints = (TextView)  getActivity().findViewById(R.id.totalpoints);
				totalpoints.setTypeface(face);
				totalpoints.setText("Total Points : "+String.format("%.2f",total_point));
			} 
			catch (JSONException e) {
				// A broken cache is only logged: the list stays empty and no fetch is made.
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
		}
		else
		{
			// The progress dialog and the task start only when a connection is reported; otherwise
			// a connection alert is shown.
			Boolean isInternetPresent = false;
			ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) 
			{
				progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
				// Runs on the shared thread pool instead of AsyncTask's default serial executor,
				// so other queued tasks do not hold it back.
				new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				islAlertDialog we_dialog = new islAlertDialog();
				we_dialog.showAlertDialog(this.getActivity(),"Connection Error","Please check your network/internet connection.",false);
			}
		}
	}
	
	/**
	 * Only codes 1, 2 and 10 show a dialog; any other code shows nothing.
	 */
	public void errordialog(Integer error)
    {
		islAlertDialog we_dialog = new islAlertDialog();
		switch (error)
		{
		case 1:
			we_dialog.showAlertDialog(this.getActivity(),getString(R.string.alert_title_invalidtoken),getString(R.string.alert_message_invalidtoken),false);
			SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Removes every key, including the token and the cached points, and commits at once,
			// before moving to MainActivity.
			settings.edit().clear().commit();
			Intent intent = new Intent(this.getActivity(), MainActivity.class);
			startActivity(intent);
		    break;					
		case 2:
		    we_dialog.showAlertDialog(this.getActivity(),getString(R.string.alert_title_execution_failed),getString(R.string.alert_message_execution_failed),false);
		    break;
		case 10:
		    we_dialog.showAlertDialog(this.getActivity(),getString(R.string.alert_title_invalidversion),getString(R.string.alert_message_invalidversion),false);
		    break;
		}			
    }

	private class MyAsyncTask extends AsyncTask<String, String, String> 
	{
		// Taken when the task is made, as the page may lose its activity while the request runs.
		final DashbordActivity activity = (DashbordActivity) getActivity();
		@Override
		protected String doInBackground(String... params) {

			PackageInfo pInfo = null;
			try 
			{
				pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			} 
			catch (PackageManager.NameNotFoundException e1) 
			{
				e1.printStackTrace();
			}
			
	        // The version name is sent so the server can answer with code 10.
	        version = pInfo.versionName; 
			
			String token = activity.token;
			// Sent as form fields: token, phonetype fixed to "android", and appversion.
			List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);
	        parameter.add(new BasicNameValuePair("token", token));
	        parameter.add(new BasicNameValuePair("phonetype", "android"));
	        parameter.add(new BasicNameValuePair("appversion", version));
	        
			DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
			HttpPost httppost = new HttpPost(points_url);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if(parameter.size() > 0){
				try {
					HttpEntity entity = new UrlEncodedFormEntity(parameter);
					httppost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			InputStream inputstream = null;
			String result = null;
			StringBuilder stringbuilder = new StringBuilder();
			try 
			{
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();	
				inputstream = entity.getContent();

				// Reads UTF-8 text line by line, adding "\n" after each line, so the result always
				// ends with a newline.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream,"UTF-8"),8);

				String line = null;
				while ((line = reader.readLine()) != null)
				{							
					stringbuilder.append(line+"\n");
				}
				result = stringbuilder.toString();
				return_result = result;
			} 
			catch (Exception e)
			{
				// Any failure while sending or reading leaves result null, which onPostExecute
				// reports as a connection error.
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if(inputstream != null)inputstream.close();
				}
				catch(Exception e)
				{ 
					e.printStackTrace();
				}
				// A new client is made on each run, and its connections are released here whether
				// or not the request worked.
				httpclient.getConnectionManager().shutdown();
			}	
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A page left or rebuilt while loading has no activity; its answer is dropped.
			if (getActivity() == null)
				return;
			// Dismissed before any alert so the alert is not left behind the spinner.
			progressDialog.dismiss();
			if (result == null)
			{
				islAlertDialog ic_dialog = new islAlertDialog();
				ic_dialog.showAlertDialog(getActivity(),"Connection Error","Please check your network/internet connection.",false);
			} 
			else 
			{
				try 
				{
					// Each answer is judged on its own, not by an earlier answer's error.
					response_error = "0";
					JSONArray data = new JSONArray(return_result);
					rowItems = new ArrayList<PointItem>();
					total_point = 0;
					for (int i = 0; i < data.length(); i++) 
					{	
						JSONObject c = data.getJSONObject(i);
						// When there are several error rows, the last one sets the code; rows
						// without errors are still parsed. For example, [{"error":"1"}] leaves
						// response_error as "1", which calls errordialog(1).
						if (c.has("error")) 
						{
							response_error = c.getString("error");
						} 
						else 
						{
							PointItem items = new PointItem(c.getString("date_time"),
									c.getString("note"),
									c.getString("point"));
							rowItems.add(items);
							total_point = total_point + Double.parseDouble(c.getString("point"));
						}
					}
					// Only a reply with no errors is shown and cached, so an error never replaces
					// the last good cache.
					if("0".equals(response_error))
					{
						totalpoints.setText("Total Points : "+String.format("%.2f",total_point));
						adapter = new PointAdapter(getActivity(), rowItems);
						setListAdapter(adapter);
						
						SharedPreferences settings 	= getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("point_list",return_result);
						// Saved in seconds; onActivityCreated reads it back as point_listed_time
						// on the next visit to decide whether the cache is still fresh.
						editor.putString("point_listed_time",Long.valueOf(System.currentTimeMillis() / 1000).toString());
						editor.commit();
					}
					else
					{
						errordialog(Integer.parseInt(response_error));
					}
				} 
				catch (JSONException e) 
				{
					// On a parse failure the dialog is already gone and the list is left as it
					// was.
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}
			}
		}
	}

}
