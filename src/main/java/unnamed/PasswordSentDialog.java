/*
 * Shows either a confirmation text built around an email address or, after setFailed, an error
 * text with a retry label. onCreateView takes the email from the "email" argument, otherwise from
 * the stored backend user, otherwise an empty string. canProceed links setFailed to onClick: the
 * first button opens the splash screen and finishes the host activity only while the flag is still
 * true. After that check, onClick dismisses the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.R;

/**
 * Dialog der bestätigt, dass das Passwort versendet wurde
 */
public final class PasswordSentDialog extends AppLikeDialog
        implements AppLikeDialog.Callback {

    /**
     * Starts as true; only setFailed clears it, and nothing sets it back, so a failed instance
     * stays failed.
     */
    private boolean canProceed = true;

    public PasswordSentDialog() {
        super();
        dialogTag = "password_sent_dialog_fragment";
        iconResId = R.drawable.dialog_icon_applike;
        setCallback(this);
    }

    @Override
    public void onClick(int whichButton) {
        try {
            // Only index 0 with canProceed set navigates; any other index, or a failed dialog,
            // falls straight through to the dismiss.
            if (whichButton == 0 && canProceed) {
                //zum Startbildschirm weiterleiten
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                startActivity(intent);
                // Finishing the host activity takes it off the back stack, so pressing back from
                // the splash screen does not return to it.
                getActivity().finish();
            }

            getDialog().dismiss();
        } catch (Throwable e) {
            AppLog.error("Error during onClick", e, getContext());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            String email;
            // The first getString call only checks for null. For example, an "email" argument of
            // "a" gives "a", while no arguments and a stored user without an email give "" plus a
            // logged error.
            if (getArguments() != null && getArguments().getString("email") != null) {
                email = getArguments().getString("email");
            } else {
                //Email des gespeicherten Users verwenden, falls vorhanden
                if (AndroidBackend.getInstance(getContext()).getAndroidUser().getEmail() != null) {
                    email = AndroidBackend.getInstance(getContext()).getAndroidUser().getEmail();
                } else {
                    email = "";
                    AppLog.error("No email set for RegisterActivity_PasswordSentDialog", getContext());
                }
            }

            // The four-argument form: title, two text lines and the button label.
            // A failed state keeps the texts of setFailed.
            if (canProceed) this.setTexts(
                    getString(R.string.activity_register_password_sent_dialog_tv_title),
                    getString(R.string.activity_register_password_sent_dialog_tv_line1,
                            email),
                    getString(R.string.activity_register_password_sent_dialog_tv_line3),
                    getString(R.string.dialog_fragment_btn_text_next));
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for RegisterActivity_PasswordSentDialog: ", e, getContext());
        }
        // Reached even when the text step threw, so the base view is still built with whatever
        // texts were set before.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Dialog spezifische Parameter einstellen
        try {
            if (this.getDialog() != null) {
                this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.getDialog().getWindow().setWindowAnimations(R.style.dialogFragment);
            }
        } catch (Throwable e) {
            AppLog.error("Error starting Dialog ", e, getContext());
        }
    }

    /**
     * Setze Status um einen Fehler anzuzeigen. Der Klick leitet dann nicht weiter.
     */
    public void setFailed(Context context) {
        // Clearing the flag first stops onClick from navigating; the three-argument setTexts form
        // used here has no second text line.
        canProceed = false;
        setTexts(context.getString(R.string.activity_register_error_dialog_tv_title),
                context.getString(R.string.activity_register_error_dialog_tv_text),
                context.getString(R.string.dialog_fragment_btn_text_retry));
    }

}
