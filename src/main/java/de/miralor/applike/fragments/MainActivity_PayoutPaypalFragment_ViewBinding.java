/*
 * Binds the PayPal fragment's cashGrid to its required view and clears it on unbind. A second
 * unbind throws IllegalStateException, because target was already set to null.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class MainActivity_PayoutPaypalFragment_ViewBinding implements Unbinder {
  private MainActivity_PayoutPaypalFragment target;

  @UiThread
  public MainActivity_PayoutPaypalFragment_ViewBinding(MainActivity_PayoutPaypalFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails when the layout lacks cashGrid or when that view is not a
    // RecyclerView.
    target.cashGrid = Utils.findRequiredViewAsType(source, R.id.cashGrid, "field 'cashGrid'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_PayoutPaypalFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cashGrid = null;
  }
}
