/*
 * Binds the games fragment's views and clicks: the constructor looks up the required views by id,
 * writes them into the fragment's fields, and attaches debounced listeners that call goToYourApps
 * for both the empty-state card and the button. unbind clears those fields and listeners and may
 * run only once.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Super_MainActivity_GamesFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind then throws IllegalStateException.
   */
  private Super_MainActivity_GamesFragment target;

  /**
   * The views are kept so unbind can detach their click listeners.
   */
  private View nothingRecommendedClickListenerView;
  private View goToYourAppsClickListenerView;

  @UiThread
  public Super_MainActivity_GamesFragment_ViewBinding(final Super_MainActivity_GamesFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both the field and the click, so the error text names both.
    View view = Utils.findRequiredView(source, R.id.nothing_recommended, "field 'nothingRecommended' and method 'goToYourApps'");
    target.nothingRecommended = Utils.castView(view, R.id.nothing_recommended, "field 'nothingRecommended'", CardView.class);
    nothingRecommendedClickListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToYourApps();
      }
    });
    // Fails at bind time if the layout lacks this id.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.games_shimmerRecyclerView, "field 'progressBar'", ShimmerRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fragment_games_to_your_apps_button, "method 'goToYourApps'");
    goToYourAppsClickListenerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goToYourApps();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Super_MainActivity_GamesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.nothingRecommended = null;
    target.progressBar = null;

    nothingRecommendedClickListenerView.setOnClickListener(null);
    nothingRecommendedClickListenerView = null;
    goToYourAppsClickListenerView.setOnClickListener(null);
    goToYourAppsClickListenerView = null;
  }
}
