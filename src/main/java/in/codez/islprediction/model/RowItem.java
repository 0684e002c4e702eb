package in.codez.islprediction.model;

/**
 * One match row: the two team names, the kick-off time and the row status that MatchAdapter draws.
 */
public class RowItem {
	private String homeTitle;
	private String awayTitle;
	private String matchTime;
	private int userpredictionstatus;
	private int matchstatus;

	public RowItem(String homeTitle, String awayTitle, String matchTime, int userpredictionstatus, int matchstatus) {
		this.homeTitle = homeTitle;
		this.awayTitle = awayTitle;
		this.matchTime = matchTime;
		this.userpredictionstatus = userpredictionstatus;
		this.matchstatus = matchstatus;
	}

	public String getHomeTitle() {
		return homeTitle;
	}

	public String getAwayTitle() {
		return awayTitle;
	}

	public String getMatchTime() {
		return matchTime;
	}

	/**
	 * The row status 0 to 3 computed by MatchesFragment, not the server's userpredictionstatus.
	 */
	public int getPredictstatus() {
		return matchstatus;
	}
}
