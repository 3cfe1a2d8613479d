/*
 * Shows a one-button notice whose title, message and OK label come from string resources, with the
 * message formatted around a payout option's units. Callers should create it through newInstance,
 * since the constructor sets a tag and the callback but no texts. Any button press only dismisses
 * it, and onStart stretches the window to full width with wrapped height and applies the dialog
 * animation style.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.R;

public final class InsufficientCoinsDialog extends AppLikeDialog
        implements AppLikeDialog.Callback {

    public InsufficientCoinsDialog() {
        super();
        dialogTag = "limit_not_reached_dialog_fragment";
        setCallback(this);
    }

    /**
     * Erzeuge diesen Dialog mit den Texten zur Auszahloption
     */
    public static InsufficientCoinsDialog newInstance(PayoutOptionEntity entity, Context context) {
        InsufficientCoinsDialog insufficientCoinsDialog = new InsufficientCoinsDialog();
        // The message resource takes the formatted units as its one format argument; the Context
        // is used here only to resolve the strings.
        insufficientCoinsDialog.setTexts(context.getString(R.string.insufficient_coins_dialog_tv_title),
                context.getString(R.string.insufficient_coins_dialog_tv_text,
                        DateUtils.formatUnits(entity.getUnits())),
                context.getString(R.string.dialog_fragment_btn_text_ok));
        return insufficientCoinsDialog;
    }

    @Override
    public void onClick(int whichButton) {
        getDialog().dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Any failure, such as a null window, is logged rather than thrown, so onStart always
        // returns normally.
        try {
            if (getDialog() != null) {
                this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                this.getDialog().getWindow().setWindowAnimations(R.style.dialogFragment);
            }
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for PayoutFragment_LimitNotReachedDialogFragment: ", e, getContext());
        }
    }

}
