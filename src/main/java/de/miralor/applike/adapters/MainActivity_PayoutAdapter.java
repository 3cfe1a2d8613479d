/*
 * Shows payout options in a RecyclerView, one row per entry of the list passed to the constructor,
 * and reports taps on a row's payout button to a PayoutRequestListener. The constructor reads the
 * user's current coin count once through CoinUtils. onBindViewHolder compares that count with each
 * option's units and greys out rows the user cannot afford, using one shared zero-saturation color
 * filter. setUnitsSum replaces the count, but rows already on screen keep their look until they
 * are bound again. Each bind stores the option and the listener on the holder, so the click
 * handler forwards exactly the option shown in that row.
 */
package de.miralor.applike.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.PayoutOptionEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ButterKnifeViewHolder;
import unnamed.DateUtils;
import unnamed.CoinUtils;
import unnamed.ImageLoader;
import unnamed.AppLog;

public final class MainActivity_PayoutAdapter extends RecyclerView.Adapter<MainActivity_PayoutAdapter.ViewHolder> {

    /**
     * Handed to every holder on bind; it receives the option whose button was tapped.
     */
    private final ViewHolder.PayoutRequestListener listener;
    /**
     * Coins the user has; an option counts as affordable when this is at least its units. For
     * example, 500 coins leaves a 500-unit option in color and greys a 1000-unit one.
     */
    private int unitsSum;
    /**
     * Holds the constructor's list reference rather than a copy.
     */
    private List<PayoutOptionEntity> items = new ArrayList<>();
    /**
     * Built once in the constructor and shared by every greyed-out row.
     */
    private ColorMatrixColorFilter colorFilter;

    public MainActivity_PayoutAdapter(final Context context, final List<PayoutOptionEntity> items,
                                      final ViewHolder.PayoutRequestListener listener) {
        this.items = items;
        this.listener = listener;
        unitsSum = CoinUtils.getCurrentCoins(context);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes the matrix a greyscale transform, so images drawn through the filter
        // lose their color.
        matrix.setSaturation(0f);

        colorFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            final PayoutOptionEntity payoutOption = items.get(position);
            // Holders are recycled, so both fields are overwritten on every bind, and the click
            // handler reads them at tap time.
            holder.payoutOption = payoutOption;
            holder.listener = listener;

            ImageLoader.getHelper()
                    .loadImageAsync(holder.euroView.getContext(), payoutOption.getOptionImage(), holder.euroView);

            //check if we have enough coins to request this payout

            if (unitsSum < payoutOption.getUnits()) {
                //if not, we grey out the payout option
                holder.euroView.setColorFilter(colorFilter);
                holder.bestOfferBadge.setColorFilter(colorFilter);
                holder.paypalLogo.setColorFilter(colorFilter);
                // Unaffordable rows get a plain grey color as background, while affordable rows
                // get the rounded drawable below.
                holder.linearLayout
                        .setBackgroundColor(ContextCompat.getColor(holder.linearLayout.getContext(), R.color.light_grey));
            } else {
                //if so, the payout option is shown in its normal colors
                holder.euroView.clearColorFilter();
                holder.bestOfferBadge.clearColorFilter();
                holder.paypalLogo.clearColorFilter();
                // Both branches set the filter and background on every styled view, because a
                // recycled holder may still carry the grey look of the option it showed before.
                holder.linearLayout.setBackgroundResource(R.drawable.rounded_white_background);
            }

            holder.payoutName.setText(payoutOption.getTempType()
                                              .getName());
            // Units are formatted by DateUtils.formatUnits before display.
            holder.payoutUnitsAmount.setText(DateUtils.formatUnits(payoutOption.getUnits()));

            //paypal options show the logo and the value instead of the name
            if (payoutOption.getTempType()
                    .getMode()
                    .equalsIgnoreCase("paypal")) {
                // The mode check ignores case, so "PayPal" and "paypal" both land here: the row
                // shows the formatted value with its currency and the logo, and hides the name.
                holder.payoutEuroAmount.setText(DateUtils.formatCurrencyValue(payoutOption.getValue(), payoutOption.getCurrency()));
                holder.payoutEuroAmount.setVisibility(View.VISIBLE);
                holder.paypalLogo.setVisibility(View.VISIBLE);
                holder.payoutName.setVisibility(View.GONE);
            } else {
                // Non-PayPal rows hide the value text, so leftover text from a recycled PayPal row
                // stays invisible.
                holder.payoutEuroAmount.setVisibility(View.GONE);
                holder.paypalLogo.setVisibility(View.GONE);
                holder.payoutName.setVisibility(View.VISIBLE);
            }

            //promoted payout types get the "best offer" badge
            if (payoutOption.getTempType().isPromoted()) {
                holder.bestOfferBadge.setVisibility(View.VISIBLE);
            } else {
                holder.bestOfferBadge.setVisibility(View.GONE);
            }
        } catch (final Throwable e) {
            // Any exception while binding is logged instead of crashing the list, and the row
            // keeps whatever was set before the failure. The context is null when payoutName was
            // never bound.
            AppLog.wtf("Fatal error: could not get view for MainActivity_PayoutAdapter: ", e,
                       holder.payoutName != null ? holder.payoutName.getContext() : null);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the root's layout parameters resolve.
        final View v = inflater.inflate(R.layout.list_item_payout_option, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Only stores the new count and does not notify the adapter.
     */
    public final void setUnitsSum(final int unitsSum) {
        this.unitsSum = unitsSum;
    }

    public static class ViewHolder extends ButterKnifeViewHolder {

        @BindView(R.id.payoutEuroItem)
        ImageView euroView;
        @BindView(R.id.payoutUnitsAmount)
        TextView payoutUnitsAmount;
        @BindView(R.id.payoutEuroAmount)
        TextView payoutEuroAmount;
        @BindView(R.id.payoutName)
        TextView payoutName;
        @BindView(R.id.linearLayout)
        LinearLayout linearLayout;
        @BindView(R.id.bestOffer)
        AppCompatImageView bestOfferBadge;
        @BindView(R.id.paypalLogo)
        ImageView paypalLogo;

        //we keep a reference to the payout option in the viewHolder so that later when the payout button is clicked we
        //have the necessary values to create the request
        PayoutOptionEntity payoutOption;
        /**
         * Set on each bind and null before the first one, so a tap before binding would have no
         * listener to call.
         */
        PayoutRequestListener listener;

        public ViewHolder(final View itemView) {
            super(itemView);
        }

        /**
         * Callback implemented by the screen that performs the payout request.
         */
        public interface PayoutRequestListener {

            void onPayoutRequested(final PayoutOptionEntity payoutOption);

        }

        @OnClick(R.id.payoutButton)
        public void requestPayout() {
            // Forwards the option most recently bound to this holder.
            listener.onPayoutRequested(payoutOption);
        }
    }

}
