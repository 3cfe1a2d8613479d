package de.miralor.applike.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.WalletEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.ButterKnifeViewHolder;
import unnamed.DateUtils;
import unnamed.ImageLoader;
import unnamed.OnWalletEntryPayoutClickListener;
import unnamed.PackageUtils;

/**
 * An adapter of the wallet list of {@link WalletEntity}. This adapter knows how to draw itself
 * for the different wallet item types, since it uses different layouts for them.
 */
public final class MainActivity_WalletAdapter extends RecyclerView.Adapter<MainActivity_WalletAdapter.ViewHolder> {

    /**
     * Short date style in the default locale at adapter creation; every row type formats its
     * created date with it.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    private List<WalletEntity> entries = new ArrayList<>();

    private OnWalletEntryPayoutClickListener clickListener;
    /**
     * Stored by onCreateViewHolder only to reach a Context while binding and logging; the error
     * handlers check it for null.
     */
    private ViewGroup parent;

    public MainActivity_WalletAdapter(final OnWalletEntryPayoutClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public final int getItemViewType(final int position) {
        // The wallet type doubles as the view type, so the layout chosen in onCreateViewHolder and
        // the branch taken in onBindViewHolder match for the same entry.
        return entries.get(position).getWalletType();
    }

    @Override
    public final ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        this.parent = parent;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;

        // Types 1, 2, 7, 8, 9 and 10 share one layout. Type 3 binds status and container, and type
        // 11 binds superLevel. Those holder fields are optional bindings, so the layouts inflated
        // for 3 and 11 must contain them. Any other type gets the shared layout and binds as 2.
        switch (viewType) {

        case 1:
        case 2:
        case 7:
        case 8:
        case 9:
        case 10:
        default:
            view = inflater.inflate(R.layout.list_item_wallet, parent, false);
            break;

        case 3:
            view = inflater.inflate(R.layout.list_item_wallet_payout, parent, false);
            break;

        case 11:
            view = inflater.inflate(R.layout.list_item_wallet_level, parent, false);

        }

        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // Any exception while binding is logged rather than thrown, so the row keeps whatever was
        // set before the failure.
        try {

            final WalletEntity entry = entries.get(position);

            /*
             * Which wallet item is to set, depends on the viewType that was given to each item in the list (see: getItemViewType)
             */
            switch (entry.getWalletType()) {

            case 1: {

                // This has its own catch so a failing image or game lookup still falls back to the
                // default icon, and the amount and date below are still set.
                try {
                    if (entry.getGameEntity() != null) {

                        ImageLoader.getHelper().loadImageAsync(parent.getContext(),
                                entry.getGameEntity().getSmallImage(), viewHolder.gameIcon);

                        viewHolder.gameName.setText(entry.getGameEntity().getName());

                    } else {
                        viewHolder.gameIcon.setImageResource(R.drawable.app_icon_placeholder);
                        viewHolder.gameName.setText(R.string.wallet_entry_unknown_game);
                    }
                } catch (final Exception e) {
                    viewHolder.gameIcon.setImageResource(R.drawable.app_icon_placeholder);
                    AppLog.error(
                            "An error occurred while loading the image for the GameEntity. The default icon was set instead.",
                            e, parent.getContext());
                }

                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));
                viewHolder.date.setText(dateFormat.format(entry.getCreated()));

                break;
            }

            case 2:
            case 7:
            case 8:
            default: {

                viewHolder.gameIcon.setImageResource(R.drawable.app_icon_placeholder);
                viewHolder.gameName.setText(R.string.wallet_entry_bonus);
                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));
                viewHolder.date.setText(dateFormat.format(entry.getCreated()));

