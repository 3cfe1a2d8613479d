/*
 * Binds the help-center list view into the fragment's field when constructed and clears it on
 * unbind, which may run only once.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class Super_MainActivity_HelpCenterFragment_ViewBinding implements Unbinder {
  private Super_MainActivity_HelpCenterFragment target;

  @UiThread
  public Super_MainActivity_HelpCenterFragment_ViewBinding(Super_MainActivity_HelpCenterFragment target, View view) {
    this.target = target;

    // Fails at bind time if the layout lacks this id or it is not a RecyclerView.
    target.list = Utils.findRequiredViewAsType(view, R.id.mainActivity_HelpCenter_List, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Super_MainActivity_HelpCenterFragment target = this.target;
    // Calling unbind a second time throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
  }
}
