/*
 * Butter Knife binding for the email fragment. The constructor fills emailInputLayout and
 * emailEditText from the inflated view and wires three listeners on the edit text: onAction,
 * focusEmailEdit and editEmail. unbind nulls the fields and removes those same listeners. The
 * TextWatcher is kept in a field because removeTextChangedListener needs the same instance that
 * was added.
 */
package de.miralor.applike.registration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class Super_RegisterActivity_EmailFragment_ViewBinding implements Unbinder {
  private Super_RegisterActivity_EmailFragment target;

  private View emailEditTextView;
  private TextWatcher emailEditTextWatcher;

  @UiThread public Super_RegisterActivity_EmailFragment_ViewBinding(final Super_RegisterActivity_EmailFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and these description strings name the field
    // and methods in that error.
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.emailInputLayout, "field 'emailInputLayout'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.email_email,
        "field 'emailEditText', method 'onAction', method 'focusEmailEdit', and method 'editEmail'");
    target.emailEditText = Utils.castView(view, R.id.email_email, "field 'emailEditText'", EditText.class);
    emailEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The fragment's return value is passed through, so the fragment decides whether the
        // action is consumed.
        return target.onAction(v, actionId);
      }
    });
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public final void onFocusChange(View v, boolean hasFocus) {
        target.focusEmailEdit(hasFocus);
      }
    });
    emailEditTextWatcher = new TextWatcher() {
      @Override public final void afterTextChanged(Editable s) {
      }
      @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      // Only onTextChanged forwards, and it hands over the full new text on each change.
      @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {
        target.editEmail(s);
      }
    };
    ((TextView) view).addTextChangedListener(emailEditTextWatcher);
  }

  @Override @CallSuper public void unbind() {
    Super_RegisterActivity_EmailFragment target = this.target;
    // Unbinding twice throws. The target is cleared first, and the local copy is used to null its
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emailInputLayout = null;
    target.emailEditText = null;

    ((TextView) emailEditTextView).setOnEditorActionListener(null);
    emailEditTextView.setOnFocusChangeListener(null);
    ((TextView) emailEditTextView).removeTextChangedListener(emailEditTextWatcher);
    emailEditTextWatcher = null;
    emailEditTextView = null;
  }
}
