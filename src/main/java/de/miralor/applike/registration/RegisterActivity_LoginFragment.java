/*
 * Declares the callbacks a host of the login page implements: one for the entered password and one
 * for a requested reset.
 */
package de.miralor.applike.registration;

import android.support.v4.app.Fragment;

/**
 * Login page of the e-mail registration. Its host hears which password the user entered and when
 * the user asked for a new one.
 */
public class RegisterActivity_LoginFragment extends Fragment {

    public interface Listener {
        void onPasswordResetSelected();

        void onPasswordSelected(String password);
    }
}
