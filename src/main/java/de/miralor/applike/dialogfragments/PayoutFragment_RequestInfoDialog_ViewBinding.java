/*
 * Binds the four text views of PayoutFragment_RequestInfoDialog and wires the neutral and positive
 * buttons, with debounced clicks, to neutral and confirm. The two button views are kept so unbind
 * can detach their listeners after nulling the fields. A second unbind throws
 * IllegalStateException because target is then null.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PayoutFragment_RequestInfoDialog_ViewBinding implements Unbinder {
  private PayoutFragment_RequestInfoDialog target;

  private View neutralButtonView;

  private View positiveButtonView;

  @UiThread
  public PayoutFragment_RequestInfoDialog_ViewBinding(final PayoutFragment_RequestInfoDialog target,
      View source) {
    this.target = target;

    View view;
    target.headerText = Utils.findRequiredViewAsType(source, R.id.header_text, "field 'headerText'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    target.emailError = Utils.findRequiredViewAsType(source, R.id.email_error, "field 'emailError'", TextView.class);
    target.paypalHint = Utils.findRequiredViewAsType(source, R.id.paypal_hint, "field 'paypalHint'", TextView.class);
    // The buttons are click targets only, so no fields are assigned for them.
    view = Utils.findRequiredView(source, R.id.neutral_button, "method 'neutral'");
    neutralButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.neutral();
      }
    });
    view = Utils.findRequiredView(source, R.id.positive_button, "method 'confirm'");
    positiveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.confirm();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    final PayoutFragment_RequestInfoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerText = null;
    target.description = null;
    target.emailError = null;
    target.paypalHint = null;

    neutralButtonView.setOnClickListener(null);
    neutralButtonView = null;
    positiveButtonView.setOnClickListener(null);
    positiveButtonView = null;
  }
}
