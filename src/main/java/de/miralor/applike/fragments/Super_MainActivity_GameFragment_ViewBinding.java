/*
 * Looks up each required view of the game fragment by id, stores it in the fragment's fields, and
 * attaches debounced click listeners. Those listeners call onExpandWalletList, onHideButtonClick
 * and onInstallButtonClick; the last is reached from both game_fab and play_button. A missing view
 * makes the constructor throw with the given description. unbind clears the fields and listeners,
 * and because it is marked CallSuper, any overriding subclass must call it.
 */
package de.miralor.applike.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.CustomGridView;
import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Super_MainActivity_GameFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Null marks the bindings as already cleared.
   */
  private Super_MainActivity_GameFragment bindingTarget;

  /**
   * The click-source views are kept separately from the target fields so that unbind can detach
   * their listeners.
   */
  private View walletExpanderView;

  private View gameFabView;

  private View playButtonView;

  /**
   * hide_button has no field on the fragment, so this reference is the only one that holds it.
   */
  private View hideButtonView;

  @UiThread
  public Super_MainActivity_GameFragment_ViewBinding(final Super_MainActivity_GameFragment target,
      View source) {
    this.bindingTarget = target;
    target.gameFeatureImage = Utils.findRequiredViewAsType(source, R.id.game_feature_image, "field 'gameFeatureImage'", ImageView.class);
    target.gameIconImage = Utils.findRequiredViewAsType(source, R.id.game_icon_image, "field 'gameIconImage'", ImageView.class);
    target.walletList = Utils.findRequiredViewAsType(source, R.id.wallet_list, "field 'walletList'", CustomGridView.class);
    View view;
    // The same view serves as both the walletExpander field and a click source. Hence it is looked
    // up once and then cast.
    view = Utils.findRequiredView(source, R.id.wallet_expander, "field 'walletExpander' and method 'onExpandWalletList'");
    target.walletExpander = Utils.castView(view, R.id.wallet_expander, "field 'walletExpander'", ImageView.class);
    walletExpanderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExpandWalletList();
      }
    });
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.difficulty = Utils.findRequiredViewAsType(source, R.id.difficulty, "field 'difficulty'", TextView.class);
    target.lastUsed = Utils.findRequiredViewAsType(source, R.id.last_used, "field 'lastUsed'", TextView.class);
    target.unitsSum = Utils.findRequiredViewAsType(source, R.id.units_sum, "field 'unitsSum'", TextView.class);
    target.teaserText = Utils.findRequiredViewAsType(source, R.id.teaser_text, "field 'teaserText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.game_fab, "field 'gameFab' and method 'onInstallButtonClick'");
    target.gameFab = Utils.castView(view, R.id.game_fab, "field 'gameFab'", Button.class);
    gameFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInstallButtonClick();
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", ScrollView.class);
    target.last_used_layout = Utils.findRequiredViewAsType(source, R.id.last_used_rel, "field 'last_used_layout'", RelativeLayout.class);
    target.factorImagesLayout = Utils.findRequiredViewAsType(source, R.id.factor_image_layout, "field 'factorImagesLayout'", LinearLayout.class);
    target.levelProgressView = Utils.findRequiredViewAsType(source, R.id.level_progress, "field 'levelProgressView'", ProgressBar.class);
    // play_button shares onInstallButtonClick with game_fab, so both controls behave the same way.
    view = Utils.findRequiredView(source, R.id.play_button, "field 'playButton' and method 'onInstallButtonClick'");
    target.playButton = Utils.castView(view, R.id.play_button, "field 'playButton'", Button.class);
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onInstallButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.hide_button, "method 'onHideButtonClick'");
    hideButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHideButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The guard makes a second unbind throw before any field is touched.
    Super_MainActivity_GameFragment target = bindingTarget;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    bindingTarget = null;

    target.gameFeatureImage = null;
    target.gameIconImage = null;
    target.walletList = null;
    target.walletExpander = null;
    target.nameView = null;
    target.difficulty = null;
    target.lastUsed = null;
    target.unitsSum = null;
    target.teaserText = null;
    target.gameFab = null;
    target.scrollView = null;
    target.last_used_layout = null;
    target.factorImagesLayout = null;
    target.levelProgressView = null;
    target.playButton = null;

    // Detaching the listeners drops the views' references to the anonymous classes that hold the
    // target.
    walletExpanderView.setOnClickListener(null);
    walletExpanderView = null;
    gameFabView.setOnClickListener(null);
    gameFabView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    hideButtonView.setOnClickListener(null);
    hideButtonView = null;
  }
}
