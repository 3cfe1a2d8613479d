/*
 * Butter Knife binding for RegisterGoogleActivity. On top of the parent's bindings, it finds the
 * continue button and sends its clicks to the activity's onClick. unbind undoes this.
 */
package de.miralor.applike.registration;

import android.support.annotation.UiThread;
import android.view.View;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterGoogleActivity_ViewBinding extends RegisterActivity_ViewBinding {
  private RegisterGoogleActivity target;

  private View continueButtonView;

  @UiThread public RegisterGoogleActivity_ViewBinding(RegisterGoogleActivity target) {
    // This binds against the window's decor view, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public RegisterGoogleActivity_ViewBinding(final RegisterGoogleActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'onClick'");
    continueButtonView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override public void unbind() {
    // Unbinding twice throws. The button listener is cleared before the parent's bindings.
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    continueButtonView.setOnClickListener(null);
    continueButtonView = null;

    super.unbind();
  }
}