                break;
            }

            case 10: {
                if (entry.getAffiliateUser() != null) {
                    ImageLoader.getHelper().loadImageAsync(parent.getContext(),
                            entry.getAffiliateUser().getProfilePicture(), viewHolder.gameIcon);
                } else {
                    viewHolder.gameIcon.setImageResource(R.drawable.app_icon_placeholder);
                }
                viewHolder.gameName.setText(entry.getWalletComment());
                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));
                viewHolder.date.setText(dateFormat.format(entry.getCreated()));

                break;
            }

            case 11: {
                viewHolder.gameIcon.setImageResource(R.drawable.app_icon_placeholder);
                viewHolder.gameName.setText(entry.getWalletComment());
                viewHolder.superLevel.setText(String.valueOf(entry.getLevel()));
                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));
                viewHolder.date.setText(dateFormat.format(entry.getCreated()));
                break;
            }

            case 9:

                viewHolder.gameIcon.setImageDrawable(PackageUtils.getInstalledAppIcon(parent.getContext(),
                        entry.getAppId()));

                viewHolder.gameName.setText(entry.getGameName());

                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));

                viewHolder.date.setText(dateFormat.format(entry.getCreated()));

                break;

            // The payout mode is compared case-insensitively. Tango payouts show the option's
            // image and name; every other mode shows the payout type image and the game name.
            case 3: {

				/* When the payout mode is tango */
                if (entry.getPayoutTypeEntity().getMode().equalsIgnoreCase("tango")) {
                    ImageLoader.getHelper().loadImageAsync(parent.getContext(),
                            entry.getPayoutOptionEntity().getOptionImage(), viewHolder.gameIcon);
                    viewHolder.gameName.setText(entry.getPayoutOptionEntity().getName());
                } else { /* default */
                    ImageLoader.getHelper().loadImageAsync(parent.getContext(),
                            entry.getPayoutTypeEntity().getTypeImage(), viewHolder.gameIcon);
                    viewHolder.gameName.setText(entry.getGameName());
                }

                final TextView statusView = viewHolder.status;

                /* maps the status of the entry to a display text */
                final String status = entry.getStatus();
                final Context context = parent.getContext();
                String statusText;
                // A null status throws here from the String switch and ends in the outer catch.
                // "fraud", "pending", "ignore" and any unknown status share one text; keep this
                // mapping in step with toTextViewColor.
                switch (status) {
                    case "unverified":
                        statusText = context.getResources().getString(R.string.wallet_payout_status_unverified);
                        break;
                    case "fraud":
                    case "pending":
                    case "ignore":
                        statusText = context.getResources().getString(R.string.wallet_payout_status_pending);
                        break;
                    case "done":
                        statusText = context.getResources().getString(R.string.wallet_payout_status_done);
                        break;
                    default:
                        statusText = context.getResources().getString(R.string.wallet_payout_status_pending);
                        break;
                }
                /* setting the status text*/
                statusView.setText(statusText);

                /* status color */
                statusView.setTextColor(ContextCompat.getColor(parent.getContext(),
                        toTextViewColor(entry.getStatus())));

                viewHolder.unitsAmount.setText(DateUtils.formatUnits(entry.getItemAmount()) + " "
                        + parent.getContext().getString(R.string.coins));

                viewHolder.date.setText(dateFormat.format(entry.getCreated()));

				/* when the user clicks the container layout, the listener is notified */
                viewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is set on every bind and replaces the one from the holder's
                        // previous row; with a null clickListener a click does nothing.
                        if (clickListener != null) {
                            clickListener.onWalletEntryPayoutClick();
                        }
                    }
                });

                break;
            }
            }

            // Only the last row hides its divider. The else branch is needed because a recycled
            // holder may have been the last row before.
            if (position == (entries.size() - 1)) {
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }

        } catch (final Exception e) {
            AppLog.wtf("Fatal error: could not bind ViewHolder of MainActivity_WalletAdapter: ", e,
                    parent == null ? null : parent.getContext());
        }
    }

    @Override
    public final int getItemCount() {
        return entries.size();
    }

    /**
     * Sets the entries to display and collapses game entries of the same app and day.
     *
     * @param entries The entries to display
     */
    public final void updateEntries(final List<WalletEntity> entries) {

        // The caller's list is kept and collapsed in place. Merged entries are removed from it and
        // their amounts are added to the surviving entities, so the list must support
        // Iterator.remove and the caller sees these changes. An unmodifiable list ends in the
        // catch below, partly collapsed.
        this.entries = entries;

        try {

            long startTime;

            /* *********************************************************************** */
            /* ************** Collapse the wallet items of the same day ************** */

            /*
             * Collapse game entries of the same app, which were
             * created on the same day of the year, into one item
             */
            startTime = System.currentTimeMillis();

            // A null list, or one with fewer than two entries, is stored unchanged.
            if (entries != null && entries.size() >= 2) {
                final Iterator<WalletEntity> iterator = entries.iterator();
                // index is the current entry's position in the list as it shrinks, so positions
                // stored in collapsable stay valid for entries.get.
                int index = 0;
                final Map<String, Integer> collapsable = new HashMap<>();
                int lastDay = getDayOfYear(entries.get(0).getCreated());

                /* While wallet items have the same day we want to collapse them if they are from the same game */
                while (iterator.hasNext()) {

                    // Only type 1 entries take part. Other types neither clear the map nor move
                    // lastDay, so type 1 entries of one day still merge across them.
                    final WalletEntity entry = iterator.next();

                    /* Check if we have to collapse the data by checking the type */
                    if (entry.getWalletType() == 1) {

                        final int currentDay = getDayOfYear(entry.getCreated());

                        /* Which appId has this game entry */
                        String appId = "no_game_found";

                        // Entries without a game entity share the key "no_game_found", so they
                        // merge with each other.
                        if (entry.getGameEntity() != null) {
                            appId = entry.getGameEntity().getAppId();
                        }

                        /* Is the last entry from the same day than the current entry */
                        if (lastDay == currentDay) {

                            /* Is this appId already in the collapsable map? */
                            if (collapsable.containsKey(appId)) {
                                // Example: A (app X, day 5, amount 10) at index 0, then B (app X,
                                // day 5, amount 4), then C (app Y, day 5). A maps X to 0. B adds 4
                                // to A, making 14, and is removed, so index drops to 0 and then
                                // rises to 1. C is now at position 1 and maps Y to 1.
                                final int i = collapsable.get(appId);

                                /* Reference to the earlier entry of this app to collapse into */
                                final WalletEntity currentEntry = entries.get(i);

                                /*
                                 * Increase the amount of the earlier entry and remove
                                 * the other wallet item. The map remains untouched
                                 */
                                currentEntry.setItemAmount(currentEntry.getItemAmount() + entry.getItemAmount());

                                // Remove this entry from the original dataset
                                iterator.remove();

                                // We also have to decrease index to be in sync with the updated dataset
                                index--;
                            } else {
                                // Just add it to the collapsable map
                                collapsable.put(appId, index);
                            }

                        } else {

                            // Reset the collapsable map, since we are on the next day
                            collapsable.clear();
                            // The first type 1 entry of a new day starts that day's map at its own
                            // position.
                            collapsable.put(appId, index);
                        }

                        lastDay = currentDay;
                    }
                    index++;
                }

                AppLog.verbose("Took " + (System.currentTimeMillis() - startTime) + "ms to collapse list to "
                        + entries.size() + " wallet entries");
            }
        } catch (final Exception e) {
            AppLog.error("Error while collapseEntries in MainActivity_WalletAdapter", e,
                    parent == null ? null : parent.getContext());
        }
        // Called after the catch so the list is redrawn even when collapsing fails part-way.
        notifyDataSetChanged();
    }

    /**
     * Gets the day of the year to which the given date {@link Date} belongs to.
     *
     * @param date A date to check in which day of this year it is.
     * @return The day of the year ({@link Calendar#get(int)} with {@link Calendar#DAY_OF_YEAR})
     */
    private static int getDayOfYear(final Date date) {
        // Calendar.getInstance uses the default time zone, so the day boundary follows the
        // device's zone. Only the day within the year is returned, not the year.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    static class ViewHolder extends ButterKnifeViewHolder {

        @BindView(R.id.list_item_icon)
        ImageView gameIcon;

        @BindView(R.id.game_name)
        TextView gameName;

        @BindView(R.id.units_amount)
        TextView unitsAmount;

        @BindView(R.id.date)
        TextView date;

        @Nullable
        @BindView(R.id.status)
        TextView status;

        @Nullable
        @BindView(R.id.container)
        LinearLayout container;

        @BindView(R.id.bottom_line)
        View bottomLine;

        @Nullable
        @BindView(R.id.super_level)
        TextView superLevel;

        /**
         * Instantiate {@link ViewHolder} object.
         *
         * @param v The view of a wallet item.
         */
        public ViewHolder(final View v) {
            super(v);
        }
    }

    // ******************* Status methods ******************//

    /* this method transforms a String status to a text color */
    /* @param The status of a wallet item. */
    private static int toTextViewColor(final String status) {
        // A null status throws NullPointerException. Every status except "done" and "unverified"
        // gets the same color.
        switch (status) {
        case ("fraud"):
            return R.color.orange;
        case ("ignore"):
            return R.color.orange;
        case ("pending"):
            return R.color.orange;
        case ("done"):
            return R.color.green;
        case ("unverified"):
            return R.color.red;
        default:
            return R.color.orange;
        }
    }
}
