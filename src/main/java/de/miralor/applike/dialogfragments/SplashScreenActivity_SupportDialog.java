/*
 * Shows a support-request form in a dialog over the splash screen and ends the host activity when
 * the dialog closes. onCreateView inflates and binds the layout, then prefills the mail field from
 * the backend's user. sendRequest checks the input and hands it to the backend. The backend's
 * callback closes the dialog, shows a toast and finishes the activity. The cancel button and back
 * press (onCancel) also finish the activity, so each of these routes out of the dialog also leaves
 * the activity.
 */
package de.miralor.applike.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.androidbackendcommunication.AndroidUser;

import unnamed.AndroidBackend;
import unnamed.AuthCallback;
import unnamed.ButterKnifeDialogFragment;
import unnamed.DateUtils;
import unnamed.AppLog;

public class SplashScreenActivity_SupportDialog extends ButterKnifeDialogFragment {

    @BindView(R.id.dialogfragment_support_mail_input)
    EditText mailInput;

    @BindView(R.id.dialogfragment_support_mail_input_layout)
    TextInputLayout mailInputLayout;

    @BindView(R.id.dialogfragment_support_text_input)
    EditText textInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.dialog_supportrequest);
        // Any throwable in this block is logged and the bound view is still returned, so the form
        // can appear with an empty mail field.
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Outside taps are ignored, so the dialog closes only through its buttons or back
            // press, and each of these finishes the activity.
            getDialog().setCanceledOnTouchOutside(false);

            AndroidUser androidUser = AndroidBackend.getInstance(getActivity()).getAndroidUser();
            mailInput.setText(androidUser.getEmail());
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for PayoutFragment_PayoutDialogFragment: ", t, getContext());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (this.getDialog() != null) {
                AppLog.logUserEvent("support_dialog_on_start_user_sees_support_dialog", getContext());
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setWindowAnimations(R.style.scaleDialogAnimation);
            }
        } catch (Throwable t) {
            AppLog.error("Error on start Dialog", t, getContext());
        }
    }

    @OnClick(R.id.dialogfragment_support_send_button)
    public void sendRequest(Button button) {
        try {
            AppLog.logUserEvent("support_dialogpositive_button_on_click_user_sends_support_request", getActivity());
            // The button is disabled first so a second tap cannot send twice. Every early return
            // below re-enables it. A request handed to the backend leaves it disabled, because
            // both callbacks finish the activity.
            button.setEnabled(false);

            String mail = mailInput.getText().toString();

            boolean validate = true;

            if (!DateUtils.validateEmail(mail)) {
                mailInputLayout.setError(getString(R.string.mailaddress_is_invalid));
                validate = false;
                mailInput.requestFocus();
            } else {
                mailInputLayout.setError(null);
            }

            // Example: a mail that validateEmail rejects sets the layout error, moves focus to the
            // mail field and returns here with the button enabled again. A later valid entry
            // clears the error in the else branch.
            if (!validate) {
                button.setEnabled(true);
                return;
            }

            String text = textInput.getText().toString();

            // With a valid mail but an empty message, the method returns with the button
            // re-enabled, no error text and no request sent.
            if (text.isEmpty()) {
                button.setEnabled(true);
                return;
            }

            // The callback may run after the dialog is gone, so dismissing and toasting happen
            // only while isFragmentUIActive() holds. The activity is finished on success and on
            // error alike.
            AndroidBackend.getInstance(getContext()).sendSupportRequest(getContext(), mail, text, new AuthCallback() {
                @Override
                public void onError(Exception exception) {
                    AppLog.error("An error occurred while sending support request: ", exception, getContext());
                    if (isFragmentUIActive()) {
                        getDialog().dismiss();
                        String message = getString(R.string.xml_translation_something_went_wrong);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }

                    getActivity().finish();
                }

                @Override
                public void onSuccess() {
                    AppLog.cinfo("Successfully send support request", getContext());
                    if (isFragmentUIActive()) {
                        getDialog().dismiss();
                        String message = getString(R.string.your_request_has_been_submitted_successfully);
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }

                    getActivity().finish();
                }
            });
        } catch (Throwable t) {
            AppLog.error("Error clicking Button ", t, getContext());
        }
    }

    @OnClick(R.id.dialogfragment_support_cancel_button)
    public void cancel() {
        try {
            getDialog().dismiss();
            this.getActivity().finish();
        } catch (Throwable t) {
            AppLog.error("Error clicking Button ", t, getContext());
        }
    }

    /**
     * Back press cancels the dialog, and finishing here matches the cancel button, so both routes
     * leave the activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        getActivity().finish();
    }
}
