/*
 * Looks up the RecyclerView with id profile_list_view under the given root and assigns it to
 * MainActivity_UserFriendsFragment.friendsList; unbind clears that field and throws
 * IllegalStateException if called a second time.
 */
package de.miralor.applike.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_UserFriendsFragment_ViewBinding implements Unbinder {
  private MainActivity_UserFriendsFragment target;

  @UiThread
  public MainActivity_UserFriendsFragment_ViewBinding(MainActivity_UserFriendsFragment target,
      View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView.
    target.friendsList = Utils.findRequiredViewAsType(source, R.id.profile_list_view, "field 'friendsList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_UserFriendsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.friendsList = null;
  }
}
