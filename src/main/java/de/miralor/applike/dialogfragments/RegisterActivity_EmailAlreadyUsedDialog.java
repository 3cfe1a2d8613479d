/*
 * Dialog that puts the address from the arguments into its message and offers two ways on. A
 * password reset is run by the hosting activity; choosing another address dismisses and reports
 * true to a Callback. Cancelling reports false. The Callback must be set with setCallback before
 * the dialog is shown.
 */
package de.miralor.applike.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.registration.RegisterActivity_LoginFragment;

import unnamed.AppLog;
import unnamed.ButterKnifeDialogFragment;

/**
 * Tells that the e-mail address (argument "email") already has an account. The user can have a
 * new password sent to it, which the hosting RegisterActivity_LoginFragment.Listener does while
 * this dialog stays open, or go on with another address.
 */
public class RegisterActivity_EmailAlreadyUsedDialog extends ButterKnifeDialogFragment {

    /**
     * Held only in memory and not saved in the instance state. After the system recreates the
     * fragment it is null, and both reports are skipped.
     */
    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_email_already_used, container, false);
        try {
            // Missing arguments or a missing key yield an empty string, so the message is
            // formatted with "" rather than null.
            String email = getArguments() != null ? getArguments().getString("email", "") : "";
            ((TextView) view.findViewById(R.id.email_already_used_text))
                    .setText(getString(R.string.registration_error_email_already_taken, email));
            view.findViewById(R.id.email_already_used_send_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only acts when the activity implements the listener; otherwise the tap does
                    // nothing.
                    if (getActivity() instanceof RegisterActivity_LoginFragment.Listener) {
                        ((RegisterActivity_LoginFragment.Listener) getActivity()).onPasswordResetSelected();
                    }
                }
            });
            view.findViewById(R.id.email_already_used_other_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not trigger onCancel, so this path reports only true, never
                    // false as well.
                    dismiss();
                    if (callback != null) {
                        callback.onButtonClick(true);
                    }
                }
            });
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for RegisterActivity_EmailAlreadyUsedDialog: ", t, getContext());
        }
        return view;
    }

    /**
     * Leaving the dialog without a choice reports false.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back press or touch outside; super runs first so DialogFragment's own cancel
        // handling still happens.
        super.onCancel(dialog);
        if (callback != null) {
            callback.onButtonClick(false);
        }
    }

    /**
     * Receives the user's choice: true from the other-address button, false from cancelling.
     */
    public interface Callback {
        /**
         * @param nextEmail true when the user goes on with another address
         */
        void onButtonClick(boolean nextEmail);
    }
}
