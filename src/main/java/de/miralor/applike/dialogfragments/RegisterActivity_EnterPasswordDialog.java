/*
 * Password prompt. OK hands the trimmed input to the hosting activity and closes the prompt. The
 * forgot button asks the activity for a reset and leaves the prompt open.
 */
package de.miralor.applike.dialogfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import de.miralor.applike.R;
import de.miralor.applike.registration.RegisterActivity_LoginFragment;

import unnamed.ButterKnifeDialogFragment;

/**
 * Asks for the password after a password reset. The entered password, or a request for another
 * one, goes to the hosting RegisterActivity_LoginFragment.Listener.
 */
public class RegisterActivity_EnterPasswordDialog extends ButterKnifeDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_enter_password, container, false);
        // Final so the click listener reads the text as it is at click time.
        final EditText password = view.findViewById(R.id.enter_password);
        view.findViewById(R.id.enter_password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the activity does not implement the listener the input is dropped, yet the
                // dialog still closes.
                if (getActivity() instanceof RegisterActivity_LoginFragment.Listener) {
                    ((RegisterActivity_LoginFragment.Listener) getActivity()).onPasswordSelected(password.getText().toString().trim());
                }
                // The password has already been read, so dismissing afterwards cannot lose it.
                dismiss();
            }
        });
        view.findViewById(R.id.enter_password_forgot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss here, unlike OK, so the same dialog stays up to take the password
                // afterwards.
                if (getActivity() instanceof RegisterActivity_LoginFragment.Listener) {
                    ((RegisterActivity_LoginFragment.Listener) getActivity()).onPasswordResetSelected();
                }
            }
        });
        return view;
    }
}
