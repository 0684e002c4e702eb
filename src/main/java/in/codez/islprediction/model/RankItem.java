/*
 * Immutable ranking row that holds rank, name and points as strings exactly as supplied, plus a
 * boolean flag read back through getisMe.
 */
package in.codez.islprediction.model;

/**
 * One ranking row; isMe marks the signed-in player's own rows.
 */
public class RankItem {
	private String rank;
	private String userName;
	private String point;
	private boolean isMe;

	public RankItem(String rank, String userName, String point, boolean isMe) {
		this.rank = rank;
		this.userName = userName;
		this.point = point;
		this.isMe = isMe;
	}

	public String getRank() {
		return rank;
	}

	public String getUserName() {
		return userName;
	}

	public String getPoint() {
		return point;
	}

	public boolean getisMe() {
		return isMe;
	}
}
