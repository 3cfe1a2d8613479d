/*
 * Shows the wallet entries stored in the local database as a list, newest first, loaded on an
 * AsyncTask so the query runs off the UI thread. While resumed, a local broadcast on "my-event"
 * carrying the message "updateWalletList" starts another load. When the list is empty, one of two
 * cards is shown, chosen by isGameInstalled. The cards and the find-games button route through
 * findGames. A scroll listener logs a single event once the user has scrolled a tenth of the
 * list's height, and this resets each time the fragment becomes visible.
 */
package de.miralor.applike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.adapters.MainActivity_WalletAdapter;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.WalletEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.ButterKnifeFragment;
import unnamed.CoinUtils;
import unnamed.DateUtils;
import unnamed.NavItem;
import unnamed.OnWalletEntryPayoutClickListener;

/**
 * This Fragment shows the list of wallet entries.
 */
abstract class Super_MainActivity_WalletFragment extends ButterKnifeFragment implements
        OnWalletEntryPayoutClickListener {

    @BindView(R.id.walleName)
    TextView unitsSum;
    @BindView(R.id.walletNameCardView)
    CardView noRewards;
    @BindView(R.id.walletFragment_no_rewards_coins_alternative)
    CardView no_rewards_but_games;

    @BindView(R.id.wallet_progress_bar)
    ShimmerRecyclerView progressBar;
    @BindView(R.id.walletlist)
    RecyclerView walletList;
    private boolean userScrolled = false;
    private MainActivity_WalletAdapter walletAdapter;

    /**
     * Holds the latest successful query result, written by the background task.
     */
    private List<WalletEntity> walletEntries = null;

    private int scrollDistance = 0;

    // reloads the wallet list when an update message arrives
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            // Any other message is ignored.
            switch (message) {
                case "updateWalletList":
                    new WalletLoadTask().execute();
                    break;
            }
        }
    };

    @OnClick({R.id.walletNameCardView, R.id.survey_activity_button_to_play_games, R.id.walletFragment_button_find_games_alternative})
    public void findGames() {
        try {
            if (isGameInstalled()) {
                AppLog.logUserEvent("wallet_fragment_find_games_button_clicked_to_My_Games", getContext());
                ((MainActivity) getActivity()).displayView(NavItem.MY_GAMES, null);
            } else {
                AppLog.logUserEvent("wallet_fragment_find_games_button_clicked_to_Games", getContext());
                ((MainActivity) getActivity()).displayView(NavItem.GAMES, null);
            }
        } catch (Throwable e) {
            AppLog.error("Error clicking Button ", e, getActivity());
        }
    }

    // A game counts if it is installed on the device or its install source is WE
    public boolean isGameInstalled() {
        try {
            List<GameEntity> gameList = DatabaseHelper.getHelper(getActivity()).getGameDao().queryBuilder().
                    where().eq("installSource", GameEntity.InstallSource.WE).or().isNull("installSource").query();

            AppLog.debug("gameList.isEmpty(): " + gameList.isEmpty());
            AppLog.debug("gameList.size(): " + gameList.size());
            for (GameEntity gameEntity : gameList) {
                if (!gameEntity.isInstalled(getActivity())) {
                    if (gameEntity.getInstallSource() != GameEntity.InstallSource.WE) {
                        continue;
                    }
                }
                return true;
            }
        } catch (SQLException e) {
            AppLog.error("SQLException while checking if a game is installed", e, getContext());
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.v2_activity_main_wallet_fragment);

        try {
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);


            walletList.setLayoutManager(manager);
            int coins = CoinUtils.getCurrentCoins(getActivity());
            // Shows the coin total once at creation, formatted with the units label.
            unitsSum.setText(DateUtils.formatUnits(coins) + " " + getString(R.string.units));
            walletAdapter = new MainActivity_WalletAdapter(this);
            walletList.setAdapter(walletAdapter);

            // Started after the adapter is set, because onPostExecute passes the entries to
            // walletAdapter.
            new WalletLoadTask().execute();

            walletList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (!userScrolled) {
                        scrollDistance += dy;
                        // Sums signed dy until it passes 10% of the list height. Example: height
                        // 1000 gives a threshold of 100; scrolls of 60 then 50 reach 110 and log
                        // once.
                        if (scrollDistance > recyclerView.getHeight() * 0.1) {
                            AppLog.logUserEvent("wallet_fragment_on_scrolled_user_scrolled_wallet_list", getContext());
                            userScrolled = true;
                        }
                    }
                }

            });

        } catch (Throwable e) {
            // The view is still returned, so a failure here leaves a partly set-up screen rather
            // than a crash.
            AppLog.wtf("Fatal error: could not create view of MainActivity_WalletFragment: ", e, getActivity());
        }

        return view;
    }

    /**
     * Loads the wallet entries in the background and updates the list on the UI thread
     */
    final class WalletLoadTask extends AsyncTask<Void, Void, List<WalletEntity>> {
        /**
         * Loads the Wallet entries from the database
         */
        private List<WalletEntity> loadEntries() {
            List<WalletEntity> walletEntities;
            try {
                walletEntities = walletEntries = DatabaseHelper.getHelper(getContext()).getWalletDao()
                        .queryBuilder().orderBy("created", false).query();
            } catch (SQLException e) {
                AppLog.error("Could not load wallet entries in background", e, getContext());
                walletEntities = new ArrayList<>();
            }

            return walletEntities;
        }

        @Override
        protected List<WalletEntity> doInBackground(Void... params) {
            return loadEntries();
        }

        @Override
        protected void onPostExecute(List<WalletEntity> walletEntities) {
            try {
                AppLog.debug("Finished loading wallet entries from database.");
                if (progressBar != null) {
                    progressBar.setAdapter(null);
                    progressBar.hideShimmerAdapter();
                    progressBar.setVisibility(View.GONE);
                    System.gc();
                }
                // Runs before the UI-active check, so the adapter gets the entries even when the
                // cards are left alone.
                walletAdapter.updateEntries(walletEntities);
                if (isFragmentUIActive()) {
                    // Entries hide both cards. With no entries, an eligible game shows the
                    // alternative card, and otherwise the plain no-rewards card is shown.
                    if (walletEntities != null && !walletEntities.isEmpty()) {
                        setVisiblityOfNoRewardsCard(false);
                        setVisiblityOfNoRewardsButGamesCard(false);
                    } else if (isGameInstalled()) {
                        setVisiblityOfNoRewardsButGamesCard(true);
                        setVisiblityOfNoRewardsCard(false);
                    } else {
                        setVisiblityOfNoRewardsCard(true);
                        setVisiblityOfNoRewardsButGamesCard(false);
                    }
                }
            } catch (Exception e) {
                AppLog.error("Could not update wallet entries or wallet fragment cards", e, getContext());
            }
        }
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so broadcasts reach the fragment only while it
        // is resumed.
        super.onPause();
        // Unregister the update receiver.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if (progressBar != null) {
                progressBar.showShimmerAdapter();
            }
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                    new IntentFilter("my-event"));
        } catch (Throwable e) {
            AppLog.error("Error onResume MainActivity_WalletFragment", e, getActivity());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Restarts scroll tracking each time the fragment is shown, so the scroll event can be
            // logged once per showing.
            scrollDistance = 0;
            userScrolled = false;
        }
    }

    // set No Rewards Card visibility
    public void setVisiblityOfNoRewardsCard(boolean visible) {

        // INVISIBLE hides the card but keeps its layout space.
        int v = visible ? View.VISIBLE : View.INVISIBLE;
        noRewards.setVisibility(v);
    }

    // set No Rewards Card visibility with the alternative text
    public void setVisiblityOfNoRewardsButGamesCard(boolean visible) {

        int v = visible ? View.VISIBLE : View.INVISIBLE;
        no_rewards_but_games.setVisibility(v);
    }
}
