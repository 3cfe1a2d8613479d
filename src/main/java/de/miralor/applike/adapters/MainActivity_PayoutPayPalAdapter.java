/*
 * Lists payout options in a RecyclerView like the plain payout adapter, but its rows come from
 * filteredProducts so the list can be filtered. The constructor points filteredProducts and items
 * at the same passed list and reads the user's coin count through CoinUtils. getFilter builds one
 * PayoutFilter over items and returns it on every later call. Binding greys out options whose
 * units exceed the coin count and shows either the PayPal logo or the option's name. Every row
 * gets both the units and the currency value. The option and listener stored on the holder let the
 * button tap report the option displayed in that row.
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
import android.widget.Filter;
import android.widget.Filterable;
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
import unnamed.PayoutFilter;

/**
 * this adapter handles the paypal payout options
 */
public final class MainActivity_PayoutPayPalAdapter
        extends RecyclerView.Adapter<MainActivity_PayoutPayPalAdapter.ViewHolder> implements Filterable {

    /**
     * Public, and the only list that getItemCount and onBindViewHolder read. Until it is replaced,
     * it is the same object as items.
     */
    public List<PayoutOptionEntity> filteredProducts = new ArrayList<>();
    private final PayPalRequestListener listener;
    /**
     * Created on the first getFilter call and reused afterwards.
     */
    private PayoutFilter filter;
    private List<PayoutOptionEntity> items = new ArrayList<>();
    private int unitsSum;
    /**
     * Zero-saturation filter shared by all rows that the user cannot afford.
     */
    private ColorMatrixColorFilter colorFilter;

    public MainActivity_PayoutPayPalAdapter(final Context context, final List<PayoutOptionEntity> items,
                                            final PayPalRequestListener listener) {
        this.items = items;
        this.filteredProducts = items;
        this.listener = listener;
        unitsSum = CoinUtils.getCurrentCoins(context);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns the matrix into a greyscale transform.
        matrix.setSaturation(0f);

        colorFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            // The filter receives this adapter and the items reference held at this moment.
            filter = new PayoutFilter(this, items);
        }

        return filter;
    }

    @Override
    public final int getItemCount() {
        // Counts the filtered list rather than items, so the row count follows whatever
        // filteredProducts currently holds.
        return filteredProducts.size();
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Positions index filteredProducts, matching getItemCount.
            final PayoutOptionEntity payoutOption = filteredProducts.get(position);
            holder.payoutOption = payoutOption;
            holder.listener = listener;

            ImageLoader.getHelper()
                    .loadImageAsync(holder.euroView.getContext(), payoutOption.getOptionImage(),
                                    holder.euroView);

            //check if we have enough coins to request this payout
            if (unitsSum < payoutOption.getUnits()) {
                //if not, we grey out the payout option

                holder.euroView.setColorFilter(colorFilter);
                // For example, with 300 coins an option costing 500 units takes this branch and is
                // drawn grey.
                holder.bestOfferBadge.setColorFilter(colorFilter);
                holder.paypalLogo.setColorFilter(colorFilter);
                holder.linearLayout
                        .setBackgroundColor(ContextCompat.getColor(holder.linearLayout.getContext(), R.color.light_grey));
            } else {
                //if so, the payout option is shown in its normal colors
                holder.euroView.clearColorFilter();
                holder.bestOfferBadge.clearColorFilter();
                holder.paypalLogo.clearColorFilter();
                // Both branches set every styled view, because a recycled holder may still have
                // the other branch's filter or background.
                holder.linearLayout.setBackgroundResource(R.drawable.rounded_white_background);
            }

            //paypal options show the logo, all others show their name
            if (holder.payoutOption.getTempType()
                    .getMode()
                    .equals("paypal")) {
                // The mode must equal "paypal" exactly, with case, so "PayPal" would take the else
                // branch and show a name instead of the logo.
                holder.payoutName.setVisibility(View.GONE);
                holder.paypalLogo.setVisibility(View.VISIBLE);
            } else {
                holder.payoutName.setVisibility(View.VISIBLE);
                // The text comes from the option's own getName, not from its temp type.
                holder.payoutName.setText(payoutOption.getName());
                holder.paypalLogo.setVisibility(View.GONE);
            }

            //promoted payout types get the "best offer" badge
            if (holder.payoutOption.getTempType().isPromoted()) {
                holder.bestOfferBadge.setVisibility(View.VISIBLE);
            } else {
                // Badge visibility is set both ways, so a recycled holder does not keep a badge
                // from an earlier promoted option.
                holder.bestOfferBadge.setVisibility(View.GONE);
            }

            holder.payoutUnitsAmount.setText(DateUtils.formatUnits(payoutOption.getUnits()));
            // Value and units are filled for every row, whatever the mode, so euroAmount always
            // shows the formatted currency value.
            holder.euroAmount.setText(DateUtils.formatCurrencyValue(payoutOption.getValue(), payoutOption.getCurrency()));

        } catch (final Throwable e) {
            // Any exception during binding is logged rather than thrown, and the row keeps the
            // partial state set before it. The context is null when payoutName is unbound.
            AppLog.wtf("Fatal error: could not get view for MainActivity_PayoutPayPalAdapter: ", e,
                       holder.payoutName != null ? holder.payoutName.getContext() : null);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        //now we inflate the view for the item
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Uses the same row layout as the plain payout adapter, with attachToRoot false because
        // the RecyclerView attaches the row.
        final View v = inflater.inflate(R.layout.list_item_payout_option, parent, false);
        return new ViewHolder(v);
    }

    public final void setUnitsSum(final int unitsSum) {
        // Only stores the count; rows already shown keep their look until they are bound again.
        this.unitsSum = unitsSum;
    }

    /**
     * Row holder whose option and listener are refreshed on every bind.
     */
    static class ViewHolder extends ButterKnifeViewHolder {

        @BindView(R.id.payoutEuroItem)
        ImageView euroView;
        @BindView(R.id.payoutUnitsAmount)
        TextView payoutUnitsAmount;
        @BindView(R.id.payoutName)
        TextView payoutName;
        @BindView(R.id.payoutEuroAmount)
        TextView euroAmount;
        @BindView(R.id.linearLayout)
        LinearLayout linearLayout;
        @BindView(R.id.bestOffer)
        AppCompatImageView bestOfferBadge;
        @BindView(R.id.paypalLogo)
        ImageView paypalLogo;
        /**
         * Private, yet the enclosing adapter assigns it directly, which Java permits between a
         * nested class and its outer class.
         */
        private PayoutOptionEntity payoutOption;
        private PayPalRequestListener listener;

        public ViewHolder(final View view) {
            super(view);
        }

        @OnClick(R.id.payoutButton)
        public void onRequestPayout() {
            // Forwards the option most recently bound to this holder to the adapter's listener.
            listener.onPayoutRequested(payoutOption);
        }

    }

    /**
     * Implemented by the screen that handles a PayPal payout request for the chosen option.
     */
    public interface PayPalRequestListener {

        void onPayoutRequested(final PayoutOptionEntity payoutOption);

    }
}
