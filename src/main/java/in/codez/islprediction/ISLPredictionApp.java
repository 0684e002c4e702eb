/*
 * Installs a handler for uncaught exceptions when the app starts and keeps static references to
 * the application object. On a crash, the handler schedules MainActivity to start again with the
 * "crashed" extra set to true about two seconds later, then ends the process.
 */
package in.codez.islprediction;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

public class ISLPredictionApp extends Application {
    /**
     * All three statics point to the same Application object; they are set in onCreate and are
     * null before it runs.
     */
    static Context context;
    static ISLPredictionApp islApplication;
    static ContextWrapper instance;
    private PendingIntent intent;
    private Intent crashedIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so it covers crashes on any thread after this point.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
        context = this;
        islApplication=this;
         instance=this;
    }
      private static ContextWrapper getInstance() {
            return instance;
      }

    public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        public MyUncaughtExceptionHandler() {
            super();
        }

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    ex.printStackTrace();
            // equals on the class matches OutOfMemoryError exactly and not its subclasses.
            if (ex.getClass().equals(OutOfMemoryError.class)) {
                try {
                    if(islApplication!=null)
                        islApplication.onTerminate();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
                    ex.printStackTrace();
            
            try {
                crashedIntent = new Intent(ISLPredictionApp.this,MainActivity.class);
                crashedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TOP removes activities above an existing MainActivity.
                crashedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                crashedIntent.putExtra("crashed", true);
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent of
                // the same kind.
                intent = PendingIntent.getActivity(getInstance().getBaseContext(), 0, new Intent(crashedIntent), PendingIntent.FLAG_CANCEL_CURRENT);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Restart MainActivity two seconds after the process exits
            try {
                AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, intent);
                
                // System.exit does not return, so the exit(0) below runs only when the alarm step
                // throws.
                System.exit(2);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
                
                       
            System.exit(0);
                }
    }
}
