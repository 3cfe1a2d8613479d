/*
 * Attaches the accept and deny buttons of the terms fragment to its accept and deny methods, and
 * fails binding if either id is missing. No view fields are set on the fragment, and unbind
 * removes both listeners once and throws if called again.
 */
package de.miralor.applike.onboarding;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity_SimpleOnBoardingFragment_ViewBinding implements Unbinder {
  private RegisterActivity_SimpleOnBoardingFragment target;

  private View acceptView;

  private View denyView;

  @UiThread
  public RegisterActivity_SimpleOnBoardingFragment_ViewBinding(
      final RegisterActivity_SimpleOnBoardingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.accept, "method 'accept'");
    acceptView = view;
    // The debouncing listener ignores a click made before the main thread has re-enabled clicks
    // after the previous one, so one tap calls accept once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.accept();
      }
    });
    view = Utils.findRequiredView(source, R.id.deny, "method 'deny'");
    denyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.deny();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity_SimpleOnBoardingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only listeners need clearing here, because the fragment holds no bound fields.
    this.acceptView.setOnClickListener(null);
    this.acceptView = null;
    this.denyView.setOnClickListener(null);
    this.denyView = null;
  }
}
