/*
 * Sends each received broadcast on to GcmIntentServiceActivity as the intent's target, starting it
 * with a wake lock held, then reports the broadcast's result as OK; the service releases that lock
 * when it finishes.
 */
package in.codez.islprediction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GCM ", "1");

		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentServiceActivity.class.getName());

		startWakefulService(context, (intent.setComponent(comp)));

		setResultCode(Activity.RESULT_OK);
	}
}
