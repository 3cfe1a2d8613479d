/*
 * Shows an information dialog about a payout request and adjusts its text from three boolean
 * arguments. On failure it replaces the header and description with error texts; it shows an
 * e-mail warning when the address is not verified, and it shows or hides a paypal hint. The
 * positive button closes the dialog and opens the user screen in MainActivity on tab 1, while the
 * neutral button only closes it. Both button presses and the dialog start are logged as user
 * events.
 */
package de.miralor.applike.dialogfragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;

import unnamed.ButterKnifeDialogFragment;
import unnamed.AppLog;
import unnamed.NavItem;

public class PayoutFragment_RequestInfoDialog extends ButterKnifeDialogFragment {
    /**
     * Argument keys read in onCreateView; callers put booleans under these names.
     */
    public static final String KEY_SUCCESS = "success";
    public static final String KEY_EMAIL_VERIFIED = "email_verified";
    public static final String KEY_PAYPAL = "paypal";

    /*
    UI Components
     */
    @BindView(R.id.header_text)
    TextView headerText;

    @BindView(R.id.description)
    TextView description;

    @BindView(R.id.email_error)
    TextView emailError;

    @BindView(R.id.paypal_hint)
    TextView paypalHint;

    /*
    Event Handling
     */


    @OnClick(R.id.positive_button)
    public void confirm() {
        AppLog.logUserEvent("request_info_dialog_fragment_confirm_button_clicked", getContext());
        this.getDialog().dismiss();
        final Bundle args = new Bundle();
        // Index 1 of the user view's tabs is passed through the arguments; the host must be a
        // MainActivity, or the cast throws ClassCastException.
        args.putInt("displayTab", 1);
        ((MainActivity) getActivity()).displayView(NavItem.USER, args);
    }

    @OnClick(R.id.neutral_button)
    public void neutral() {
        AppLog.logUserEvent("request_info_dialog_fragment_neutral_button_clicked", getContext());
        this.getDialog().dismiss();
    }


    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        final View view = bindLayout(inflater, container, R.layout.dialog_fragment_request_info);
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A missing key reads as false, so a missing KEY_SUCCESS shows the error texts and a
            // missing KEY_EMAIL_VERIFIED shows the warning.
            final boolean emailVerified = getArguments().getBoolean(KEY_EMAIL_VERIFIED);
            final boolean success = getArguments().getBoolean(KEY_SUCCESS, false);
            final boolean isPaypal = getArguments().getBoolean(KEY_PAYPAL);
            // Texts are replaced only on failure; on success the layout's own header and
            // description stay.
            if (!success) {
                headerText.setText(R.string.global_general_error_please_try_again);
                description.setText(R.string.dialog_fragment_request_info_tab_not_completed_description);
            }
            if (!emailVerified) {
                emailError.setVisibility(View.VISIBLE);
            }
            // Visibility is set in both branches, so the layout's default does not matter.
            if (isPaypal) {
                paypalHint.setVisibility(View.VISIBLE);
            } else {
                paypalHint.setVisibility(View.GONE);
            }
        } catch (Throwable exception) {
            AppLog.wtf("Fatal error: could not create view for PayoutFragment_RequestInfoDialogFragment: ", exception, getContext());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (getDialog() != null) {
                AppLog.logUserEvent("request_info_dialog_fragment_on_start_user_sees_request_info_dialog", getContext());
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
            }
        } catch (Throwable exception) {
            AppLog.error("Error on start Dialog", exception, getContext());
        }
    }
}
