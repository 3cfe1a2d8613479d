/*
 * RecyclerView holder whose constructor binds annotated views inside the item view with
 * ButterKnife, and logs instead of throwing if binding fails.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public class ButterKnifeViewHolder extends RecyclerView.ViewHolder {
    public ButterKnifeViewHolder(View itemView) {
        super(itemView);
        try {
            ButterKnife.bind(this, itemView);
        } catch (Exception ex) {
            AppLog.error("Error bindLayout ButterKnifeRecyclerViewHolder", ex, itemView.getContext());
        }
    }
}
