/*
 * Binds the registration screen's views and text resources onto a RegisterActivity and can later
 * clear the view references. The constructor looks up six views by id, fills the matching fields,
 * then reads three strings from the resources of the root view's context. unbind() runs once per
 * binding and nulls only the view fields.
 */
package de.miralor.applike.registration;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Uses the window's decor view as the lookup root, so any id in the activity's whole view tree
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception that names the field if the id is missing or the view
    // has a different type.
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'continueButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", RegisterViewPager.class);
    target.viewPagerLayout = Utils.findRequiredViewAsType(source, R.id.view_pager_layout, "field 'viewPagerLayout'", RelativeLayout.class);
    target.headerLayout = Utils.findRequiredViewAsType(source, R.id.header_layout, "field 'headerLayout'", RelativeLayout.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.register_logo_view, "field 'logoView'", ImageView.class);

    // The strings are read once, at bind time, from the source view's context.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.continueText = res.getString(R.string.registration_continue_button_text);
    target.registerText = res.getString(R.string.registration_button_text);
    target.loginText = res.getString(R.string.registration_button_login_text);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind() call reaches this throw, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are cleared; continueText, registerText and loginText keep their
    // values.
    target.continueButton = null;
    target.progressBar = null;
    target.viewPager = null;
    target.viewPagerLayout = null;
    target.headerLayout = null;
    target.logoView = null;
  }
}
