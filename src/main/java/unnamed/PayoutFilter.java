/*
 * Android's Filter calls performFiltering on a worker thread and publishResults on the UI thread.
 * The first builds a new list from the source list without touching the adapter. The second hands
 * that list to the adapter's filteredProducts and refreshes the view.
 */
package unnamed;

import android.widget.Filter;

import de.miralor.applike.adapters.MainActivity_PayoutPayPalAdapter;
import de.miralor.applike.databaseutils.PayoutOptionEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the payout options of the adapter by the search text: an option stays when its name
 * contains the text, ignoring case. An empty text shows every option.
 */
public final class PayoutFilter extends Filter {

    private final MainActivity_PayoutPayPalAdapter adapter;
    private final List<PayoutOptionEntity> items;

    public PayoutFilter(MainActivity_PayoutPayPalAdapter adapter, List<PayoutOptionEntity> items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Query and names are both lowercased with the default locale, so "  PayPal " becomes
        // "paypal" and matches a name such as "PayPal Express". A null constraint acts like an
        // empty one.
        String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        List<PayoutOptionEntity> filtered = new ArrayList<>();
        for (PayoutOptionEntity option : items) {
            // An option with a null name is shown only while the query is empty.
            if (query.isEmpty() || (option.getName() != null
                    && option.getName().toLowerCase(Locale.getDefault()).contains(query))) {
                filtered.add(option);
            }
        }
        FilterResults results = new FilterResults();
        results.values = filtered;
        results.count = filtered.size();
        return results;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredProducts = (List<PayoutOptionEntity>) results.values;
        adapter.notifyDataSetChanged();
    }
}
