/*
 * Base class for the email page of registration. onCreateView fills the email field and locks or
 * unlocks it. Every edit, the Done key and the no-argument checkEmailAddress pass the text to the
 * abstract checkEmailAddress that subclasses supply. The host must be a RegisterEmailActivity,
 * stored in onAttach, so that focusing the field can expand the layout.
 */
package de.miralor.applike.registration;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import de.miralor.applike.R;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.ButterKnifeFragment;
import unnamed.EmailHashUtils;
import unnamed.GoogleAccountUtils;

public abstract class Super_RegisterActivity_EmailFragment extends ButterKnifeFragment {

  /**
   * onCreateView reads this key from getArguments, so the fragment expects an arguments bundle
   * holding the hashed email.
   */
  public static final String HASHED_EMAIL_ADDRESS = "hashed_email_address";

  @BindView(R.id.emailInputLayout) TextInputLayout emailInputLayout;
  @BindView(R.id.email_email) EditText emailEditText;
  protected RegisterEmailActivity activity;

  /**
   * For an unregistered user, a device Google account matching the hash is filled in and locked.
   * Otherwise the chosen account, or else the first device account, is compared with the hash. On
   * a match it is filled in and locked. On a mismatch it is filled in only when no hash is stored,
   * and the field is emptied otherwise; either way it stays editable. A registered user sees the
   * stored email, which is editable only when it is null.
   */
  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = bindLayout(inflater, container, R.layout.fragment_register_email);
    try {
      String hashedEmail = getArguments().getString(HASHED_EMAIL_ADDRESS);
      String matchingGoogleMail = EmailHashUtils.checkIfHashedEmailMatchesGoogleMail(hashedEmail, getContext());
      if (!AndroidBackend.getInstance(getContext()).getAndroidUser().isRegistered()) {
        if (matchingGoogleMail != null) {
          emailEditText.setText(matchingGoogleMail);
          emailEditText.setEnabled(false);
          AppLog.cinfo("User has determined email address that has to be used", getContext());
        } else {
          String mail = null;
          if (GoogleAccountUtils.hasChosenGoogleAccount(getActivity()))
            mail = GoogleAccountUtils.getChosenGoogleAccount(getActivity()).name; // gets the google account the user has chosen
          else if (GoogleAccountUtils.getGoogleAccounts(getActivity()).length > 0)
            mail = GoogleAccountUtils.getGoogleAccounts(getActivity())[0].name; // gets the first google account of the device
          if (!EmailHashUtils.areHashedEqual(hashedEmail, mail)) {
            if (hashedEmail == null && mail != null) {
              emailEditText.setText(mail);
              emailEditText.setEnabled(true);
            } else {
              emailEditText.setText(null);
              emailEditText.setEnabled(true);
            }
          } else {
            emailEditText.setText(mail);
            emailEditText.setEnabled(false);
          }
        }
      } else {
        String mail = AndroidBackend.getInstance(
            getContext()).getAndroidUser().getEmail(); // gets the email address saved in the AndroidUser instance
        emailEditText.setText(mail);
        emailEditText.setEnabled(mail == null);
      }
      emailEditText.setSelected(false);
    } catch (Throwable t) {
      AppLog.wtf("Fatal error: could not create view of RegisterActivity_EmailFragment: ", t, getContext());
    }
    return view;
  }

  /**
   * isFinal is false for edits and the Done key, and true for the no-argument checkEmailAddress.
   */
  public abstract void checkEmailAddress(@Nullable String email, boolean isFinal);

  @OnEditorAction(R.id.email_email) public boolean onAction(TextView v, int actionId) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      checkEmailAddress(v.getText().toString(), false);
    }
    // Returning false leaves the Done action to the default handling as well.
    return false;
  }
  public void checkEmailAddress() {
    // This does nothing until the view is bound or after it has been unbound, while emailEditText
    // is null.
    if (emailEditText != null)
      checkEmailAddress(emailEditText.getText().toString(), true);
  }

  @OnTextChanged(R.id.email_email) public void editEmail(CharSequence s) {
    // Each change clears the error shown before the text is checked again.
    emailInputLayout.setError(null);
    checkEmailAddress(s.toString(), false);
  }

  @OnFocusChange(R.id.email_email) public void focusEmailEdit(boolean focused) {
    // Focusing the field asks the host activity to expand the layout.
    if (focused) activity.animateFullLayoutState();
  }

  public void showSoftKeyboard() {
    if (emailEditText != null) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      emailEditText.requestFocus();
      imm.showSoftInput(emailEditText, 0);
    }
  }

  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    if (context instanceof Activity) {
      @Nullable Activity activity = (Activity) context;
      try {
        this.activity = (RegisterEmailActivity) activity;
      } catch (ClassCastException e) {
        // A host of any other type is only logged, and activity stays null.
        AppLog.error("The class " + activity.toString() + " must implement OnEmailSelectedListener");
      }
    }
  }
}
