/*
 * Wires the register button of a RegisterFacebookActivity to its onClick through a debouncing
 * listener, on top of the parent class's bindings.
 */
package de.miralor.applike.registration;

import android.support.annotation.UiThread;
import android.view.View;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterFacebookActivity_ViewBinding extends RegisterActivity_ViewBinding {
  private RegisterFacebookActivity target;

  private View registerButton;

  @UiThread
  public RegisterFacebookActivity_ViewBinding(RegisterFacebookActivity target) {
    // Uses the window's decor view as the root for the view lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterFacebookActivity_ViewBinding(final RegisterFacebookActivity target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // The method description is what findRequiredView reports if the button is absent.
    view = Utils.findRequiredView(source, R.id.registration_register_button, "method 'onClick'");
    registerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, since target is cleared on the first call. The listener is removed
    // before the parent bindings are released.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    this.registerButton.setOnClickListener(null);
    this.registerButton = null;

    super.unbind();
  }
}
