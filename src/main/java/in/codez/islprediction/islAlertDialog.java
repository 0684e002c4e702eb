package in.codez.islprediction;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An alert with a title, a message and an OK button; status true shows the success icon, false
 * the failure icon, null none.
 */
public class islAlertDialog {

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		if (status != null)
			builder.setIcon(status ? R.mipmap.win : R.mipmap.lose);
		builder.setPositiveButton("OK", null);
		builder.show();
	}
}
