/*
 * Shows a payout confirmation dialog for one stored payout option and sends the payout request to
 * the backend. newInstance puts only the option id and the type id into the arguments.
 * onCreateView reloads both entities from the local database, attaches the type to the option and
 * fills the views, showing the e-mail fields only for the paypal mode. confirm checks any e-mail
 * input and posts the option (and the e-mail) to the type-specific endpoint; its AuthCallback then
 * reports to the PayoutCallback and dismisses, shows an inline error, or opens the
 * insufficient-coins dialog. The canSubmit flag is shared by confirm, cancel, the callback,
 * showError and onDismiss, and locks the dialog while a request is pending.
 */
package de.miralor.applike.dialogfragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;

import java.net.HttpURLConnection;
import java.sql.SQLException;

import org.json.JSONObject;

import unnamed.BackendException;
import unnamed.AuthCallback;
import unnamed.AndroidBackend;
import unnamed.ButterKnifeDialogFragment;
import unnamed.DateUtils;
import unnamed.InsufficientCoinsDialog;
import unnamed.AppLog;
import unnamed.NullActivityException;
import unnamed.PayoutCallback;
import unnamed.RequestParams;

/**
 * The BindView fields are filled by PayoutFragment_PayoutDialog_ViewBinding and set back to null
 * by its unbind.
 */
public class PayoutFragment_PayoutDialog extends ButterKnifeDialogFragment {

    /*
    UI Components
     */
    @BindView(R.id.edit_email)
    EditText editEmail;

    /**
     * Visible only when no saved e-mail exists or the user starts editing the prefilled one; its
     * visibility decides which check path confirm takes.
     */
    @BindView(R.id.edit_repeat_email)
    EditText editRepeatEmail;

