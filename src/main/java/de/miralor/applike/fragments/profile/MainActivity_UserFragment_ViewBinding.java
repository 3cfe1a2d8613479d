/*
 * Binds MainActivity_UserFragment's annotated fields to views found under the given layout root,
 * and wires click listeners on the profile picture and the coins area to changeProfilePicture and
 * onCoinsClick. The constructor does every lookup and fails if a required view is missing or has
 * the wrong type. unbind reverses the binding exactly once, nulling the fields and detaching both
 * listeners.
 */
package de.miralor.applike.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;
import de.miralor.applike.RoundedImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_UserFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses that to reject a second call.
   */
  private MainActivity_UserFragment target;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View coinsView;

  /**
   * Kept only so unbind can remove its click listener.
   */
  private View profilePictureView;

  @UiThread
  public MainActivity_UserFragment_ViewBinding(final MainActivity_UserFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent; the description names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.profile_picture, "field 'profilePicture' and method 'changeProfilePicture'");
    target.profilePicture = Utils.castView(view, R.id.profile_picture, "field 'profilePicture'", RoundedImageView.class);
    profilePictureView = view;
    // A debouncing listener ignores clicks that follow too closely on the last one, so the picker
    // or permission request is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.changeProfilePicture();
      }
    });
    target.levelValue = Utils.findRequiredViewAsType(source, R.id.profile_level_grade_value, "field 'levelValue'", TextView.class);
    target.coinsValue = Utils.findRequiredViewAsType(source, R.id.profile_level_coins_value, "field 'coinsValue'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.profile_level_progressbar, "field 'progressBar'", ProgressBar.class);
    target.friendsValue = Utils.findRequiredViewAsType(source, R.id.profile_level_friends_value, "field 'friendsValue'", TextView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", ViewPager.class);
    // The coins container has no field; it is looked up only to attach onCoinsClick.
    view = Utils.findRequiredView(source, R.id.profile_level_coins, "method 'onCoinsClick'");
    coinsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCoinsClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_UserFragment target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profilePicture = null;
    target.levelValue = null;
    target.coinsValue = null;
    target.progressBar = null;
    target.friendsValue = null;
    target.tabs = null;
    target.content = null;

    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
    coinsView.setOnClickListener(null);
    coinsView = null;
  }
}
