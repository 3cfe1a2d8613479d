/*
 * Attaches a debounced click listener on the show-awards button that calls the fragment's
 * showAwards, on top of the bindings the superclass constructor makes. unbind removes that
 * listener before handing off to the superclass cleanup.
 */
package de.miralor.applike.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_WalletFragment_ViewBinding extends Super_MainActivity_WalletFragment_ViewBinding {
  /**
   * Non-null from construction until unbind. A null value is how a repeated unbind is detected.
   */
  private MainActivity_WalletFragment bindingTarget;

  private View showAwardsView;

  @UiThread
  public MainActivity_WalletFragment_ViewBinding(final MainActivity_WalletFragment target, View source) {
    super(target, source);

    this.bindingTarget = target;
    showAwardsView = Utils.findRequiredView(source, R.id.show_awards_button, "method 'showAwards'");
    showAwardsView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showAwards();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind fails here with a clear message, rather than with a null dereference on
    // showAwardsView.
    if (bindingTarget == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    bindingTarget = null;

    showAwardsView.setOnClickListener(null);
    showAwardsView = null;

    // The superclass cleanup runs only after this class has dropped its own target and listener.
    super.unbind();
  }
}
