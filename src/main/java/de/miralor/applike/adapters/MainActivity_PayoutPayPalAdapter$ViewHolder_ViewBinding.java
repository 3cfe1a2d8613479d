/*
 * Wires one row of the PayPal payout list to its MainActivity_PayoutPayPalAdapter.ViewHolder with
 * ButterKnife helpers. The constructor finds each required child view in the row's source view and
 * stores it in a holder field. The payoutEuroAmount view goes into the field euroAmount. The
 * constructor also sets a click listener on the payout button that calls onRequestPayout. unbind
 * may run only once; it nulls those fields and detaches the listener.
 */
package de.miralor.applike.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import de.miralor.applike.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_PayoutPayPalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_PayoutPayPalAdapter.ViewHolder holder;

  /**
   * Kept so unbind can remove the click listener set in the constructor.
   */
  private View payoutButton;

  @UiThread
  public MainActivity_PayoutPayPalAdapter$ViewHolder_ViewBinding(
          final MainActivity_PayoutPayPalAdapter.ViewHolder holder, View source) {
    this.holder = holder;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in the error.
    holder.euroView = Utils.findRequiredViewAsType(source, R.id.payoutEuroItem, "field 'euroView'", ImageView.class);
    holder.payoutUnitsAmount = Utils.findRequiredViewAsType(source, R.id.payoutUnitsAmount, "field 'payoutUnitsAmount'", TextView.class);
    holder.payoutName = Utils.findRequiredViewAsType(source, R.id.payoutName, "field 'payoutName'", TextView.class);
    // The view id and the holder field have different names here, and the id decides which view is
    // bound.
    holder.euroAmount = Utils.findRequiredViewAsType(source, R.id.payoutEuroAmount, "field 'euroAmount'", TextView.class);
    holder.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    holder.bestOfferBadge = Utils.findRequiredViewAsType(source, R.id.bestOffer, "field 'bestOfferBadge'", AppCompatImageView.class);
    holder.paypalLogo = Utils.findRequiredViewAsType(source, R.id.paypalLogo, "field 'paypalLogo'", ImageView.class);
    payoutButton = Utils.findRequiredView(source, R.id.payoutButton, "method 'onRequestPayout'");
    // Repeated taps during debouncing are ignored, so onRequestPayout is not called twice for one
    // quick double tap.
    payoutButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        holder.onRequestPayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_PayoutPayPalAdapter.ViewHolder holder = this.holder;

    // Calling unbind twice fails here, because the first call cleared the holder.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.holder = null;

    holder.euroView = null;
    holder.payoutUnitsAmount = null;
    holder.payoutName = null;
    holder.euroAmount = null;
    holder.linearLayout = null;
    holder.bestOfferBadge = null;
    holder.paypalLogo = null;

    // Removing the listener drops the button's reference to the holder through the anonymous
    // class.
    payoutButton.setOnClickListener(null);
    payoutButton = null;
  }
}
