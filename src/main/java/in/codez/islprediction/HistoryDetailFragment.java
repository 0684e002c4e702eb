/*
 * Shows one finished match from the cached "history_list" JSON array in the session preferences:
 * the entry at the click_position index passed in the arguments. onActivityCreated fills text
 * views with the teams, stadium, start time, final score and the user's prediction, and sets one
 * asset font on them and on the fixed labels. It then passes the predictright, predictexact and
 * predicttotal counts to generateData, which draws a pie chart of correct, exact and wrong shares.
 * Closing the view removes the "iteam_click" key.
 */
package in.codez.islprediction;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDetailFragment extends Fragment {
	private int click_position;
	final String PREFS_NAME = "session";

	private PieChartView chart;
	private PieChartData data;

	/**
	 * Chart display switches, fixed here; generateData reads the ones that shape the pie.
	 */
	private boolean hasLabels = true;
	private boolean hasLabelsOutside = false;
	private boolean hasCenterCircle = false;
	private boolean labelBackground = true;
	private boolean hasCenterText1 = false;
	private boolean hasCenterText2 = false;
	private boolean isExploded = false;
	private boolean hasLabelForSelected = false;

	public HistoryDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_history_detail,
				container, false);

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
		super.onActivityCreated(savedInstanceState);
		// Bundle.getInt gives 0 when the key is absent, so the first entry is shown.
		click_position = getArguments().getInt("click_position");
		SharedPreferences settings = getActivity().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		String match_list = settings.getString("history_list", null);
		chart = (PieChartView) getActivity().findViewById(R.id.chart);


		// With no cached list nothing is filled in and no chart is drawn.
		if (match_list != null) {
			JSONArray data;
			try {
				data = new JSONArray(match_list);
				// An index outside the array throws JSONException, which is logged, leaving the
				// views unfilled.
				JSONObject c = data.getJSONObject(click_position);
				Typeface face = Typeface.createFromAsset(getActivity()
						.getAssets(), "contm.ttf");
				TextView hometeamview = (TextView) getActivity().findViewById(
						R.id.hometeamview);
				hometeamview.setText(c.getString("hometeam"));
				hometeamview.setTypeface(face);

				TextView awaytemView = (TextView) getActivity().findViewById(
						R.id.awaytemView);
				awaytemView.setText(c.getString("awayteam"));
				awaytemView.setTypeface(face);
				
				TextView stadiumview = (TextView) getActivity().findViewById(
						R.id.stadiumview);
				stadiumview.setText(c.getString("stadium"));
				stadiumview.setTypeface(face);

				TextView matchdateview = (TextView) getActivity().findViewById(
						R.id.dateview);
				matchdateview.setText(c.getString("starttime"));
				matchdateview.setTypeface(face);

				TextView finalscoreview = (TextView) getActivity().findViewById(
						R.id.finalscoreview);
				finalscoreview.setText("Final score : "
						+ c.getString("finalhomescore") + " - "
						+ c.getString("finalawayscore"));
				finalscoreview.setTypeface(face);

				TextView yourpredictionView = (TextView) getActivity()
						.findViewById(R.id.yourpredictionView);
				yourpredictionView.setText("Your Prediction : "
						+ c.getString("userhomescore") + "-"
						+ c.getString("userawayscore"));
				yourpredictionView.setTypeface(face);

				TextView predictionstatusView = (TextView) getActivity()
						.findViewById(R.id.predictionstatusView);
				predictionstatusView.setTypeface(face);

				TextView correctpredictionTextView = (TextView) getActivity()
						.findViewById(R.id.correctpredictionTextView);
				correctpredictionTextView.setTypeface(face);

				TextView exactpredictionTextView = (TextView) getActivity()
						.findViewById(R.id.exactpredictionTextView);
				exactpredictionTextView.setTypeface(face);

				TextView vsview = (TextView) getActivity().findViewById(
						R.id.vsview);
				vsview.setTypeface(face);

				// The counts arrive as strings and are parsed to floats for the percentage math.
				generateData(Float.parseFloat(c.getString("predictright")),Float.parseFloat(c.getString("predictexact")),Float.parseFloat(c.getString("predicttotal")));

			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}

		}
	}
	/**
	 * Splits the total into three slices by percent. Example: total 10, right 3, exact 2 gives
	 * wrong 5 and slices 30, 20 and 50.
	 */
	private void generateData(float correctprediction,float exactprediction,float totalprediction) {

		List<SliceValue> values = new ArrayList<SliceValue>();

		// Set values for chart
		float wrongprediction=0,correctPercent=0,exactPercent=0,wrongPercent=0;
		Log.d("predicttotalll",String.valueOf(totalprediction));
		Log.d("predictcorrectt",String.valueOf(correctprediction));
		Log.d("predictexacttt",String.valueOf(exactprediction));
		// Right and exact are counted as separate groups, so wrong is whatever remains of the
		// total.
		wrongprediction=totalprediction-(correctprediction+exactprediction);
		correctPercent=(correctprediction*100)/totalprediction;
		exactPercent=(exactprediction*100)/totalprediction;
		wrongPercent=(wrongprediction*100)/totalprediction;
		Log.d("predict","wrongg% :"+String.valueOf(wrongPercent));
		Log.d("predict","correctt% : "+String.valueOf(correctPercent));
		Log.d("predict","exacttt% : "+String.valueOf(exactPercent));
		// A share that rounds to 0 gets no slice: right 0.4% would be left out, leaving a chart of
		// two slices or fewer.
		if(Math.round(correctPercent) == 0)
		{
			
		}else{
			// Slice colours: yellow for right, secondary for exact, primary for wrong.
			values.add(new SliceValue(Math.round(correctPercent), getActivity().getResources()
					.getColor(R.color.yellow)));
		}
        if(Math.round(exactPercent) == 0)
		{
			
		}else{
			values.add(new SliceValue(Math.round(exactPercent), getActivity().getResources()
					.getColor(R.color.secondary)));
		}
        if(Math.round(wrongPercent) == 0)
		{
			
		}else{
			values.add(new SliceValue(Math.round(wrongPercent), getActivity().getResources()
					.getColor(R.color.primary)));
		}

		// With the fixed flags, labels show on every slice, inside it, and the pie has no center
		// hole.
		data = new PieChartData(values);
		data.setHasLabelsOnlyForSelected(hasLabelForSelected);
		data.setHasLabelsOutside(hasLabelsOutside);
		data.setHasCenterCircle(hasCenterCircle);

		// isExploded is false, so no spacing is added between slices.
		if (isExploded) {
			data.setSlicesSpacing(24);
		}

		

		// chart was looked up in onActivityCreated before this method is called.
		chart.setPieChartData(data);
	}
}
