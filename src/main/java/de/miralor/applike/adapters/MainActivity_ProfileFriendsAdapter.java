/*
 * Shows the user's friends in a RecyclerView. Each row holds a nickname, or the default nickname
 * when it is empty, the total units with the coins label, the last update date in short style, and
 * a profile picture. The list starts empty. updateList swaps in a new list and refreshes every row
 * only when it is not equal to the current one.
 */
package de.miralor.applike.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.AppUser;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ButterKnifeViewHolder;
import unnamed.ImageLoader;
import unnamed.AppLog;

public final class MainActivity_ProfileFriendsAdapter
        extends RecyclerView.Adapter<MainActivity_ProfileFriendsAdapter.ViewHolder> {

    private List<AppUser> friends = new ArrayList<>();
    /**
     * Taken from the latest onCreateViewHolder and used for its context when loading pictures, so
     * it is null until a holder has been created.
     */
    private ViewGroup parent;
    /**
     * SHORT style in the default locale, giving a compact numeric date whose order depends on that
     * locale.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    @Override
    public final int getItemCount() {
        return friends.size();
    }

    @Override
    public final void onBindViewHolder(final ViewHolder holder, final int position) {
        try {

            final AppUser friend = friends.get(position);

            // An empty nickname falls back to the default text. A null nickname would throw here
            // and end up in the catch below.
            String nicknameText = friend.getNickname()
                    .equals("") ? holder.defaultNickname : friend.getNickname();

            holder.name.setText(nicknameText);

            // The variable is reused for the coins text. For example, 1250 total units becomes
            // "1250 " followed by the coins label.
            nicknameText = String.valueOf(friend.getTotalUnits()) + ' ' + holder.coinsString;
            holder.rewardedCoins.setText(nicknameText);
            holder.lastUpdated.setText(dateFormat.format(friend.getUpdated()));

            ImageLoader.getHelper()
                    .loadImageAsync(parent.getContext(), friend.getProfilePicture(), holder.profilePicture);

        } catch (final Throwable e) {
            // Binding errors are logged, not thrown, and the row keeps whatever was set before the
            // failure.
            AppLog.wtf("Fatal error: could not bind ViewHolder of MainActivity_ProfileFriendsAdapter: ", e,
                       holder.name == null ? null : holder.name.getContext());
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        this.parent = parent;

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.main_activity_profile_friends_row, parent, false);
        return new ViewHolder(view);
    }

    public final void updateList(final List<AppUser> friends) {
        // List.equals compares element by element, so an equal list, or the same list object
        // changed in place, is ignored and causes no refresh.
        if (!this.friends.equals(friends)) {//there is a change in our data
            AppLog.debug("Data has changed. Update friendsList");
            this.friends = friends;
            // Rebinds every row, since the change is not tracked per item.
            notifyDataSetChanged();
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends ButterKnifeViewHolder {

        @BindString(R.string.coins)
        String coinsString;
        @BindString(R.string.profile_friends_default_nickname)
        String defaultNickname;
        @BindView(R.id.friend_name)
        TextView name;
        @BindView(R.id.friend_coin_value)
        TextView rewardedCoins;
        @BindView(R.id.friend_profile_picture)
        ImageView profilePicture;
        @BindView(R.id.last_update)
        TextView lastUpdated;

        public ViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
