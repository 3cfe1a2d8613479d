/*
 * Binds the wallet fragment's list, cards, units text and shimmer to views found by id, throwing
 * if a required view is missing or has the wrong type. Three views get debounced click listeners
 * that call findGames. The no-rewards card is both a bound field and one of these click targets.
 * unbind nulls the fields and detaches the listeners so the fragment and the views no longer
 * reference each other.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Super_MainActivity_WalletFragment_ViewBinding implements Unbinder {
  private Super_MainActivity_WalletFragment target;

  /**
   * The three click targets are kept so unbind can remove their listeners.
   */
  private View findGamesView1;

  private View findGamesView2;

  private View findGamesView3;

  @UiThread
  public Super_MainActivity_WalletFragment_ViewBinding(final Super_MainActivity_WalletFragment target,
      View source) {
    this.target = target;

    View view;
    target.walletList = Utils.findRequiredViewAsType(source, R.id.walletlist, "field 'walletList'", RecyclerView.class);
    // A single lookup serves both the noRewards field and the findGames click, and the cast checks
    // that it is a CardView.
    view = Utils.findRequiredView(source, R.id.walletNameCardView, "field 'noRewards' and method 'findGames'");
    target.noRewards = Utils.castView(view, R.id.walletNameCardView, "field 'noRewards'", CardView.class);
    findGamesView1 = view;
    // DebouncingOnClickListener drops clicks that arrive right after another one, so a quick
    // double tap calls findGames once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.findGames();
      }
    });
    target.no_rewards_but_games = Utils.findRequiredViewAsType(source, R.id.walletFragment_no_rewards_coins_alternative, "field 'no_rewards_but_games'", CardView.class);
    target.unitsSum = Utils.findRequiredViewAsType(source, R.id.walleName, "field 'unitsSum'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.wallet_progress_bar, "field 'progressBar'", ShimmerRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.survey_activity_button_to_play_games, "method 'findGames'");
    findGamesView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.findGames();
      }
    });
    view = Utils.findRequiredView(source, R.id.walletFragment_button_find_games_alternative, "method 'findGames'");
    findGamesView3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.findGames();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    Super_MainActivity_WalletFragment target = this.target;
    // Because target is cleared next, a second unbind fails here instead of detaching listeners
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.walletList = null;
    target.noRewards = null;
    target.no_rewards_but_games = null;
    target.unitsSum = null;
    target.progressBar = null;

    // Removing the listeners drops their references to the fragment held inside the anonymous
    // classes.
    findGamesView1.setOnClickListener(null);
    findGamesView1 = null;
    findGamesView2.setOnClickListener(null);
    findGamesView2 = null;
    findGamesView3.setOnClickListener(null);
    findGamesView3 = null;
  }
}
