/*
 * Immutable value for one row of the prediction history, with all five fields stored as strings,
 * the score and the points included.
 */
package in.codez.islprediction.model;

/**
 * One past prediction: the match, its time, the final score, the player's prediction and points.
 */
public class HistoryItem {
	private String matchTitle;
	private String matchTime;
	private String scoreTitle;
	private String prediction;
	private String point;

	/**
	 * All parameters are Strings, so callers must keep the order match, time, score, prediction,
	 * point.
	 */
	public HistoryItem(String matchTitle, String matchTime, String scoreTitle, String prediction, String point) {
		this.matchTitle = matchTitle;
		this.matchTime = matchTime;
		this.scoreTitle = scoreTitle;
		this.prediction = prediction;
		this.point = point;
	}

	public String getMatchTitle() {
		return matchTitle;
	}

	public String getMatchTime() {
		return matchTime;
	}

	public String getScoreTitle() {
		return scoreTitle;
	}

	public String getPrediction() {
		return prediction;
	}

	public String getPoint() {
		return point;
	}
}
