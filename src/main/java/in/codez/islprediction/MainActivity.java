/*
 * Signs a player in once and hands over to the dashboard. onCreate checks the "session"
 * preferences first, and a stored token skips the layout and goes straight to DashbordActivity.
 * Otherwise a tap on the login button, when the device has a network, shows a progress dialog and
 * runs MyAsyncTask, which posts the user name, platform and app version name to the login URL off
 * the main thread. onPostExecute, back on the main thread, closes the dialog, stores the token and
 * isfb from the JSON answer, and either opens the dashboard or shows an alert for the error code.
 */
package in.codez.islprediction;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import in.codez.islprediction.extra.ConnectionDetector;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
 * The launcher: signs the player in through the server's "login" and opens DashbordActivity. A
 * token already stored in the "session" preferences goes straight on.
 */
public class MainActivity extends Activity {

	/** "yes" when the signed-in player has Facebook rankings; RankFragment reads it. */
	public static String isfb = "no";
	/** Set once a match page has been opened. */
	public static boolean pagevisited = false;
	final String PREFS_NAME = "session";
	String login_url;
	String username;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the token check so the static isfb is current even when sign-in is skipped.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		isfb = settings.getString("isfb", "no");
		// Returning before setContentView means no login layout is built and login_url stays null
		// on this path.
		if (settings.getString("token", null) != null) {
			openDashbord();
			return;
		}
		setContentView(R.layout.activity_main);
		login_url = getString(R.string.server_url) + "login";
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username = ((EditText) findViewById(R.id.username)).getText().toString();
				ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
				if (cd.isConnectingToInternet()) {
					// Kept in a field so onPostExecute can dismiss it. It is shown before the task
					// starts, so it covers the whole request.
					progressDialog = ProgressDialog.show(MainActivity.this, "", "Loading...");
					new MyAsyncTask().execute();
				} else {
					new islAlertDialog().showAlertDialog(MainActivity.this, "Connection Error",
							"Please check your network/internet connection.", false);
				}
			}
		});
	}

	void openDashbord() {
		startActivity(new Intent(this, DashbordActivity.class));
		// finish removes the sign-in screen, so Back from the dashboard does not return to it.
		finish();
	}

	private class MyAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... args) {
			String version = "";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				version = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			List<NameValuePair> parameter = new ArrayList<NameValuePair>(3);
			parameter.add(new BasicNameValuePair("username", username));
			parameter.add(new BasicNameValuePair("phonetype", "android"));
			parameter.add(new BasicNameValuePair("appversion", version));
			DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
			HttpPost httppost = new HttpPost(login_url);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			InputStream inputstream = null;
			// Any failure while sending or reading leaves result null, which onPostExecute reports
			// as a connection error.
			String result = null;
			try {
				httppost.setEntity(new UrlEncodedFormEntity(parameter));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputstream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream, "UTF-8"), 8);
				StringBuilder stringbuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// readLine strips line ends, so each line gets its newline back; the JSON
					// parser ignores it.
					stringbuilder.append(line + "\n");
				}
				result = stringbuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (inputstream != null) inputstream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on success and on failure alike, and releases the client's connections for
				// this one-off request.
				httpclient.getConnectionManager().shutdown();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			islAlertDialog we_dialog = new islAlertDialog();
			if (result == null) {
				we_dialog.showAlertDialog(MainActivity.this, "Connection Error",
						"Please check your network/internet connection.", false);
				return;
			}
			String response_error = "0";
			try {
				// The answer is a JSON array. Each object carries either an "error" code or a
				// "token" with an optional "isfb" that defaults to "no". An object with neither
				// throws and counts as error 2.
				JSONArray data = new JSONArray(result);
				for (int i = 0; i < data.length(); i++) {
					JSONObject c = data.getJSONObject(i);
					if (c.has("error")) {
						response_error = c.getString("error");
					} else {
						isfb = c.optString("isfb", "no");
						getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString("token", c.getString("token"))
								.putString("isfb", isfb).commit();
					}
				}
			} catch (JSONException e) {
				// Text that is not a JSON array, such as an HTML error page, lands here as "2" and
				// gets the sign-in failed alert.
				response_error = "2";
			}
			// Only "0" opens the dashboard. "10" means the server rejects this app version, and
			// every other code gets the generic sign-in failure alert.
			if ("0".equals(response_error)) {
				openDashbord();
			} else if ("10".equals(response_error)) {
				we_dialog.showAlertDialog(MainActivity.this, getString(R.string.alert_title_invalidversion),
						getString(R.string.alert_message_invalidversion), false);
			} else {
				we_dialog.showAlertDialog(MainActivity.this, "Sign In Failed", "Please enter your user name.", false);
			}
		}
	}
}
