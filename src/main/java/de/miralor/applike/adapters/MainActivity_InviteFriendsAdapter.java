/*
 * Lists installed apps as invite rows, each showing the app's name and icon. onCreateViewHolder
 * inflates a row whose fields the paired binding class fills, and onBindViewHolder copies the app
 * at that position into it. Unlike the installed-app list, this adapter tolerates a null list and
 * counts it as empty.
 */
package de.miralor.applike.adapters;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import de.miralor.applike.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ButterKnifeViewHolder;
import unnamed.AppLog;
import unnamed.InstalledApp;

public final class MainActivity_InviteFriendsAdapter extends RecyclerView.Adapter<MainActivity_InviteFriendsAdapter.ViewHolder>{

    private List<InstalledApp> apps = new ArrayList<>();

    /**
     * The list is held by reference, not copied, so later edits to it show up after a notify call.
     */
    public MainActivity_InviteFriendsAdapter(FragmentActivity fragmentActivity, List<InstalledApp> apps) {
        this.apps = apps;
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so onBindViewHolder is never called for it.
        return apps != null ? apps.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try{
            InstalledApp installedApp = apps.get(position);
            holder.nameView.setText(installedApp.getAppName());
            Drawable image = installedApp.getAppIcon();
            holder.iconView.setImageDrawable(image);
        } catch(Throwable t) {
            AppLog.wtf("Fatal error: could not bind ViewHolder of MainActivity_InviteFriendsAdapter: ", t, holder.nameView==null ? null : holder.nameView.getContext());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_invite_friends_row, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends ButterKnifeViewHolder {

        @BindView(R.id.list_item_name) TextView nameView;
        @BindView(R.id.list_item_icon) ImageView iconView;
        @BindView(R.id.invite_app_container) LinearLayout container;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
