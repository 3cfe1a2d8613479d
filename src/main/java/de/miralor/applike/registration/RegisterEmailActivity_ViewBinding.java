/*
 * Connects a RegisterEmailActivity to its views and click handlers. The constructor fills ten view
 * fields and sends the age field's editor actions to onEditorAction. Clicks on the forgot-password
 * view go to resetPassword, and clicks on the send button go to sendRegistrationRequestButton. The
 * three views with listeners are kept so unbind() can detach the listeners after clearing the
 * fields. unbind() works once per binding.
 */
package de.miralor.applike.registration;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;
import de.miralor.applike.SpinnerWithHint;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterEmailActivity_ViewBinding implements Unbinder {
  private RegisterEmailActivity target;

  /**
   * Kept only so unbind() can remove the listeners attached to these views.
   */
  private View forgotPasswordView;

  private View sendRegistrationView;

  private View ageView;

  @UiThread
  public RegisterEmailActivity_ViewBinding(RegisterEmailActivity target) {
    // Binds against the window's decor view, which covers the activity's entire view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterEmailActivity_ViewBinding(final RegisterEmailActivity target, View source) {
    this.target = target;

    View view;
    target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.passwordConfirmation = Utils.findRequiredViewAsType(source, R.id.password_confirmation, "field 'passwordConfirmation'", EditText.class);
    // The age view is fetched once and used both as the field and as the target of the
    // editor-action listener.
    view = Utils.findRequiredView(source, R.id.age, "field 'age' and method 'onEditorAction'");
    target.age = Utils.castView(view, R.id.age, "field 'age'", EditText.class);
    ageView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the action id is passed on; the TextView and KeyEvent arguments are dropped.
        return target.onEditorAction(actionId);
      }
    });
    target.root = Utils.findRequiredViewAsType(source, R.id.data_input_root, "field 'root'", LinearLayout.class);
    target.genderSpinder = Utils.findRequiredViewAsType(source, R.id.gender_spinner, "field 'genderSpinder'", SpinnerWithHint.class);
    target.passwordRepeatLayout = Utils.findRequiredViewAsType(source, R.id.password_repeat_layout, "field 'passwordRepeatLayout'", LinearLayout.class);
    target.ageAndGenderLayout = Utils.findRequiredViewAsType(source, R.id.age_and_gender_layout, "field 'ageAndGenderLayout'", LinearLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.forgot_password, "field 'forgotPasswordButton' and method 'resetPassword'");
    target.forgotPasswordButton = Utils.castView(view, R.id.forgot_password, "field 'forgotPasswordButton'", TextView.class);
    forgotPasswordView = view;
    // The debouncing listener drops further clicks until its reset runs on the main thread, so a
    // fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.resetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_registration_button, "method 'sendRegistrationRequestButton'");
    sendRegistrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Casts the clicked view to Button for the handler parameter; a view of another type fails
        // with an exception.
        target.sendRegistrationRequestButton(Utils.castParam(clicked, "doClick", 0, "sendRegistrationRequestButton", 0, Button.class));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterEmailActivity target = this.target;
    // A repeated unbind() call fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.password = null;
    target.passwordConfirmation = null;
    target.age = null;
    target.root = null;
    target.genderSpinder = null;
    target.passwordRepeatLayout = null;
    target.ageAndGenderLayout = null;
    target.headerText = null;
    target.forgotPasswordButton = null;

    ((TextView) ageView).setOnEditorActionListener(null);
    // Listeners are detached before the references are dropped, so the views no longer point back
    // to the activity.
    ageView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    sendRegistrationView.setOnClickListener(null);
    sendRegistrationView = null;
  }
}
