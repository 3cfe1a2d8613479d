/*
 * Shows installed apps in a RecyclerView, one row per InstalledApp with its name, icon and a
 * completion badge. onCreateViewHolder inflates a row and wraps it in a ViewHolder whose fields
 * the paired binding class fills. onBindViewHolder then writes the app at that position into it.
 * setInstalledApps swaps the list without notifying, so the caller must call a notify method for
 * the rows to redraw.
 */
package de.miralor.applike.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ButterKnifeViewHolder;
import unnamed.AppLog;
import unnamed.InstalledApp;

public final class MainActivity_InstalledAppAdapter extends RecyclerView.Adapter<MainActivity_InstalledAppAdapter.ViewHolder> {

    /**
     * Resolved once from the activity in the constructor and applied to every bound name.
     */
    private int                 textColor;
    private List<InstalledApp>  apps  = new ArrayList<>();

    /**
     * appList is kept by reference, not copied, and must not be null, as getItemCount calls size
     * on it.
     */
    public MainActivity_InstalledAppAdapter(FragmentActivity activity, List<InstalledApp> appList) {
        apps = appList;
        textColor = ContextCompat.getColor(activity, R.color.installed_app_text);
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Get the InstalledApp for this position
            InstalledApp existingApp = this.apps.get(position);
            // Set contents
            holder.nameView.setText(existingApp.getAppName());
            holder.nameView.setTextColor(this.textColor);
            // Mutate the drawable so the alpha change does not affect other users of it
            Drawable icon = existingApp.getAppIcon().mutate();
            if (existingApp.isCompleted()) {
                // Set transparency to 1/3
                icon.setAlpha(85);
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                // The else branch hides the badge again on a reused holder that last showed a
                // completed app.
                holder.badge.setVisibility(View.GONE);
            }
            // Set icon
            holder.iconView.setImageDrawable(icon);
        } catch (Exception ex) {
            // Any failure in binding is logged instead of thrown; nameView may be null, so the
            // context is passed only when it is bound.
            AppLog.wtf("Fatal error: could not bind ViewHolder of MainActivity_InstalledAppAdapter: ", ex, holder.nameView==null ? null : holder.nameView.getContext());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_installed_app, parent, false);
        return new ViewHolder(view);
    }

    public void setInstalledApps(List<InstalledApp> apps){
        this.apps = apps;
    }

    public static class ViewHolder extends ButterKnifeViewHolder {
        @BindView(R.id.list_item_icon) ImageView iconView;
        @BindView(R.id.list_item_name)  TextView nameView;
        @BindView(R.id.completed_badge) ImageView badge;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
