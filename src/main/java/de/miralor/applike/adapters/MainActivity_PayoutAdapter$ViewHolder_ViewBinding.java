/*
 * Wires one payout list row to its MainActivity_PayoutAdapter.ViewHolder with ButterKnife helpers.
 * The constructor looks up each required child view in the row's source view, stores it in a
 * holder field, and attaches a click listener to the payout button that calls the holder's
 * requestPayout. unbind may run only once after construction. It nulls the holder's view fields
 * and detaches the button listener, so the row views are no longer referenced through this
 * binding.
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

public class MainActivity_PayoutAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MainActivity_PayoutAdapter.ViewHolder holder;

  /**
   * Kept so unbind can remove the click listener installed in the constructor.
   */
  private View payoutButton;

  @UiThread
  public MainActivity_PayoutAdapter$ViewHolder_ViewBinding(final MainActivity_PayoutAdapter.ViewHolder holder,
                                                           View source) {
    this.holder = holder;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted text names the field in that error.
    holder.euroView = Utils.findRequiredViewAsType(source, R.id.payoutEuroItem, "field 'euroView'", ImageView.class);
    holder.payoutUnitsAmount = Utils.findRequiredViewAsType(source, R.id.payoutUnitsAmount, "field 'payoutUnitsAmount'", TextView.class);
    holder.payoutEuroAmount = Utils.findRequiredViewAsType(source, R.id.payoutEuroAmount, "field 'payoutEuroAmount'", TextView.class);
    holder.payoutName = Utils.findRequiredViewAsType(source, R.id.payoutName, "field 'payoutName'", TextView.class);
    holder.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
    holder.bestOfferBadge = Utils.findRequiredViewAsType(source, R.id.bestOffer, "field 'bestOfferBadge'", AppCompatImageView.class);
    holder.paypalLogo = Utils.findRequiredViewAsType(source, R.id.paypalLogo, "field 'paypalLogo'", ImageView.class);
    payoutButton = Utils.findRequiredView(source, R.id.payoutButton, "method 'requestPayout'");
    // The debouncing listener ignores a click that arrives while an earlier one is still being
    // handled, so quick repeated taps reach requestPayout once.
    payoutButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        holder.requestPayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity_PayoutAdapter.ViewHolder holder = this.holder;

    // A second unbind fails here, because the first call already cleared the holder reference.
    if (holder == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // The reference is dropped first, so any later unbind hits the check above.
    this.holder = null;

    holder.euroView = null;
    holder.payoutUnitsAmount = null;
    holder.payoutEuroAmount = null;
    holder.payoutName = null;
    holder.linearLayout = null;
    holder.bestOfferBadge = null;
    holder.paypalLogo = null;

    payoutButton.setOnClickListener(null);
    payoutButton = null;
  }
}
