package in.codez.islprediction.model;

/**
 * One row of the dashboard's navigation list: a league or page title, or a header when clickable
 * is 1 (the header row takes its own taps). selected is 1 for the row now shown.
 */
public class LeagueItem {
	private String leagueTitle;
	private int isSelected;
	private int isClickable;

	public LeagueItem(String leagueTitle, int isSelected, int isClickable) {
		this.leagueTitle = leagueTitle;
		this.isSelected = isSelected;
		this.isClickable = isClickable;
	}

	public String getLeagueTitle() {
		return leagueTitle;
	}

	public int getIsSelected() {
		return isSelected;
	}

	public int getIsClickable() {
		return isClickable;
	}
}
