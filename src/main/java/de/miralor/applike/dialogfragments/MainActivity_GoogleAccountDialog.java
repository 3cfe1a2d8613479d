/*
 * Shows a one- or two-button prompt about a Google account, with texts supplied to the getDialog
 * factory. onCreateView applies those texts over the layout defaults, upper-cases the first button
 * and hides the second when only one button is used. With two buttons, the first button opens the
 * system add-account screen for Google accounts and the activity gets the result; otherwise the
 * first button and the second button both report to the Callback set by setCallback.
 */
package de.miralor.applike.dialogfragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;

import unnamed.ButterKnifeDialogFragment;
import unnamed.AppLog;

public class MainActivity_GoogleAccountDialog extends ButterKnifeDialogFragment {

    /**
     * Request code under which the host activity receives the result of the add-account screen.
     */
    public static final int REQUEST_CODE_CREATE_ACCOUNT = 2387;
    /**
     * The only value ever passed to the callback, by both the one-button positive path and delay.
     */
    public static final int BUTTON = 0;
    private int buttonCount;
    private AppLikeDialog.Callback callback;
    private String[] texts;
    @BindView(R.id.mainActivityGoogleAccountdialogheader)
    TextView header;
    @BindView(R.id.dialogDescription)
    TextView description;
    @BindView(R.id.dialogPositiveButton)
    Button first;
    @BindView(R.id.dialogNegativeButton)
    Button second;


    /**
     * Creates the dialog.
     * @param buttonCount       1 or 2 buttons
     * @param texts             header, description, button1, button2 if buttonCount = 2. If unwanted text (e.g. header) set null at index
     * @return the new dialog
     */
    public static MainActivity_GoogleAccountDialog getDialog(int buttonCount, String[] texts) {
        if(buttonCount <= 0 && buttonCount > 2) {
            throw new IllegalArgumentException("Can only display one or two buttons.");
        }
        // The text count must equal buttonCount + 2: with one button that is header, description
        // and button text (3), with two buttons four texts. A null array skips this check, and the
        // layout's own texts are used.
        if(texts != null && texts.length != buttonCount + 2) {
            throw new IllegalArgumentException("There must be buttons + 2 texts.");
        }
        MainActivity_GoogleAccountDialog dialog = new MainActivity_GoogleAccountDialog();
        dialog.buttonCount = buttonCount;
        dialog.texts = texts;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.mainactivity_google_account_dialog);
        try {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // A null entry in texts keeps the layout's own text for that view.
            if(texts != null && texts[0] != null) {
                header.setText(texts[0]);
            }
            if(texts != null && texts[1] != null) {
                description.setText(texts[1]);
            }
            // The first button is always upper-cased, whether its text comes from texts[2] or from
            // the layout.
            String firstButtonString = texts != null && texts[2] != null ? texts[2].toUpperCase() : first.getText().toString().toUpperCase();
            first.setText(firstButtonString);
            // With one button, texts has only three entries, so texts[3] is read only in the
            // two-button case.
            if(buttonCount == 1) {
                second.setVisibility(View.GONE);
            } else if(texts != null && texts[3] != null) {
                second.setText(texts[3]);
            }
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_GoogleAccountDialog: ", e, getContext());
        }
        return view;
    }


    @OnClick(R.id.dialogPositiveButton)
    public void createAccount() {
        try {
            AppLog.logUserEvent("google_account_dialog_create_account_button_clicked", getContext());
            if(isAdded()) {
                // With two buttons this one always starts account creation and closes the dialog;
                // with one button it reports to the callback and leaves closing the dialog to the
                // callback.
                if (buttonCount == 2) {
                    //If there are two buttons the button must start account creation process
                    Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
                    // The filter limiting the add-account screen to Google accounts is added only
                    // on API 18 and above; older devices get the unfiltered screen.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        intent.putExtra(
                                Settings.EXTRA_ACCOUNT_TYPES,
                                new String[] { "com.google" });
                    }
                    // The result goes to the host activity, not to this fragment, under
                    // REQUEST_CODE_CREATE_ACCOUNT.
                    getActivity().startActivityForResult(intent, REQUEST_CODE_CREATE_ACCOUNT);
                    getDialog().dismiss();
                }  else if (callback != null){
                    callback.onClick(BUTTON);
                }
            }
        } catch (Throwable e) {
            AppLog.error("Error clicking Button ", e, getContext());
        }
    }

    @OnClick(R.id.dialogNegativeButton)
    public void delay() {
        AppLog.logUserEvent("google_account_dialog_delay_button_clicked", getContext());
        if (callback != null) {
            callback.onClick(BUTTON);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            AppLog.logUserEvent("google_account_dialog_on_start_user_sees_google_account_dialog", getContext());
            // make the Dialog full width
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    /**
     * Not part of getDialog, so a callback has to be set separately on each new instance.
     */
    public void setCallback(AppLikeDialog.Callback callback) {
        this.callback = callback;
    }
}
