/*
 * Wires the payout fragment's pager, tab strip and shimmer fields to views found by id in the
 * inflated layout, and each lookup throws if the view is missing or has the wrong type. unbind
 * nulls those fields so the views can be released.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class Super_MainActivity_PayoutFragment_ViewBinding implements Unbinder {
  private Super_MainActivity_PayoutFragment target;

  @UiThread
  public Super_MainActivity_PayoutFragment_ViewBinding(Super_MainActivity_PayoutFragment target,
      View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.payout_pager, "field 'pager'", ViewPager.class);
    target.tabHost = Utils.findRequiredViewAsType(source, R.id.payout_tabhost, "field 'tabHost'", TabLayout.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.shimmer, "field 'loadingBar'", ShimmerRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    Super_MainActivity_PayoutFragment target = this.target;
    // Because target is cleared below, a second unbind fails here instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabHost = null;
    target.loadingBar = null;
  }
}
