/*
 * Explains to the user why usage-access permission is needed and sends them to the system settings
 * to grant it. A tap on the OK button or the owl image checks the permission through
 * AppOpsManager. If it is missing, the tap opens a settings page and starts a static Timer that
 * polls for the permission. When a poll sees the permission, UsageMonitorTask stops the timer,
 * cancels a notification and relaunches SplashScreenActivity. Returning to the dialog (onResume)
 * also stops the polling, and cancelling the dialog logs the refusal and finishes the activity.
 */
package de.miralor.applike.dialogfragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ButterKnifeDialogFragment;
import unnamed.AppPreferences;
import unnamed.AppLog;

public class SplashScreenActivity_UsageManagerExplanationDialog extends ButterKnifeDialogFragment {
    @BindView(R.id.usage_manager_settings_explanation_dialog_owl_top)
    ImageView owlTop;

    /**
     * Static so the timer outlives a single fragment instance. onClick, onResume and the task's
     * run all read or replace it, and run does so on the timer's own thread.
     */
    private static Timer monitorTimer;
    
    public SplashScreenActivity_UsageManagerExplanationDialog() {
    }

    @OnClick({R.id.usage_manager_settings_explanation_dialog_ok, R.id.usage_manager_settings_explanation_dialog_owl_top})
    public void onClick() {
        try {
            AppLog.logUserEvent("usage_manager_explanation_dialog_on_click_dialog_ok", getContext());
            // Below Android 5.0 a tap only logs the event, matching isUsageAllowed, which treats
            // older versions as allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // if Android 5.0+
                if (!isUsageAllowed(getActivity())) {
                    // Polling starts only if one of the settings pages could be launched. If all
                    // three attempts fail, the tap just logs and the dialog stays.
                    if (openUsageAccessSettings()) {
                        // A second tap before the settings page shows replaces the poll of the first.
                        if (monitorTimer != null) {
                            monitorTimer.cancel();
                        }
                        monitorTimer = new Timer();
                        TimerTask monitorTimerTask = new UsageMonitorTask(getActivity());
                        // First check after 1000 ms, then every 750 ms on the timer's background
                        // thread, until the permission appears or the timer is cancelled.
                        monitorTimer.scheduleAtFixedRate(monitorTimerTask, 1000, 750);
                    }
                }
            }
        } catch (Throwable t) {
            AppLog.error("Error clicking Button ", t, getContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.dialog_usage_settings);
        try {
            // The title is removed and outside taps are ignored, so the dialog ends only through
            // back press (onCancel) or the relaunch once the permission is granted.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);

            // Start owl animation
            AnimationDrawable owlTopAnimationDrawable = (AnimationDrawable) owlTop.getDrawable();
            owlTopAnimationDrawable.start();

        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for SplashScreenActivity_UsageManagerExplanationDialog: ", t, getContext());
        }

        return view;
    }

    /**
     * Coming back from the settings page resumes the fragment, so polling ends here whether or not
     * the permission was granted. A new tap is then needed to start it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
    }

    /**
     * Tries three destinations in turn, each only when the previous startActivity threw: the
     * usage-access action, then the SubSettings component, then the security settings activity.
     * Returns true as soon as one launch does not throw, and false only when all three fail.
     * NEW_TASK and CLEAR_TOP are set on every intent.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean openUsageAccessSettings() {
        final Intent appsAccessSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
        appsAccessSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(appsAccessSettings);
        } catch (Exception e1) {
            AppLog.warn("Starting \"Apps with usage access\" settings page failed, trying to open \"SubSettings\" now: ", e1);
            try {
                Intent secondAttempt = new Intent();
                secondAttempt.setComponent(new ComponentName("com.android.settings", "com.android.settings.SubSettings"));
                secondAttempt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(secondAttempt);
            } catch (Exception e2) {
                AppLog.warn("Starting \"SubSettings\" failed, trying to open \"SecuritySettings\" now: ", e2);
                try {
                    Intent thirdAttempt = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    thirdAttempt.setComponent(new ComponentName("com.android.settings",
                                                                "com.android.settings.Settings$SecuritySettingsActivity"));
                    thirdAttempt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(thirdAttempt);
                } catch (Exception e3) {
                    AppLog.error("Could not find a way to send the user to the security settings. " +
                                             "The AppQueryHelper will possibly not be able to find the currently running app: ", e3, getActivity());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reports true without asking the system on versions before 5.0, and when AppPreferences marks
     * the app as in testing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean isUsageAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || AppPreferences.isAppInTesting(context)) {
            // Perm not needed or testing devices
            return true;
        } else {
            boolean granted = false;
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts as
                // granted, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all give false.
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                                                         applicationInfo.uid, applicationInfo.packageName);
                granted = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (PackageManager.NameNotFoundException e) {
                granted = false; // should never happen, because we try to read our own application info
            }
            return granted;
        }
    }

    /**
     * A non-static inner class, so run can call the dialog's isUsageAllowed and getContext. It
     * keeps the activity so it can start the splash screen from it and then finish it.
     */
    final class UsageMonitorTask extends TimerTask {
        private Activity activity;

        UsageMonitorTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, not the main thread. Until the permission appears, each
            // run just checks and returns.
            if (isUsageAllowed(activity)) {
                AppLog.logUserEvent("usage_manager_explanation_dialog_setting_monitor_task_run_usagemanager_permission_activated", getContext());
                AppLog.userEventToFirebase("usage_manager_granted", getContext());
                // Cancelled first so later runs do not restart the splash screen again. The null
                // check covers onResume having cleared the timer already; it is read once, as
                // onResume may clear it on the main thread meanwhile.
                Timer timer = monitorTimer;
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    monitorTimer = null;
                }

                // Usage permission is granted now - cancel the pending notification
                NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(1011);

                // Starts a new SplashScreenActivity with NEW_TASK and CLEAR_TOP, then finishes the
                // current activity, which takes this dialog with it.
                Intent intent = new Intent(activity, SplashScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (this.getDialog() != null) {
                AppLog.logUserEvent("usage_manager_explanation_dialog_on_start_user_sees_usage_manager_explanation_dialog", getContext());
                AppLog.userEventToFirebase("sees_usage_manager_dialog", getContext());
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setWindowAnimations(R.style.scaleDialogAnimation);
            }
        } catch (Throwable t) {
            AppLog.error("Error on start Dialog", t, getContext());
        }
    }

    /**
     * Back press is the only way to cancel, since outside taps are off. It logs the refusal under
     * two event names and finishes the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AppLog.logUserEvent("usage_manager_explanation_dialogon_cancel_user_doesnt_want_usage_manager", getActivity());
        AppLog.userEventToFirebase("usage_manager_denied", getActivity());
        this.getActivity().finish();
    }
}
