/*
 * Feeds a list of wallet entries into an AdapterView, one gold_row per entry showing the formatted
 * amount and the creation time. getView either reuses a recycled row by reading the ViewHolder
 * stored in its tag, or inflates a new row, binds its views through ButterKnife and tags it. It
 * then fills both TextViews from the entity at that position. Errors while building a row are
 * logged, and whatever view exists at that point, possibly null, is returned.
 */
package de.miralor.applike.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.WalletEntity;

import java.text.DateFormat;
import java.util.List;

import unnamed.AppLog;
import unnamed.DateUtils;

public final class GameFragment_WalletAdapter extends BaseAdapter {

    /**
     * Short date plus short time in the default locale, shared by every row this adapter renders.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    private LayoutInflater inflater;
    private List<WalletEntity> entities;

    public GameFragment_WalletAdapter(Context context, List<WalletEntity> entities) {
        this.inflater = LayoutInflater.from(context);
        this.entities = entities;
    }

    @Override
    public final int getCount() {
        return entities.size();
    }

    @Override
    public final Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so an entry's id changes when entries before it are added or
        // removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try{
            WalletEntity walletEntity = entities.get(position);
            ViewHolder holder;

            // A non-null convertView is assumed to carry the ViewHolder that the else branch set
            // as its tag.
            if(view != null){
                holder = (ViewHolder) view.getTag();
            } else{
                view = inflater.inflate(R.layout.gold_row, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            holder.unitsAmount.setText(parent.getContext().getString(R.string.gold_amount_format, DateUtils.formatUnits(walletEntity.getItemAmount())));
            holder.date.setText(dateFormat.format(walletEntity.getCreated()));
            return view;
        } catch (Exception e){
            AppLog.wtf("Fatal error: could not get view in GameFragment_WalletAdapter: ", e, parent == null ? null : parent.getContext());
            // Returns whatever view holds at this point: null if nothing was recycled and
            // inflation failed, otherwise a row that may be only partly filled.
            return view;
        }
    }

    public static class ViewHolder{

        @BindView(R.id.gold_row_units_amount)
        TextView unitsAmount;

        @BindView(R.id.gold_row_date)
        TextView date;

        public ViewHolder(View view){
            try{
                ButterKnife.bind(this, view);
            } catch (Throwable t){
                AppLog.wtf("Fatal error: could not instantiate ViewHolder class of GameFragment_WalletAdapter: ", t, view != null ? view.getContext() : null);
            }
        }
    }
}
