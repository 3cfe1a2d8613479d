/*
 * Connects PayoutFragment_PayoutDialog to its inflated layout. The constructor looks up each
 * required view by id, stores it in the target's fields, and adds click listeners and text
 * watchers that call the target's handler methods. The view references and the watchers are kept
 * so that unbind can null the target fields and detach each listener it added. Each binding is
 * cleared only once: a second unbind throws IllegalStateException.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayoutFragment_PayoutDialog_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks that the bindings have been cleared.
   */
  private PayoutFragment_PayoutDialog target;

  /**
   * Held apart from the target's field so unbind can still detach listeners after that field is
   * nulled.
   */
  private View editEmailView;

  private TextWatcher editEmailTextWatcher;

  private View editRepeatEmailView;

  private TextWatcher editRepeatEmailTextWatcher;

  private View payoutHintView;

  private View positiveButtonView;

  private View cancelButtonView;

  /**
   * Must run on the UI thread. findRequiredView throws when an id is missing from source, and the
   * description string names the field and the methods in that error.
   */
  @UiThread
  public PayoutFragment_PayoutDialog_ViewBinding(final PayoutFragment_PayoutDialog target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_email, "field 'editEmail', method 'edit', and method 'editEmail'");
    target.editEmail = Utils.castView(view, R.id.edit_email, "field 'editEmail'", EditText.class);
    editEmailView = view;
    // Clicks are debounced before edit is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.edit();
      }
    });
    // Only onTextChanged forwards the event, so any text change, including setText from code,
    // clears the e-mail error.
    editEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.editEmail();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editEmailTextWatcher);
    // The repeat field gets a watcher but no click handler.
    view = Utils.findRequiredView(source, R.id.edit_repeat_email, "field 'editRepeatEmail' and method 'editEmailRepeat'");
    target.editRepeatEmail = Utils.castView(view, R.id.edit_repeat_email, "field 'editRepeatEmail'", EditText.class);
    editRepeatEmailView = view;
    editRepeatEmailTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.editEmailRepeat();
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(editRepeatEmailTextWatcher);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.payoutDescription = Utils.findRequiredViewAsType(source, R.id.payout_description, "field 'payoutDescription'", TextView.class);
    // payoutHint is both a field and a click target for displayHelpCenter.
    view = Utils.findRequiredView(source, R.id.payout_hint, "field 'payoutHint' and method 'displayHelpCenter'");
    target.payoutHint = Utils.castView(view, R.id.payout_hint, "field 'payoutHint'", TextView.class);
    payoutHintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.displayHelpCenter();
      }
    });
    target.payoutPromotionHint = Utils.findRequiredViewAsType(source, R.id.payout_promotion_hint, "field 'payoutPromotionHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.positive_button, "field 'positiveButton' and method 'confirm'");
    target.positiveButton = Utils.castView(view, R.id.positive_button, "field 'positiveButton'", Button.class);
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
    target.emailInputLayout = Utils.findRequiredViewAsType(source, R.id.email_layout, "field 'emailInputLayout'", TextInputLayout.class);
    target.emailRepeatInputLayout = Utils.findRequiredViewAsType(source, R.id.email_repeat_layout, "field 'emailRepeatInputLayout'", TextInputLayout.class);
    target.paypalLogo = Utils.findRequiredViewAsType(source, R.id.paypal_logo, "field 'paypalLogo'", ImageView.class);
    // cancel_button is only a click target; the fragment has no field for it.
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cancel();
      }
    });
  }

  /**
   * Nulls target first so a second call throws, then nulls each bound field and removes exactly
   * the listeners and watchers added in the constructor. An override must call super.
   */
  @CallSuper
  @Override
  public void unbind() {
    final PayoutFragment_PayoutDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editEmail = null;
    target.editRepeatEmail = null;
    target.headerText = null;
    target.description = null;
    target.payoutDescription = null;
    target.payoutHint = null;
    target.payoutPromotionHint = null;
    target.positiveButton = null;
    target.emailInputLayout = null;
    target.emailRepeatInputLayout = null;
    target.paypalLogo = null;

    // The watcher is removed by reference, which is why the instance was stored.
    editEmailView.setOnClickListener(null);
    ((TextView) editEmailView).removeTextChangedListener(editEmailTextWatcher);
    editEmailTextWatcher = null;
    editEmailView = null;
    ((TextView) editRepeatEmailView).removeTextChangedListener(editRepeatEmailTextWatcher);
    editRepeatEmailTextWatcher = null;
    editRepeatEmailView = null;
    payoutHintView.setOnClickListener(null);
    payoutHintView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
