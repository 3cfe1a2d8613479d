/*
 * Dialog whose texts come from the layout on success, or switch to error texts when the success
 * flag is missing or false. Its only button logs the tap and closes it.
 */
package de.miralor.applike.dialogfragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.ButterKnifeDialogFragment;

/**
 * Result dialog shown after a PayPal payout of a promoted payout type by a verified user. It reads
 * the argument keys of {@link PayoutFragment_RequestInfoDialog}.
 */
public class PayoutFragment_PayPalPromotionDialog extends ButterKnifeDialogFragment {

    @Override
    @NonNull
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // Inflated before the try so a view is always returned, even if the setup below throws.
        final View view = bindLayout(inflater, container, R.layout.dialog_fragment_paypal_promotion);
        try {
            // The title feature has to be requested before the dialog's content is shown, so it is
            // done while the view is created.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A failed request shows the error texts of the request info dialog instead.
            if (!getArguments().getBoolean(PayoutFragment_RequestInfoDialog.KEY_SUCCESS, false)) {
                ((TextView) view.findViewById(R.id.header_text)).setText(R.string.global_general_error_please_try_again);
                ((TextView) view.findViewById(R.id.description)).setText(R.string.dialog_fragment_request_info_tab_not_completed_description);
            }
            view.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.logUserEvent("paypal_promotion_dialog_fragment_confirm_button_clicked", getContext());
                    dismiss();
                }
            });
        } catch (Throwable exception) {
            // Any failure is logged and the partly set-up view is still returned, so the dialog
            // opens regardless.
            AppLog.wtf("Fatal error: could not create view for PayoutFragment_PayPalPromotionDialog: ", exception, getContext());
        }
        return view;
    }
}