    /**
     * Shows the option name for non-paypal modes; for paypal it is hidden and paypalLogo is shown
     * instead.
     */
    @BindView(R.id.header_text)
    TextView headerText;

    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.payout_description)
    TextView payoutDescription;

    /**
     * Clicking it leads to displayHelpCenter; for paypal it gets a hint text whose trailing
     * global_here string is coloured red.
     */
    @BindView(R.id.payout_hint)
    TextView payoutHint;

    /**
     * Made visible only for a promoted type in paypal mode.
     */
    @BindView(R.id.payout_promotion_hint)
    TextView payoutPromotionHint;

    @BindView(R.id.positive_button)
    Button positiveButton;

    /**
     * Receives the errors for the first e-mail field and most backend errors; it is hidden
     * together with emailRepeatInputLayout for non-paypal modes.
     */
    @BindView(R.id.email_layout)
    TextInputLayout emailInputLayout;

    @BindView(R.id.email_repeat_layout)
    TextInputLayout emailRepeatInputLayout;

    @BindView(R.id.paypal_logo)
    ImageView paypalLogo;

    /*
    Model
     */
    private PayoutCallback callback;
    /**
     * Loaded in onCreateView, where its temp type is set from a separate query; confirm, the
     * response callback and the insufficient-coins dialog all read it.
     */
    private PayoutOptionEntity payoutOption;
    /**
     * False while a request is in flight. It gates cancel(), and onDismiss uses it to decide
     * whether a dismissal goes through. showError, the response callback or a failure in confirm()
     * sets it back to true.
     */
    private boolean canSubmit = true;

    /**
     * Focuses the layout, shows the message and unlocks the dialog so the user can retry. With a
     * null layout nothing happens at all, so neither canSubmit nor the button is reset.
     */
    private void showError(@Nullable TextInputLayout inputLayout, String error) {
        if (inputLayout != null) {
            inputLayout.requestFocus();
            inputLayout.setError(error);
            canSubmit = true;
            positiveButton.setEnabled(true);
        }
    }

    /**
     * notValid true selects the "not valid" text (empty or malformed address), false selects the
     * "not match" text.
     */
    private void showEmailError(@Nullable TextInputLayout inputLayout, boolean notValid) {
        if (notValid) {
            showError(inputLayout, getString(R.string.dialog_fragment_payout_email_error_not_valid));
        } else {
            showError(inputLayout, getString(R.string.dialog_fragment_payout_email_error_not_match));
        }
    }

    /**
     * The dialog is recreated from its Bundle, which holds only the two ids; the entities are
     * loaded again in onCreateView. payoutOption must already have its temp type set.
     */
    @NonNull
    public static PayoutFragment_PayoutDialog newInstance(final PayoutOptionEntity payoutOption) {
        final PayoutFragment_PayoutDialog payoutFragmentDialog = new PayoutFragment_PayoutDialog();
        final Bundle bundle = new Bundle();
        bundle.putInt("type_id", payoutOption.getTempType().getId());
        bundle.putInt("option_id", payoutOption.getId());
        payoutFragmentDialog.setArguments(bundle);
        return payoutFragmentDialog;
    }

    /**
     * Does nothing while a request is pending, so this button cannot close the dialog mid-request;
     * exceptions are logged instead of reaching the click handler.
     */
    @OnClick(R.id.cancel_button)
    public void cancel() {
        try {
            if (canSubmit) {
                AppLog.logUserEvent("payout_dialog_fragment_cancel_payout_button_clicked", getActivity());
                this.getDialog().dismiss();
            }
        } catch (Throwable exception) {
            AppLog.error("Error clicking Button ", exception, getContext());
        }
    }

    /**
     * The server reply is handled in the AuthCallback below. Every early return during the e-mail
     * checks goes through showError, which unlocks the dialog again.
     */
    @OnClick(R.id.positive_button)
    public void confirm() {
        try {
            if (!canSubmit) {
                this.getDialog().dismiss();
            }
            AppLog.logUserEvent("payout_dialog_fragment_confirm_payout_button_clicked", getActivity());
            // Locks the dialog before any checks run; each failing check below unlocks it through
            // showError.
            canSubmit = false;
            positiveButton.setEnabled(false);
            // Stays null for non-paypal modes; after a success, a non-null value is stored as the
            // user's cash payout e-mail.
            String atLeastTheEmailInCasePayPal = null;
            final RequestParams params = new RequestParams();
            // The request carries getIdOption, while the arguments use getId as the database key.
            params.put("option", String.valueOf(payoutOption.getIdOption()));
            // Only the paypal mode, compared ignoring case, needs an e-mail; other modes send just
            // the option.
            if (payoutOption.getTempType().getMode().equalsIgnoreCase("paypal")) {
                final String email = editEmail.getText().toString();
                atLeastTheEmailInCasePayPal = email;
                final String emailRepeated = editRepeatEmail.getText().toString();
                if (editRepeatEmail.getVisibility() == View.VISIBLE) {
                    if (email.isEmpty()) {
                        showEmailError(emailInputLayout, true);
                        return;
                    } else if (!DateUtils.validateEmail(email)) {
                        showEmailError(emailInputLayout, true);
                        return;
                    } else if (emailRepeated.isEmpty()) {
                        showEmailError(emailRepeatInputLayout, true);
                        return;
                    } else if (!DateUtils.validateEmail(emailRepeated)) {
                        showEmailError(emailRepeatInputLayout, true);
                        return;
                    } else if (!email.equalsIgnoreCase(emailRepeated)) {
                        showEmailError(emailRepeatInputLayout, false);
                        return;
                    }
                } else {
                    // A hidden repeat field means the field was prefilled. Inside the paypal
                    // branch this condition holds again, so the text is compared with the saved
                    // cash payout e-mail; if it differs, the field is cleared and the repeat field
                    // is shown to force a confirmed re-entry.
                    final String savedEmail = payoutOption.getTempType().getMode().equalsIgnoreCase("paypal") ?
                            AndroidBackend.getInstance(getActivity()).getAndroidUser().getCashPayoutEmail() :
                            AndroidBackend.getInstance(getActivity()).getAndroidUser().getEmail();
                    if (!email.equalsIgnoreCase(savedEmail)) {
                        showEmailError(emailRepeatInputLayout, false);
                        editEmail.setText(null);
                        editRepeatEmail.setVisibility(View.VISIBLE);
                        editRepeatEmail.requestFocus();
                        return;
                    }
                }
                // Reached only after the checks above have passed.
                params.put("email", email);
            }
            // An effectively final copy, so the anonymous callback can capture it.
            final String atLeastTheEmailInPayPalCaseIsDefinedByTheUser = atLeastTheEmailInCasePayPal;
            final boolean promoted = payoutOption.getTempType().isPromoted();
            // The endpoint ends with the type's getIdType value; for example, an id of 3 gives
            // "/api/mobile/payout/request/3".
            AndroidBackend.getInstance(getActivity())
                    .sendData(getActivity(), "/api/mobile/payout/request/" + payoutOption.getTempType().getIdType(), params, new AuthCallback() {
                        @Override
                        public void onSuccess(int code, JSONObject responseJSON) {
                            AppLog.cinfo("Payout request successfully sent. code = " + code + ", JSONObject = " + responseJSON, getContext());
                            // Storing the submitted address lets the next dialog prefill it and
                            // keep the repeat field hidden.
                            if (atLeastTheEmailInPayPalCaseIsDefinedByTheUser != null) {
                                AndroidBackend.getInstance(getActivity()).getAndroidUser().setCashPayoutEmail(atLeastTheEmailInPayPalCaseIsDefinedByTheUser);
                            }
                            if (callback != null) {
                                callback.onPayoutExecuted(true, promoted);
                            }
                            // Unlocks before dismissing, because onDismiss completes a dismissal
                            // only when canSubmit is true.
                            canSubmit = true;
                            positiveButton.setEnabled(true);
                            getDialog().dismiss();
                        }

                        @Override
                        public void onError(int code, int errorType, Exception exception) {
                            AppLog.error("Failed to send payout request: " + exception.getMessage(), exception, getActivity());
                            // A 400 response keeps the dialog open with an inline error, except
                            // when the wallet is too small; any other code reports failure to the
                            // callback and closes the dialog.
                            if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                                if (errorType == BackendException.ErrorType.PAYPAL_EMAIL_ALREADY_TAKEN.getCode()) {
                                    AppLog.warn("Paypal email already used");
                                    showError(emailInputLayout, getString(R.string.dialog_fragment_payout_email_error_taken));
                                } else if (errorType == BackendException.ErrorType.MULTIPLE_PAYPAL_EMAIL_IN_USE.getCode()) {
                                    showError(emailInputLayout, getString(R.string.dialog_fragment_payout_email_error_payout_period));
                                } else if (errorType == BackendException.ErrorType.PAYOUT_WALLET_NOT_BIG_ENOUGH.getCode()) {
                                    // Unlocks first so that onDismiss lets the dismissal below go
                                    // through; the positive button is not re-enabled because the
                                    // dialog closes.
                                    canSubmit = true;
                                    getDialog().dismiss();
                                    // The replacement dialog needs an activity; without one the
                                    // case is only logged.
                                    if (getActivity() != null)
                                        InsufficientCoinsDialog.newInstance(payoutOption, getActivity()).show(getFragmentManager(), "");
                                    else
                                        AppLog.error("AppLikeReviewException", new NullActivityException(), getContext());
                                } else {
                                    // Any other 400 error type shows a generic retry message under
                                    // the first e-mail field.
                                    showError(emailInputLayout, getString(R.string.global_general_error_please_try_again));
                                }
                            } else {
                                // Codes other than 400, for example 500, report failure together
                                // with the promotion flag.
                                if (callback != null) {
                                    callback.onPayoutExecuted(false, promoted);
                                }
                                canSubmit = true;
                                positiveButton.setEnabled(true);
                                getDialog().dismiss();
                            }
                        }
                    });

        } catch (Throwable exception) {
            // Any exception above, such as a null payoutOption after a failed load, is logged and
            // the dialog is unlocked.
            AppLog.error("Error clicking Button ", exception, getContext());
            canSubmit = true;
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Dismisses first and then lets the callback open the help center; without a callback only the
     * dismissal happens.
     */
    @OnClick(R.id.payout_hint)
    public void displayHelpCenter() {
        dismiss();
        if (callback != null) {
            callback.onDisplayHelpCenter();
        }
    }


    /**
     * Tapping a prefilled e-mail clears it and shows the repeat field, which moves confirm to the
     * full two-field check. onCreateView also sets a click listener that does the same.
     */
    @OnClick(R.id.edit_email)
    public void edit() {
        try {
            if (editRepeatEmail.getVisibility() != View.VISIBLE) {
                editEmail.setText(null);
                editRepeatEmail.setVisibility(View.VISIBLE);
            }
        } catch (Throwable exception) {
            AppLog.error("Error clicking Button ", exception, getContext());
        }
    }

    /**
     * Clears an earlier error as soon as the text changes.
     */
    @OnTextChanged(R.id.edit_email)
    public void editEmail() {
        emailInputLayout.setError(null);
    }

    @OnTextChanged(R.id.edit_repeat_email)
    public void editEmailRepeat() {
        emailRepeatInputLayout.setError(null);
    }

    /**
     * Reloads the option and its type by the ids from newInstance. If either query throws, the
     * inflated layout is returned with none of its views filled.
     */
    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = bindLayout(inflater, container, R.layout.dialog_fragment_payout);
        try {
            try {
                payoutOption = DatabaseHelper.getHelper(getActivity()).getPayoutOptionDao().queryForId(getArguments().getInt("option_id"));
            } catch (SQLException exception) {
                AppLog.error("An error occurred while querying for PayoutOptionEntity " + getArguments().getInt("option_id") + " in the database:",
                        exception, getActivity());
                return view;
            }
            try {
                payoutOption.setTempType(DatabaseHelper.getHelper(getActivity()).getPayoutTypeDao().queryForId(getArguments().getInt("type_id")));
            } catch (SQLException exception) {
                AppLog.error("An error occurred while querying for a PayoutTypeEntity " + getArguments().getInt("type_id") + " in the database:",
                        exception, getActivity());
                return view;
            }
            // requestFeature has to run before the dialog's content is set, so it is called here,
            // while the view is created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            description.setText(payoutOption.getTempType().getDescription());
            // Fills the description template with the formatted units and the value in the
            // option's currency.
            payoutDescription.setText(getString(R.string.dialog_fragment_payout_description, DateUtils.formatUnits(payoutOption.getUnits()),
                    DateUtils.formatCurrencyValue(payoutOption.getValue(), payoutOption.getCurrency())));
            if (payoutOption.getTempType().getMode().equalsIgnoreCase("paypal")) {
                headerText.setVisibility(View.GONE);
                paypalLogo.setVisibility(View.VISIBLE);
                // The hint ends with the global_here string, which is also the only replacement
                // and is coloured red.
                final String messageHint = getString(R.string.dialog_fragment_payout_paypal_hint) + " " + getString(R.string.global_here);
                final String[] replacements = new String[]{getString(R.string.global_here),};
                final int[] replacementColors = new int[]{ContextCompat.getColor(getContext(), R.color.red),};
                DateUtils.formatTextWithColorSpan(payoutHint, messageHint, replacements, replacementColors);
                // A saved cash payout e-mail prefills the field and keeps the repeat field hidden;
                // without one both fields start visible, so confirm requires the address to be
                // typed and repeated.
                final String cashPayoutEmail = AndroidBackend.getInstance(getActivity()).getAndroidUser().getCashPayoutEmail();
                if (cashPayoutEmail != null) {
                    editEmail.setText(cashPayoutEmail);
                } else {
                    editRepeatEmail.setVisibility(View.VISIBLE);
                }
                if (payoutOption.getTempType().isPromoted()) {
                    payoutPromotionHint.setVisibility(View.VISIBLE);
                }
                editEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editRepeatEmail.getVisibility() != View.VISIBLE) {
                            editEmail.setText(null);
                            editRepeatEmail.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                // Non-paypal modes show the option name as header and hide both e-mail layouts;
                // confirm then sends only the option.
                headerText.setVisibility(View.VISIBLE);
                headerText.setText(payoutOption.getName());
                paypalLogo.setVisibility(View.GONE);
                payoutHint.setText(getString(R.string.dialog_fragment_payout_hint));
                emailInputLayout.setVisibility(View.GONE);
                emailRepeatInputLayout.setVisibility(View.GONE);
            }
        } catch (Throwable exception) {
            // Any other failure is logged, and the partly filled view is still returned.
            AppLog.wtf("Fatal error: could not create view for PayoutFragment_PayoutDialogFragment: ", exception, getContext());
        }
        return view;
    }

    /**
     * Hands the dismissal to the superclass only while canSubmit is true; while a request is
     * pending it is dropped.
     */
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        if (canSubmit) {
            super.onDismiss(dialogInterface);
        }
    }

    /**
     * The dialog window exists by now, so it is set to full width with content height and given
     * the animation style; the null check covers a fragment shown without a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getDialog() != null) {
                AppLog.logUserEvent("payout_dialog_fragment_on_start_user_sees_payout_dialog", getContext());
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            }
        } catch (Throwable exception) {
            AppLog.error("Error on start Dialog", exception, getContext());
        }
    }

    /**
     * Optional: every use of callback checks it for null first.
     */
    public void setCallback(PayoutCallback callback) {
        this.callback = callback;
    }
}
