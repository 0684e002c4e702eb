/*
 * Holds shared string constants: a fragment tag, plus key names for match timing, home and away
 * team names, four column names and a team prediction value.
 */
package in.codez.islprediction.extra;

public class Constant {

	public static final String LIST_FRAGMENT_TAG = "LIST_FRAGMENT_TAG";

	public static final String MATCH_TIMING = "MatchTiming";

	public static final String TEAM_HOME_NAME = "HomeTeamName";
	public static final String TEAM_AWAY_NAME = "AwayTeamName";

	public static final String FIRST_COLUMN = "First";
	public static final String SECOND_COLUMN = "Second";
	public static final String THIRD_COLUMN = "Third";
	public static final String FOURTH_COLUMN = "Fourth";
	
	public static final String TEAM_PREDICTION = "TeamPrediction";
}
