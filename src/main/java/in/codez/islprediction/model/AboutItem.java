/*
 * Immutable holder for one match on the match status page, with every field kept as the string the
 * caller supplies.
 */
package in.codez.islprediction.model;

/**
 * One match of the match status page: time, teams, final result and status.
 */
public class AboutItem {
	private String abouttime;
	private String abouthometeam;
	private String aboutawayteam;
	private String aboutresult;
	private String aboutstatus;

	/**
	 * Arguments go in the order time, home team, away team, result, status. All are plain strings,
	 * so the compiler cannot catch swapped arguments.
	 */
	public AboutItem(String abouttime, String abouthometeam, String aboutawayteam, String aboutresult, String aboutstatus) {
		this.abouttime = abouttime;
		this.abouthometeam = abouthometeam;
		this.aboutawayteam = aboutawayteam;
		this.aboutresult = aboutresult;
		this.aboutstatus = aboutstatus;
	}

	public String getAbouttime() {
		return abouttime;
	}

	public String getAbouthometeam() {
		return abouthometeam;
	}

	public String getAboutawayteam() {
		return aboutawayteam;
	}

	public String getAboutresult() {
		return aboutresult;
	}

	public String getAboutstatus() {
		return aboutstatus;
	}
}
