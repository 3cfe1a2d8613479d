/*
 * A fallback screen with two buttons: one restarts the app at the splash screen, the other ends
 * the process. Each step is wrapped in a catch-all that only logs, so a failure here never throws
 * further.
 */
package de.miralor.applike.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

import de.miralor.applike.R;

public class CrashActivity extends Activity{


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Log.i("CrashActivityLog", "crash_activity_on_create");
            setContentView(R.layout.activity_crash);

            findViewById(R.id.btRestartApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.i("CrashActivityLog", "crash_activity_restart_app_selected");
                        // NEW_TASK together with CLEAR_TOP starts the splash screen fresh from the
                        // application context; this screen then finishes itself.
                        Intent mStartActivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mStartActivity);
                        finish();
                    } catch (Throwable t){
                        Log.e("CrashActivityLog", "Fatal error: could not close app in  CrashActivity: ", t);
                    }
                }
            });

            findViewById(R.id.btCloseApp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Log.i("CrashActivityLog", "crash_activity_close_app_selected");
                        // The process of this app is killed by its own pid, and System.exit
                        // follows as a second way to end it.
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    } catch (Throwable t){
                        Log.e("CrashActivityLog", "Fatal error: could not close app in CrashActivity: ", t);
                    }
                }
            });

        } catch (Throwable t){
            Log.e("CrashActivityLog", "Fatal Error: could not create CrashActivity: ", t);
        }
    }
}
