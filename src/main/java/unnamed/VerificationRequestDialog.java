/*
 * Shows a text built around an email address, or error texts once setFailed has run. onCreateView
 * takes the email from the "email" argument, then from the stored backend user, then falls back to
 * an empty string. It sets the success texts only while failed is false. Every button just
 * dismisses the dialog, whatever the state. onStart applies a full-width, wrap-height window and
 * the dialog animation style.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.R;

/**
 * Dialog, welcher darauf hinweist, dass eine Verifikations-Email versendet wurde.
 *
 */
public final class VerificationRequestDialog extends AppLikeDialog
        implements AppLikeDialog.Callback {

    /**
     * Set by setFailed, whose texts then stay.
     */
    private boolean failed;

    public VerificationRequestDialog() {
        super();
        dialogTag = "verification_request_dialog";
        iconResId = R.drawable.dialog_icon_applike;
        setCallback(this);
    }

    /**
     * Any button only dismisses. This holds even after setFailed, since onClick does not read
     * failed.
     */
    @Override
    public void onClick(int whichButton) {
        getDialog().dismiss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        try {
            String email;
            // For example, an "email" argument of "x" gives "x", while no arguments and a stored
            // user without an email give "" and a logged error.
            if (getArguments() != null && getArguments().getString("email") != null) {
                email = getArguments().getString("email");
            } else {
                //Verwende Email des Users, falls nicht angegeben, darf aber nicht null sein
                if (AndroidBackend.getInstance(getContext()).getAndroidUser().getEmail() != null) {
                    email = AndroidBackend.getInstance(getContext()).getAndroidUser().getEmail();
                } else {
                    email = "";
                    AppLog.error("No email set for VerificationRequestedDialog", getContext());
                }
            }

            // The email is the text resource's one format argument, and the success state uses the
            // retry label as its button text.
            if (!failed) this.setTexts(getString(R.string.balance_activity_verification_requested_dialog_tv_title),
                    getString(R.string.balance_activity_verification_requested_dialog_tv_text,
                            email),
                    getString(R.string.dialog_fragment_btn_text_retry));
        } catch (Throwable e) {
            AppLog.error("Error while creating VerificationRequestedDialog", e, getContext());
        }

        // Always reached, even after a caught error, so the base view is still built.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Dialog-Parameter
        try {
            if (this.getDialog() != null) {
                this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.getDialog().getWindow().setWindowAnimations(R.style.dialogFragment);
            }
        } catch (Throwable e) {
            AppLog.error("Error on start Dialog", e, getContext());
        }
    }

    /**
     * Statusmeldung updaten, um Fehler anzuzeigen
     *
     * @param context Context
     */
    public void setFailed(Context context) {
        failed = true;
        // Passes null as the third text, in the slot where the success state passes a button
        // label.
        this.setTexts(context.getString(R.string.balance_activity_verification_requested_error_dialog_tv_title),
                context.getString(R.string.balance_activity_verification_requested_error_dialog_tv_text),
                null);
    }

}
