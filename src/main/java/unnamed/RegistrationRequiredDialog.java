/*
 * Shows a one-button notice with a fixed title, text and OK label from string resources. Any
 * button press only dismisses it, and onStart sets a full-width, wrap-height window with the
 * shared dialog animation style.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.R;

/**
 * Dialog der darauf hinweist, dass ein Verifizieren notwendig ist.
 */
public final class RegistrationRequiredDialog extends AppLikeDialog
        implements AppLikeDialog.Callback {

    public RegistrationRequiredDialog() {
        super();
        dialogTag = "verification_dialog_fragment";
        iconResId = R.drawable.dialog_icon_applike;
        setCallback(this);
    }

    @Override
    public void onClick(int whichButton) {
        getDialog().dismiss();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The texts are set on every view creation, before the base class builds the view, so a
        // recreated dialog gets them again. Unlike the other steps this one has no try block, so a
        // failure here propagates.
        this.setTexts(getString(R.string.email_verification_required_dialog_tv_title),
                getString(R.string.email_verification_required_dialog_tv_text),
                getString(R.string.dialog_fragment_btn_text_ok));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Dialog spezifische Parameter einstellen
        try {
            // getDialog can be null when the fragment is not shown as a dialog; a null window is
            // not checked and ends in the catch.
            if (this.getDialog() != null) {
                this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.getDialog().getWindow().setWindowAnimations(R.style.dialogFragment);
            }
        } catch (Throwable e) {
            AppLog.error("Error on start Dialog", e, getContext());
        }

    }

}
