/*
 * Shows the other stored users in a RecyclerView, ordered by units from highest to lowest.
 * onCreateView sets up the list and its adapter and loads it once. If the list is then empty, it
 * puts MainActivity_UserInviteFragment into the layout container and hides the list. Each time the
 * fragment becomes visible to the user in a pager, the list is reloaded from the database through
 * the adapter attached to the RecyclerView.
 */
package de.miralor.applike.fragments.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.j256.ormlite.stmt.QueryBuilder;

import de.miralor.applike.R;
import de.miralor.applike.adapters.MainActivity_ProfileFriendsAdapter;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ButterKnifeFragment;
import unnamed.AppLog;

public class MainActivity_UserFriendsFragment extends ButterKnifeFragment {

    @BindView(R.id.profile_list_view)
    RecyclerView friendsList;

    /**
     * Created in onCreateView; loadFriends reassigns it from the RecyclerView's current adapter.
     */
    MainActivity_ProfileFriendsAdapter friendsAdapter;


    /**
     * Pagers call this as pages change, so the list is refreshed whenever this tab is shown; any
     * error during the reload is logged and not thrown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            try{
                loadFriends();
            }catch (Throwable e){
                AppLog.error("Error in setUserVisibleHint() in MainActivity_UserFriendsFragment: ", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = bindLayout(inflater, container, R.layout.fragment_friends_list_layout);

        try {

            // use a linear layout manager
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            friendsList.setVisibility(View.VISIBLE);
            friendsList.setLayoutManager(layoutManager);

            // apply simple list item animation
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            friendsList.setItemAnimator(itemAnimator);

            // Init and set adapter
            friendsAdapter = new MainActivity_ProfileFriendsAdapter();
            friendsList.setAdapter(friendsAdapter);

            // The empty check below depends on this load having filled the adapter.
            loadFriends();

            // If no friends -> invite
            if (friendsAdapter.getItemCount() == 0) {
                // With no other users, the invite fragment replaces the content of the layout
                // container.
                Fragment inviteFragment = new MainActivity_UserInviteFragment();
                int containerResId = R.id.fragment_friends_list_layout;
                // The transaction is committed only while isFragmentUIActive reports true; the
                // list is hidden either way.
                if (isFragmentUIActive()) {
                    try {
                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                        // The invite fragment reads no arguments, so null is enough.
                        inviteFragment.setArguments(null);
                        transaction.replace(containerResId, inviteFragment);
                        transaction.commit();
                    } catch (Exception e) {
                        AppLog.error("Error performing fragment transaction in UserFriendsFragment", e, getActivity());
                    }
                }

                friendsList.setVisibility(View.INVISIBLE);
            }
        }catch(Throwable e){
            AppLog.wtf("Fatal error: could not create view for MainActivity_UserFriendsFragment: ", e, getActivity());
        }
        return rootView;
    }

    /**
     * Queries users other than the local one, ordered by the units column in descending order, and
     * hands the result to the adapter; on a database error an empty list is passed instead.
     */
    private void loadFriends(){
        // Set current friends
        List<AppUser> friends = new ArrayList<>();
        try {
            QueryBuilder<AppUser, Integer> builder = DatabaseHelper.getHelper(getContext()).getAppUserDao().queryBuilder();
            builder.where().isNotNull("userId");
            builder.where().ne("userId", AppUser.getLocalUser(getContext()).getUserId());
            builder.orderBy("units", false);
            friends = builder.query();
        }catch (SQLException e){
            AppLog.error("Could not load friends from database: ", e, getActivity());
        }

        // Read back from the RecyclerView so the adapter that is updated is the one actually on
        // screen.
        friendsAdapter = (MainActivity_ProfileFriendsAdapter) friendsList.getAdapter();
        friendsAdapter.updateList(friends);
    }

}
