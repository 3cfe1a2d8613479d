/*
 * Wires a wallet row's two TextViews into GameFragment_WalletAdapter.ViewHolder and clears them
 * again. The constructor looks both views up in the row and stores them on the holder, and unbind
 * nulls them so the holder stops referencing the layout.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.Utils;

public class GameFragment_WalletAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GameFragment_WalletAdapter.ViewHolder target;

  @UiThread
  public GameFragment_WalletAdapter$ViewHolder_ViewBinding(GameFragment_WalletAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.unitsAmount = Utils.findRequiredViewAsType(source, R.id.gold_row_units_amount, "field 'unitsAmount'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.gold_row_date, "field 'date'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    GameFragment_WalletAdapter.ViewHolder target = this.target;
    // target doubles as the bound flag, so a second unbind call fails here because the first one
    // set it to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unitsAmount = null;
    target.date = null;
  }
}
