/*
 * Shows a dialog fragment that inflates a layout, fills in the image, title and text, and adds one
 * button per label. The settings come from the static factory or the setters and must be in place
 * before the view is created. onCreateView reads them once and builds the buttons. Every button
 * press, and every cancel through onCancel, goes through onButtonClicked. That method logs a user
 * event named after dialogTag and then passes the index on to the callback. Without a callback it
 * dismisses the dialog itself for real buttons.
 */
package de.miralor.applike.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.miralor.applike.R;

import unnamed.AppLog;
import unnamed.ButterKnifeDialogFragment;

/**
 * Dialog with an optional image, a title, a text and a row of buttons. Its layout holds the views
 * {@code dialog_image}, {@code dialog_title}, {@code dialog_text} and the button row
 * {@code dialog_buttons}, into which one button per label is added. The callback gets the index of
 * the pressed button (0 for the first) or -1 when the dialog is left without a button.
 */
public class AppLikeDialog extends ButterKnifeDialogFragment {

    /**
     * Prefix of the user events logged by this dialog.
     */
    protected String dialogTag = "applike_dialog";
    /**
     * Image shown above the title; 0 shows none.
     */
    protected int iconResId;

    /**
     * Default layout for instances made with the constructor and not with getDialog.
     */
    private int layoutResId = R.layout.simple_dialog;
    private String title;
    private String text;
    /**
     * Starts empty, so a dialog with no labels set shows no buttons instead of failing in the
     * button loop.
     */
    private String[] buttons = new String[0];
    /**
     * Applied to the dialog in onCreateView, so changing it after the view exists has no effect.
     */
    private boolean cancelOnTouchOutside = true;
    /**
     * When set, it alone decides what a press does; onButtonClicked then does not dismiss the
     * dialog.
     */
    private Callback callback;

    /**
     * Builds a dialog from the given layout, texts and button labels (button 0 first).
     */
    public static AppLikeDialog getDialog(String tag, @LayoutRes int layoutRes, String title, String text, String... buttons) {
        AppLikeDialog dialog = new AppLikeDialog();
        dialog.dialogTag = tag;
        dialog.layoutResId = layoutRes;
        dialog.title = title;
        dialog.text = text;
        // The varargs array is stored as given, so the label order is the index order reported to
        // the callback.
        dialog.buttons = buttons;
        return dialog;
    }

    public void setImage(@DrawableRes int resId) {
        this.iconResId = resId;
    }

    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Sets the title (first), the label of the single button (last; null shows no button) and the
     * text lines in between, which are shown as paragraphs. Two texts set title and text only.
     */
    public void setTexts(String... texts) {
        // With more than two texts, the last one is the button label; for example ("T", "a", "b",
        // "OK") gives last = 3, so the title is "T", the text is "a\n\nb" and there is one button
        // "OK". A single text gives an empty body and no button.
        int last = texts.length > 2 ? texts.length - 1 : texts.length;
        title = texts[0];
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i < last; i++) {
            if (lines.length() > 0) {
                lines.append("\n\n");
            }
            lines.append(texts[i]);
        }
        text = lines.toString();
        // The label must lie past the body lines and be non-null, or the dialog gets no button.
        buttons = last < texts.length && texts[last] != null ? new String[]{texts[last]} : new String[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, layoutResId);
        try {
            if (getDialog() != null) {
                // The title bar is turned off on the dialog window before the fragment's view is
                // put into it, so only the layout's own title view shows.
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
            ImageView image = view.findViewById(R.id.dialog_image);
            // The default 0 hides the image view, so the layout does not leave an empty gap.
            if (iconResId != 0) {
                image.setImageResource(iconResId);
            } else {
                image.setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.dialog_text)).setText(text);

            ViewGroup buttonRow = view.findViewById(R.id.dialog_buttons);
            for (int i = 0; i < buttons.length; i++) {
                // Copied into a final local so each listener reports its own button's index and
                // not the loop counter's final value.
                final int which = i;
                Button button = new Button(getContext());
                button.setText(buttons[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClicked(which);
                    }
                });
                buttonRow.addView(button);
            }
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create view for AppLikeDialog " + dialogTag + ": ", t, getContext());
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then no "sees
        // dialog" event is logged.
        if (getDialog() != null) {
            AppLog.logUserEvent(dialogTag + "_on_start_user_sees_dialog", getContext());
        }
    }

    /**
     * Leaving the dialog by back press or a touch outside reports -1.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Sends -1 through the same path as the buttons, so the cancel is logged and the callback
        // is told about it.
        onButtonClicked(-1);
    }

    private void onButtonClicked(int which) {
        // The event name carries the index, so a cancel is logged with the suffix
        // "_on_click_button_-1".
        AppLog.logUserEvent(dialogTag + "_on_click_button_" + which, getContext());
        if (callback != null) {
            callback.onClick(which);
        } else if (which >= 0) {
            dismiss();
        }
    }

    /**
     * Receives the index of the pressed button, or -1 when the dialog was cancelled.
     */
    public interface Callback {
        void onClick(int which);
    }
}
