/*
 * Connects SplashScreenActivity_UsageManagerExplanationDialog to its layout. The owl image is
 * stored in the owlTop field and, like the OK button, gets a click listener that calls onClick.
 * unbind clears the field and both listeners, and may run only once.
 */
package de.miralor.applike.dialogfragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SplashScreenActivity_UsageManagerExplanationDialog_ViewBinding implements Unbinder {
  private SplashScreenActivity_UsageManagerExplanationDialog target;

  private View owlTopView;

  private View okButtonView;

  @UiThread
  public SplashScreenActivity_UsageManagerExplanationDialog_ViewBinding(
      final SplashScreenActivity_UsageManagerExplanationDialog target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click binding, and the view is cast to ImageView
    // only for the field.
    view = Utils.findRequiredView(source, R.id.usage_manager_settings_explanation_dialog_owl_top, "field 'owlTop' and method 'onClick'");
    target.owlTop = Utils.castView(view, R.id.usage_manager_settings_explanation_dialog_owl_top, "field 'owlTop'", ImageView.class);
    owlTopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.usage_manager_settings_explanation_dialog_ok, "method 'onClick'");
    okButtonView = view;
    // Each view has its own debounced listener, so taps on the owl and on the OK button both reach
    // onClick, which replaces any running timer.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenActivity_UsageManagerExplanationDialog target = this.target;
    // Throws on a second unbind rather than touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.owlTop = null;

    owlTopView.setOnClickListener(null);
    owlTopView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
