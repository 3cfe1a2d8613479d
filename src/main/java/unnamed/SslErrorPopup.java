/*
 * Process-wide holder for the current activity that can show a dialog reporting an SSL error,
 * which touching outside does not cancel. resetInstance must be called with an activity first;
 * until then, showSSLErrorPopup does nothing. The dialog callback either opens the app's store
 * page or finishes the activity.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.R;

public final class SslErrorPopup {
    private static SslErrorPopup instance = new SslErrorPopup();
    /**
     * Replaced on each resetInstance call, so the popup always uses the most recently set
     * activity.
     */
    private AppCompatActivity activity;

    private SslErrorPopup() {
    }

    public static SslErrorPopup getInstance() {
        if (instance == null) {
            instance = new SslErrorPopup();
        }
        return instance;
    }

    public final void resetInstance(AppCompatActivity activity) {
        this.activity = activity;
    }

    public final void showSSLErrorPopup() {
        if (activity != null) {
            AppLikeDialog dialog = AppLikeDialog.getDialog("update_is_required_dialog", R.layout.simple_dialog, activity.getString(R.string.app_ssl_error), activity.getString(R.string.dialog_update), activity.getString(R.string.dialog_exit));
            dialog.setCancelOnTouchOutside(false);
            dialog.setCallback(new AppLikeDialog.Callback() {
                @Override
                public final void onClick(int id) {
                    // Callback id 0 opens the store page, with a browser fallback; id -1 finishes
                    // the activity; any other id is ignored.
                    if (id == 0) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.app"));
                            // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from
                            // the application context, not from an activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplicationContext().startActivity(i);
                        } catch (ActivityNotFoundException anfe) {
                            // no store app installed, fall back to the browser
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.app"));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplicationContext().startActivity(i);
                        }
                    } else if (-1 == id) {
                        activity.finish();
                    }
                }
            });

            dialog.show(activity.getSupportFragmentManager(), "sslError");
        }
    }
}
