/*
 * Shows a list of match entries (time, home team, away team, final result, status) from the
 * server's match_status address, keeping a copy in the "session" preferences. On start, the list
 * is either rebuilt from the cached JSON text or, when a connection is found, fetched by
 * MyAsyncTask behind a progress dialog. The task posts token, phone type and app version and
 * returns the whole response as text. onPostExecute turns each array entry into a row, or reads
 * its "error" code. A clean answer is shown and stored with its time as the new cache; an error
 * code goes to errordialog.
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

import in.codez.islprediction.adapter.AboutAdapter;
import in.codez.islprediction.extra.ConnectionDetector;
import in.codez.islprediction.model.AboutItem;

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

public class AboutFragment extends ListFragment {
	String about_url;
	private List<AboutItem> rowItems;
	AboutAdapter adapter;
	private ProgressDialog progressDialog;
	Typeface face;
	String return_result;
	final String PREFS_NAME = "session";
	String version = "";
	/**
	 * Static, so every instance of this page shares one value; onPostExecute resets it before
	 * reading each answer.
	 */
	public static String response_error = "0";

	public AboutFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set here because onCreateView runs before onActivityCreated, so the address is ready
		// before the task can start.
		about_url = getString(R.string.server_url) + "match_status";
		View rootView = inflater.inflate(R.layout.fragment_about, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		face = Typeface.createFromAsset(getActivity().getAssets(), "contm.ttf");
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Both keys are written together by onPostExecute: the raw array text and the fetch time
		// in whole seconds, as a string.
		String about_list = settings.getString("about_list", null);
		String about_listed_time = settings.getString("about_listed_time", null);
		// The cache is reused only when it exists and isReloadTime reports false for its stored
		// timestamp with the argument 4. Otherwise the list is fetched again.
		if (about_list != null
				&& ((DashbordActivity) getActivity())
						.isReloadTime(about_listed_time, 4) == false) {

			JSONArray data;
			try {
				// If the cached text does not parse, no adapter is set and no fetch is started, so
				// the list stays empty.
				data = new JSONArray(about_list);

				rowItems = new ArrayList<AboutItem>();
				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);
					AboutItem items = new AboutItem(c.getString("match_time"),
							c.getString("teamhome_name"), c
									.getString("teamaway_name"),
							c.getString("final_result"), c.getString("status"));
					rowItems.add(items);
				}
				adapter = new AboutAdapter(getActivity(), rowItems);
				setListAdapter(adapter);
			} catch (JSONException e) {

			}

		} else {
			Boolean isInternetPresent = false;
			ConnectionDetector cd = new ConnectionDetector(getActivity()
					.getApplicationContext());
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						"Loading...");
				// Runs on the shared thread pool, so it does not wait behind other AsyncTasks on
				// the default serial executor.
				new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {

				islAlertDialog we_dialog = new islAlertDialog();
				we_dialog
						.showAlertDialog(
								getActivity(),
								"Connection Error",
								"Please check your network/internet connection.",
								false);

			}
		}
	}

	/**
	 * Only codes 1, 2 and 10 have an alert. Any other code shows nothing. 1 also clears the session
	 * and returns to MainActivity, as the other pages do.
	 */
	public void errordialog(Integer error) {
		islAlertDialog we_dialog = new islAlertDialog();
		switch (error) {

		case 1:
			we_dialog
					.showAlertDialog(getActivity(),
							getString(R.string.alert_title_invalidtoken),
							getString(R.string.alert_message_invalidtoken),
							false);
			// Removes every key in the session preferences, the cached lists included, before
			// returning to MainActivity.
			getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
			startActivity(new Intent(getActivity(), MainActivity.class));
			break;

		case 2:
			we_dialog
					.showAlertDialog(getActivity(),
							getString(R.string.alert_title_execution_failed),
							getString(R.string.alert_message_execution_failed),
							false);
			break;

		case 10:
			we_dialog
					.showAlertDialog(
							getActivity(),
							getString(R.string.alert_title_invalidversion),
							getString(R.string.alert_message_invalidversion),
							false);
			break;

		}
	}

	private class MyAsyncTask extends AsyncTask<String, String, String> {
		// Taken when the task is made, as the page may lose its activity while the request runs.
		final DashbordActivity activity = (DashbordActivity) getActivity();

		@Override
		protected String doInBackground(String... arg0) {
			PackageInfo pInfo = null;
			try {
				pInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			version = pInfo.versionName;
			String token = activity.token;
			// Only an initial capacity; the list grows to hold the three fields added below.
			List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);

			parameter.add(new BasicNameValuePair("token", token));
			parameter.add(new BasicNameValuePair("phonetype", "android"));
			parameter.add(new BasicNameValuePair("appversion", version));

			DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());

			HttpPost httppost = new HttpPost(about_url);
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
			try {
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputstream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputstream, "UTF-8"), 8);
				StringBuilder stringbuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Each line gets a newline back, so the text ends in one; the JSON parser
					// skips that trailing whitespace.
					stringbuilder.append(line + "\n");
				}
				result = stringbuilder.toString();
				
				// Kept in a field because onPostExecute parses this copy; it is set only when the
				// whole body was read.
				return_result = result;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputstream != null) {
						inputstream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				httpclient.getConnectionManager().shutdown();
			}
			// Null when the request or the read failed, which onPostExecute reports as a
			// connection error.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A page left or rebuilt while loading has no activity; its answer is dropped.
			if (getActivity() == null)
				return;
			progressDialog.dismiss();

			if (result == null) {
				islAlertDialog ic_dialog = new islAlertDialog();
				ic_dialog
				.showAlertDialog(
						getActivity(),
						"Connection Error",
						"Please check your network/internet connection.",
						false);
			} else {
				JSONArray data;
				try {
					// Each answer is judged on its own, not by an earlier answer's error.
					response_error = "0";
					data = new JSONArray(return_result);

					rowItems = new ArrayList<AboutItem>();
					for (int i = 0; i < data.length(); i++) {

						JSONObject c = data.getJSONObject(i);

						// Example: an answer of [{"error":"1"}] adds no rows and sets the code to
						// "1", which leads to errordialog(1). With several error entries, the last
						// one read wins.
						if (c.has("error")) {
							response_error = c.getString("error");

						} else {
							AboutItem items = new AboutItem(c
									.getString("match_time"), c
									.getString("teamhome_name"), c
									.getString("teamaway_name"), c
									.getString("final_result"), c
									.getString("status"));
							rowItems.add(items);
							
						}
					}

					// The cache is written only for an answer with no error, so an error answer
					// never replaces an older good list.
					if ("0".equals(response_error)) {
						adapter = new AboutAdapter(getActivity(), rowItems);
						setListAdapter(adapter);
						SharedPreferences settings = getActivity().getSharedPreferences(
								PREFS_NAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("about_list", return_result);
						// Stored in seconds: 1234567890123 ms becomes "1234567890".
						editor.putString("about_listed_time", Long.valueOf(
								System.currentTimeMillis() / 1000).toString());
						editor.commit();
					} else {
						
						// Codes other than 1, 2 and 10 show nothing, and the list gets no adapter.
						errordialog(Integer
								.parseInt(response_error));
					}

				} catch (JSONException e) {
					// The progress dialog is already closed here, so a bad answer leaves an empty
					// list and only a log line.
					Log.e("JSON Parser", "Error parsing data " + e.toString());
				}

			}

		}
	}
}
