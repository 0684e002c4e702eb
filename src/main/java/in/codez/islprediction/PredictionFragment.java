/*
 * Shows one match saved as JSON under "match_predict" in the "session" preferences, lets the user
 * set a home and away score, and posts that prediction to the server. onActivityCreated fills the
 * activity's views and draws up to five history icons per team. Once prediction is open it records
 * the match in "match_visited", and it enables the buttons only inside a window counted in minutes
 * from "match_listed_time". The submit button runs MyAsyncPredictTask, which sets response_error
 * and messageSuccess off the main thread. onPostExecute then shows a dialog and, on success,
 * rewrites the match in "match_list" and calls updatematchView on the activity.
 */
package in.codez.islprediction;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.codez.islprediction.extra.ConnectionDetector;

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

public class PredictionFragment extends Fragment {

	static String token = "";
	public PredictionFragment()
	{
	}
	/**
	 * Name of the preferences file that every read and write in this class uses, including the key
	 * cleared in onDestroyView.
	 */
	final String PREFS_NAME = "session";
	String teamhome_name ;
	String predict_url;
	/**
	 * The hosting activity, cast in onActivityCreated, so the activity must implement myListener
	 * or the cast throws ClassCastException.
	 */
	myListener dataPasser;
	String teamaway_name;
	String teamaway_colour;
	String teamhome_colour;
	String matchdetailView;
	/**
	 * Shown when a submit starts and dismissed in onPostExecute, so it must outlive the click
	 * handler.
	 */
	private ProgressDialog progressDialog;
    Long tsLong;
	String matchid = "";
	String match_time = "";
	String userpredictionhome;
	String userpredictionaway;
	/**
	 * The scores actually sent, set from storage, kept in step by the plus and minus listener and
	 * read again from the score views before each submit.
	 */
	String user_teamaway_prediction;
	String user_teamhome_prediction;
	String predictionstart;
	String predictionend;
	/**
	 * Minute counts parsed with Long.parseLong and compared with minutes elapsed since listing; a
	 * start value of 0 means prediction is already open.
	 */
	String prediction_start_in;
	String prediction_end_in;
	/**
	 * Written by the background task and read by onPostExecute; response_error "0" means no error
	 * was reported.
	 */
	String messageSuccess = "";
	String response_error = "0";
	String predictionstatus;
	/**
	 * The font the click listeners use; onActivityCreated loads its own local copy under the same
	 * name.
	 */
	Typeface face;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Server endpoint for submissions, made by appending "prediction" to the server_url
        // resource.
        predict_url = getString(R.string.server_url)+"prediction";
        View rootView = inflater.inflate(R.layout.fragment_prediction, container, false);
        TextView txt = (TextView)rootView.findViewById(R.id.hometeamview);
        face=Typeface.createFromAsset(getActivity().getAssets(),"contm.ttf");
        txt.setTypeface(face);
		return rootView;
    }

	/** Closing this page over the list lets the list's rows take taps again. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove("iteam_click").commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); // Always call the superclass first
		SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The button step below parses match_listed_time and the prediction fields whether or not
		// match_predict is present, so both keys are expected to be stored before this page opens.
		String mach_det = settings.getString("match_predict",null);
		String match_listed_date = settings.getString("match_listed_time",null);
		dataPasser = (myListener) getActivity();
		// Sets MainActivity's static pagevisited flag each time this page is built.
		MainActivity.pagevisited = true;
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(),"contm.ttf");
		if(mach_det != null)
		{
			try {
				// Every key read below must exist: getString throws JSONException on a missing
				// key. That skips the rest of this block, including the visited record and
				// updatematchView, and is only logged.
				JSONObject jsonObject = new JSONObject(mach_det);
				teamhome_name = jsonObject.getString("teamhome_name");
				teamaway_name = jsonObject.getString("teamaway_name");
				matchdetailView = jsonObject.getString("venue");
				// The stored colour has no '#', so "FF0000" becomes "#FF0000".
				teamaway_colour = "#"+jsonObject.getString("teamaway_colour");
				teamhome_colour = "#"+jsonObject.getString("teamhome_colour");
				// Both score pairs start from the same stored keys; the userprediction pair only
				// fills the views, while the user_team pair is what gets sent.
				user_teamhome_prediction = jsonObject.getString("userpredictionhome");
				user_teamaway_prediction = jsonObject.getString("userpredictionaway");
				match_time = jsonObject.getString("match_time");
				userpredictionhome = jsonObject.getString("userpredictionhome");
				userpredictionaway = jsonObject.getString("userpredictionaway");
				predictionend = jsonObject.getString("predictiontimeend");
				predictionstart = jsonObject.getString("predictiontimestart");
				prediction_end_in = jsonObject.getString("prediction_end_in");
				prediction_start_in = jsonObject.getString("prediction_start_in");
				predictionstatus = jsonObject.getString("predictionstatus");
				this.matchid = jsonObject.getString("matchId");
				TextView date = (TextView) getActivity().findViewById(R.id.textView1);
				date.setTypeface(face);
				date.setText("Date");
				TextView stadium = (TextView) getActivity().findViewById(R.id.CountrySelectView);
				stadium.setTypeface(face);
				stadium.setText("Stadium");
				TextView hometeamview = (TextView) getActivity().findViewById(R.id.hometeamview);
				hometeamview.setTypeface(face);
				hometeamview.setText(teamhome_name);
				TextView awayteamview = (TextView) getActivity().findViewById(R.id.awayteamview);
				awayteamview.setTypeface(face);
				awayteamview.setText(teamaway_name);
				TextView teamhomerecordview = (TextView) getActivity().findViewById(R.id.teamhomerecordview);
				teamhomerecordview.setTypeface(face);
				teamhomerecordview.setText(teamhome_name);
				TextView teamawayrecordview = (TextView) getActivity().findViewById(R.id.teamawayrecordview);
				teamawayrecordview.setTypeface(face);
				teamawayrecordview.setText(teamaway_name);
				TextView matchdateview = (TextView) getActivity().findViewById(R.id.matchdateview);
				matchdateview.setTypeface(face);
				matchdateview.setText(match_time);
				TextView stadiumview = (TextView) getActivity().findViewById(R.id.stadiumview);
				stadiumview.setTypeface(face);
				stadiumview.setText(matchdetailView);
				TextView homepredictiontext = (TextView) getActivity().findViewById(R.id.homepredictiontext);
				homepredictiontext.setTypeface(face);
				homepredictiontext.setText(userpredictionhome);
				TextView awaypredictiontext = (TextView) getActivity().findViewById(R.id.awaypredictiontext);
				awaypredictiontext.setTypeface(face);
				awaypredictiontext.setText(userpredictionaway);
				TextView endtext = (TextView) getActivity().findViewById(R.id.endtext);
				endtext.setTypeface(face);
				// A nonzero start_in means prediction has not opened yet, so the start time is
				// shown; for example, 30 shows the start and 0 shows the end.
				if(Long.parseLong(prediction_start_in) != 0)
					endtext.setText("Prediction Starts on : "+predictionstart);
				else
					endtext.setText("Prediction Ends on : "+predictionend);
				// Each letter fills one slot: 'W', 'L' and 'D' pick an icon, and any other letter
				// leaves that slot's image as it was. After the loop i holds the number of slots
				// reached, so for "WDL" slots 0 to 2 get icons and the loop below blanks 3 and 4.
				String homehistory = jsonObject.getString("home_history");
				int i;
				for(i=0;i<homehistory.length();i++)
				{
					// Leaving at 5 keeps i at 5, so the blanking loop does nothing and a sixth
					// letter, as in "WWDLLW", is ignored.
					if(i == 5)
						break;
					ImageView img = gethomeimage(i);
					char s = homehistory.charAt(i);
					switch(s)
					{
						case 'D':
							img.setImageResource(R.mipmap.draw);
							break;

						case 'L':
							img.setImageResource(R.mipmap.lose);
							break;

						case 'W':
							img.setImageResource(R.mipmap.win);
							break;
					}
				}
				for(int j=i;j<5;j++)
				{
						ImageView img = gethomeimage(j);
						img.setImageResource(R.mipmap.no_transparent_pattern);
				}
				// The away row follows the same rules and reuses i as the count of filled slots.
				String awayhistory = jsonObject.getString("away_history");
				for(i=0;i<awayhistory.length();i++)
				{
					if(i == 5)
						break;
					ImageView img = getawayimage(i);
					char s = awayhistory.charAt(i);
					switch(s)
					{
						case 'D':
							img.setImageResource(R.mipmap.draw);
							break;

						case 'L':
							img.setImageResource(R.mipmap.lose);
							break;

						case 'W':
							img.setImageResource(R.mipmap.win);
							break;
					}
				}
				for(int j=i;j<5;j++)
				{
					ImageView img = getawayimage(j);
					img.setImageResource(R.mipmap.no_transparent_pattern);
				}

				// The visit is recorded only once prediction is open, meaning start_in is 0.
				if(Long.parseLong(prediction_start_in) == 0)
				{
					// match_visited is a JSON array of objects holding "uservisitstatus": matchId.
					// The match is appended only when no entry has its id, so each match appears
					// once; a missing or empty value starts a new one-entry array.
					String match_visited = settings.getString("match_visited",null);
					if(match_visited != null && !( match_visited.isEmpty()))
					{
						JSONArray match_visited_data = new JSONArray(match_visited);
						int flag = 0;
						for(int visited_count = 0;visited_count < match_visited_data.length();visited_count++) {
							JSONObject c = match_visited_data.getJSONObject(visited_count);
							if (c.getString("uservisitstatus").equals(matchid))
								flag = 1;
						}
						if(flag == 0)
						{
							JSONObject putdata = new JSONObject();
							putdata.put("uservisitstatus",matchid);
							match_visited_data.put(putdata);
							settings.edit().remove("match_visited").commit();
							settings.edit().putString("match_visited",match_visited_data.toString()).commit();
						}
					}
					else
					{
						JSONArray match_visited_data = new JSONArray();
						JSONObject putdata = new JSONObject();
						putdata.put("uservisitstatus",matchid);
						match_visited_data.put(putdata);
						settings.edit().putString("match_visited",match_visited_data.toString()).commit();
					}
				}
				// Reached only when every key above parsed, so the activity is told to refresh
				// only after a full display.
				dataPasser.updatematchView();
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data "+ e.toString());
			}
		}

		Button predict_button = (Button)getActivity().findViewById(R.id.predict);
		predict_button.setTypeface(face);
		// match_listed_time is in seconds, as it is subtracted from the current time in seconds.
		// Integer division truncates, so listed at 1000 and now 4630 gives 3630 / 60 = 60 minutes.
		Long elapsed_minutes = ((System.currentTimeMillis()/1000)-(Long.parseLong(match_listed_date)))/60;

		// Open while elapsed is at most end_in and start_in is 0 or already reached. With start_in
		// 30 and end_in 120, elapsed 60 enables the buttons, while 10 or 121 hides submit. The
		// check runs only when the page is built.
		if((elapsed_minutes <= (Long.parseLong(prediction_end_in))) && ((Long.parseLong(prediction_start_in) == 0) || (Long.parseLong(prediction_start_in) <= (elapsed_minutes))))
		{
			//user can predict
			predict_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ConnectionDetector is asked for connectivity first; without it no task
					// starts and a dialog is shown instead.
					Boolean isInternetPresent = false;
					ConnectionDetector cd = new ConnectionDetector(getActivity().getApplicationContext());
					isInternetPresent = cd.isConnectingToInternet();
					if(isInternetPresent)
					{
						TextView homepredictscore = (TextView) getActivity().findViewById(R.id.homepredictiontext);
						homepredictscore.setTypeface(face);
						// The scores are read from the views at click time, so what is sent is
						// exactly what the user sees.
						user_teamhome_prediction = homepredictscore.getText().toString();
						TextView awaypredictscore = (TextView) getActivity().findViewById(R.id.awaypredictiontext);
						awaypredictscore.setTypeface(face);
						user_teamaway_prediction = awaypredictscore.getText().toString();
						progressDialog = ProgressDialog.show(getActivity(), "", "Loading...");
						// Each click builds a new task, as an AsyncTask instance can be executed
						// only once.
						new MyAsyncPredictTask().execute();
					}
					else
					{
						islAlertDialog we_dialog = new islAlertDialog();
						we_dialog.showAlertDialog(getActivity(),"No Internet Connection","You don't have internet connection.",false);
					}
				}
			});

			// All four score buttons share one listener that tells them apart by view id. The away
			// pair is found under the homegoal and awaygoal ids, matching the cases there.
			Button homegoalminus = (Button)getActivity().findViewById(R.id.homegoalminus);
			homegoalminus.setOnClickListener(onpredictchangeClickListener);
			Button homegoalplus = (Button)getActivity().findViewById(R.id.homegoalplus);
			homegoalplus.setOnClickListener(onpredictchangeClickListener);
			Button awaygoalminus = (Button)getActivity().findViewById(R.id.homegoal);
			awaygoalminus.setOnClickListener(onpredictchangeClickListener);
			Button awaygoalplus = (Button)getActivity().findViewById(R.id.awaygoal);
			awaygoalplus.setOnClickListener(onpredictchangeClickListener);
		}
		else
			predict_button.setVisibility(View.GONE);
	}

	/**
	 * Each click parses both score views, so they must hold whole numbers. It changes one score
	 * and clamps it to 0 to 15: pressing plus at 15 keeps 15, and minus at 0 keeps 0.
	 */
	private View.OnClickListener onpredictchangeClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v) {
			TextView homepredictscore = (TextView) getActivity().findViewById(R.id.homepredictiontext);
			homepredictscore.setTypeface(face);
			int home_predict_score = Integer.parseInt(homepredictscore.getText().toString());
			TextView awaypredictscore = (TextView) getActivity().findViewById(R.id.awaypredictiontext);
			awaypredictscore.setTypeface(face);
			int away_predict_score = Integer.parseInt(awaypredictscore.getText().toString());
			switch (v.getId()) {

				// R.id.homegoal is the away team's minus button
				case R.id.homegoal:
					if(away_predict_score != 0)
						away_predict_score--;
					break;
				case R.id.awaygoal:
					if(away_predict_score != 15)
						away_predict_score++;
					break;

				case R.id.homegoalminus:
					if(home_predict_score != 0)
						home_predict_score--;
					break;
				case R.id.homegoalplus:
					if(home_predict_score != 15)
						home_predict_score++;
					break;
			}
			// Both fields and both views are rewritten on every click, so they stay equal even
			// when only one score changed.
			user_teamhome_prediction = Integer.toString(home_predict_score);
			user_teamaway_prediction = Integer.toString(away_predict_score);
			awaypredictscore.setText(Integer.toString(away_predict_score));
			homepredictscore.setText(Integer.toString(home_predict_score));
		}
	};

	/**
	 * Posts token, match id and both scores as a form, then reads the reply into response_error
	 * and messageSuccess for onPostExecute.
	 */
	private class MyAsyncPredictTask extends AsyncTask<String,String,String>
	{
		// Taken when the task is made, as the page may lose its activity while the request runs.
		final DashbordActivity activity = (DashbordActivity) getActivity();
		@Override
		protected String doInBackground(String... params) {
			InputStream inputstream = null;
			String result = null;
			// This local shadows the class's static token; the value sent is the activity's token
			// field.
			String token = activity.token;
			List<NameValuePair> parameter = new ArrayList<NameValuePair>(2);
			parameter.add(new BasicNameValuePair("token",token));
			parameter.add(new BasicNameValuePair("matchId",matchid));
			parameter.add(new BasicNameValuePair("hometeamPrediction",user_teamhome_prediction));
			parameter.add(new BasicNameValuePair("awayteamPrediction", user_teamaway_prediction));
			StringBuilder stringbuilder = new StringBuilder();
			DefaultHttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());
			HttpPost httppost = new HttpPost(predict_url);
			httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			if ( parameter.size()  > 0 ){
				UrlEncodedFormEntity entity;
				try {

					// If encoding throws, the request is still executed, only without a body.
					entity = new UrlEncodedFormEntity(parameter);
					httppost.setEntity(entity);

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}
			try{
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				inputstream = entity.getContent();
				// The whole body is read line by line, with "\n" added after each line, before any
				// parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputstream,"UTF-8"),8);
				String line = null;
				while((line = reader.readLine())!= null){
					stringbuilder.append(line+"\n");
				}
				result =stringbuilder.toString();
				// Each answer is judged on its own, not by an earlier submission's error.
				response_error = "0";
				try {
					// The reply must be a JSON array of objects, and later objects overwrite
					// earlier ones; [{"error":"5"}] sets response_error to "5". An object with
					// neither key throws, which nulls result and leads to the connection error
					// dialog.
					JSONArray data = new JSONArray(result);
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						if(c.has("error"))
							response_error = c.getString("error");
						else
							messageSuccess = c.getString("success_message");
					}
				} catch (JSONException e) {
					Log.e("JSON Parser", "Error parsing data "+ e.toString());
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				try{if(inputstream != null)inputstream.close();}catch(Exception e){
					e.printStackTrace();
				}
				// A new client is made for each request and shut down here whether or not the
				// request worked.
				httpclient.getConnectionManager().shutdown();
			}
			// result is null if the request or the read threw, or the body is not JSON.
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// A page closed or rebuilt while submitting has no activity; its answer is dropped.
			if(getActivity() == null)
				return;
			// The dialog is dismissed before any result dialog so the two don't overlap.
			progressDialog.dismiss();
			// A null result means no response body was read, or it was not JSON.
			if(result == null)
			{
				islAlertDialog ic_dialog = new islAlertDialog();
				ic_dialog.showAlertDialog(getActivity(),"Connection Error","Please check your network/internet connection.",false);
			}
			else if("0".equals(response_error))
			{
				islAlertDialog we_dialog = new islAlertDialog();
				we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_prediction_success),messageSuccess,true);
				SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				// Every match_list entry is copied as it is, except the one with this matchId,
				// which is rebuilt with the new scores and userpredictionstatus "1". Any key
				// missing from that entry throws, leaving match_list unchanged and updatematchView
				// uncalled; with no match_list nothing is saved.
				String match_list = settings.getString("match_list",null);
				JSONArray new_data = new JSONArray();
				if(match_list != null)
				{
					try {
						JSONArray data = new JSONArray(match_list);
						for (int i = 0; i < data.length(); i++) {
							JSONObject c = data.getJSONObject(i);
							if(matchid.equals(c.getString("matchId")))
							{
								JSONObject putdata = new JSONObject();
								putdata.put("teamhome_name",c.getString("teamhome_name"));
								putdata.put("teamaway_name", c.getString("teamaway_name"));
								putdata.put("userpredictionhome", user_teamhome_prediction);
								putdata.put("userpredictionaway", user_teamaway_prediction);
								putdata.put("match_time", c.getString("match_time"));
								putdata.put("matchId", c.getString("matchId"));
								putdata.put("teamhome_colour",c.getString("teamhome_colour"));
								putdata.put("teamaway_colour",c.getString("teamaway_colour"));
								putdata.put("venue",c.getString("venue"));
								putdata.put("location",c.getString("location"));
								putdata.put("predictiontimestart",c.getString("predictiontimestart"));
								putdata.put("predictiontimeend",c.getString("predictiontimeend"));
								putdata.put("leagueid",c.getString("leagueid"));
								putdata.put("leaguename",c.getString("leaguename"));
								putdata.put("home_history",c.getString("home_history"));
								putdata.put("away_history",c.getString("away_history"));
								putdata.put("prediction_start_in",c.getString("prediction_start_in"));
								putdata.put("prediction_end_in",c.getString("prediction_end_in"));
								putdata.put("predictionstatus",c.getString("predictionstatus"));
								putdata.put("userpredictionstatus","1");
								new_data.put(putdata);
							}
							else
								new_data.put(c);
						}
						settings.edit().remove("match_list").commit();
						settings.edit().putString("match_list",new_data.toString()).commit();
						dataPasser.updatematchView();
					}
					catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data "+ e.toString());
					}
				}
			}
			else
				errordialog(Integer.parseInt(response_error));
		}
	}

	/**
	 * Maps slots 0 to 4 to the home record image views; any other position returns null, so
	 * callers keep to 0 to 4.
	 */
	public ImageView gethomeimage(int position)
	{
		ImageView img = null;
		switch(position)
		{
			case 0:
				img = (ImageView) getActivity().findViewById(R.id.imagehrecord1);
				break;
			case 1:
				img = (ImageView) getActivity().findViewById(R.id.imagehrecord2);
				break;
			case 2:
				img = (ImageView) getActivity().findViewById(R.id.Imagehrecord3);
				break;
			case 3:
				img = (ImageView) getActivity().findViewById(R.id.imagehrecord4);
				break;
			case 4:
				img = (ImageView) getActivity().findViewById(R.id.Imagehrecord5);
				break;
		}
		return img;
	}

	/**
	 * Same mapping for the away record row; positions outside 0 to 4 return null.
	 */
	public ImageView getawayimage(int position)
	{
		ImageView img = null;
		switch(position)
		{
			case 0:
				img = (ImageView) getActivity().findViewById(R.id.imagearecord1);
				break;
			case 1:
				img = (ImageView) getActivity().findViewById(R.id.Imagearecord2);
				break;
			case 2:
				img = (ImageView) getActivity().findViewById(R.id.Imagearecord3);
				break;
			case 3:
				img = (ImageView) getActivity().findViewById(R.id.Imagearecord4);
				break;
			case 4:
				img = (ImageView) getActivity().findViewById(R.id.Imagearecord5);
				break;
		}
		return img;
	}

	/**
	 * Turns a server error code into a dialog. Codes 3, 4 and 5 only show a message, and any other
	 * code shows nothing.
	 */
	public void errordialog(Integer error)
	{
		islAlertDialog we_dialog = new islAlertDialog();
		switch(error)
		{
			case 2:
				we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_invalidtoken),getString(R.string.alert_message_invalidtoken),false);
				// Clearing the whole "session" file drops every key this page uses, such as
				// match_list and match_visited, before MainActivity starts.
				SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				settings.edit().clear().commit();
				Intent intent = new Intent(getActivity(),MainActivity.class);
				startActivity(intent);
				break;
			case 3:
				we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_invalidmatchid),getString(R.string.alert_message_invalidmatchid),false);
				break;
			case 4:
				we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_execution_failed),getString(R.string.alert_message_execution_failed),false);
				break;
			case 5:
				we_dialog.showAlertDialog(getActivity(),getString(R.string.alert_title_prediction_time_end),getString(R.string.alert_message_prediction_time_end),false);
				break;
			default:
		}

	}
}
