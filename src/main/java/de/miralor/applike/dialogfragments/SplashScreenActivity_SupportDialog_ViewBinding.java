/*
 * Connects SplashScreenActivity_SupportDialog to its inflated layout. The constructor looks up the
 * three input views by id and writes them into the dialog's fields, then wires the send and cancel
 * buttons to sendRequest and cancel. unbind reverses this by nulling the fields and removing both
 * listeners, and it may run only once per binding.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashScreenActivity_SupportDialog_ViewBinding implements Unbinder {
  private SplashScreenActivity_SupportDialog target;

  private View sendButtonView;

  private View cancelButtonView;

  @UiThread
  public SplashScreenActivity_SupportDialog_ViewBinding(
      final SplashScreenActivity_SupportDialog target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id or holds a view of another type, so a finished
    // constructor leaves all three dialog fields set.
    target.mailInput = Utils.findRequiredViewAsType(source, R.id.dialogfragment_support_mail_input, "field 'mailInput'", EditText.class);
    target.mailInputLayout = Utils.findRequiredViewAsType(source, R.id.dialogfragment_support_mail_input_layout, "field 'mailInputLayout'", TextInputLayout.class);
    target.textInput = Utils.findRequiredViewAsType(source, R.id.dialogfragment_support_text_input, "field 'textInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.dialogfragment_support_send_button, "method 'sendRequest'");
    sendButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession. The clicked view is
    // cast to Button because sendRequest takes the button in order to disable it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.sendRequest(Utils.castParam(clickedView, "doClick", 0, "sendRequest", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.dialogfragment_support_cancel_button, "method 'cancel'");
    cancelButtonView = view;
    // Cancel takes no parameter, so the clicked view is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity_SupportDialog target = this.target;
    // A second unbind throws instead of clearing views that are already null; the target is nulled
    // before the fields so this check catches repeats.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mailInput = null;
    target.mailInputLayout = null;
    target.textInput = null;

    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
