package in.codez.islprediction.model;

/**
 * One point entry: when it was given, what for, and how many points.
 */
public class PointItem {
	private String dateTime;
	private String note;
	private String point;

	public PointItem(String dateTime, String note, String point) {
		this.dateTime = dateTime;
		this.note = note;
		this.point = point;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getNote() {
		return note;
	}

	public String getPoint() {
		return point;
	}
}
