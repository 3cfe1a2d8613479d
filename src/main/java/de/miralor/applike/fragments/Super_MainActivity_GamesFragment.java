/*
 * Shows the games list: rows loaded from the local game table, plus placeholder entries that the
 * adapter draws as an affiliate card, a forecast card or an info card. The placeholders' list
 * indexes are kept in static fields, so all instances of the fragment share them and they outlive
 * the view. onCreateView builds the first list and the adapter. onResume registers a local
 * broadcast receiver and starts a server fetch when online; each path ends in refreshList, which
 * re-reads the database and re-inserts the placeholders. A scroll listener pauses or resets the
 * playing video card and logs game impressions once the user has scrolled.
 */
package de.miralor.applike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.GameFragment_HideDialog;
import de.miralor.applike.utils.DeviceUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.NavItem;
import unnamed.GamesAdapter;
import unnamed.AndroidBackend;
import unnamed.ButterKnifeFragment;
import unnamed.ForecastDates;
import unnamed.AffiliateStats;
import unnamed.BackendLoader;
import unnamed.AppLog;
import unnamed.NetworkUtils;

public class Super_MainActivity_GamesFragment extends ButterKnifeFragment {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.nothing_recommended)
    CardView nothingRecommended;
    @BindView(R.id.games_shimmerRecyclerView) ShimmerRecyclerView progressBar;

    /**
     * Becomes true once the list has been scrolled more than 10% of its height; impression logging
     * waits for it, and it is reset each time the fragment becomes visible.
     */
    private boolean userScrolled = false;
    /**
     * Net scroll in pixels, summed only until userScrolled flips; scrolling up subtracts, so it
     * can go negative.
     */
    private int scrollDistance = 0;

    /**
     * Set false when the server reports no content, which sends refreshList to the info-card
     * branch; an error leaves it unchanged.
     */
    private boolean hasMoreContent = true;

    /**
     * Index of the forecast placeholder, or -1 for none; static, so it carries over to later
     * instances and view recreations.
     */
    public static int forecastPosition = -1;
    /**
     * 0 when the info card sits at the top of the list, otherwise -1; logGameImpressionUserEvent
     * compares positions against it.
     */
    public static int infoPosition = -1;
    /**
     * Index of the affiliate placeholder, or -1 for none; onCreateView picks 2 or 3 at random when
     * it is -1.
     */
    public static int affiliatePosition = -1;

    /**
     * Created in onCreateView and re-read from the RecyclerView in refreshList.
     */
    protected GamesAdapter adapter;

    /**
     * Cached for the scroll listener; onConfigurationChanged replaces it along with the
     * RecyclerView's manager.
     */
    private GridLayoutManager layoutManager;

    /**
     * Bound to both the empty-state card and the button; a failure, including the cast to
     * MainActivity, is logged rather than thrown.
     */
    @OnClick({R.id.nothing_recommended, R.id.fragment_games_to_your_apps_button})
    public void goToYourApps() {
        try {
            AppLog.logUserEvent("games_fragment_go_to_your_apps_button_clicked", getContext());
            ((MainActivity) getActivity()).displayView(NavItem.MY_GAMES, null);
        } catch (Throwable e) {
            AppLog.error("Error clicking Button ", e, getActivity());
        }
    }

    /**
     * Logs an impression for a game card at most once per game. It logs only when the card's
     * play-button area lies inside the visible part of the card. Only game cards (TYPE_GAME and
     * TYPE_GAME_VIDEO) are considered.
     */
    public void logGameImpressionUserEvent(int pos) {
        int viewType = adapter.getItemViewType(pos);
        if (viewType == GamesAdapter.TYPE_GAME || viewType == GamesAdapter.TYPE_GAME_VIDEO) {
            Rect scrollBounds;
            GameEntity game;
            View view;
            // With no info card (infoPosition -1) every position takes this branch; with the info
            // card at 0, only position 0 falls to the else branch, which looks up the entry one
            // index earlier.
            if (pos > infoPosition) {
                game = adapter.getGameAtPosition(pos);
                // findViewHolderForAdapterPosition returns null for a position with no bound
                // holder; callers pass only visible positions, and any exception is caught in the
                // scroll listener.
                view = recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.listItemMainCard);
                scrollBounds = new Rect();
                recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.playVideoDummybutton).getHitRect(scrollBounds);
            } else {
                pos = pos - 1;
                game = adapter.getGameAtPosition(pos);
                view = recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.listItemMainCard);
                scrollBounds = new Rect();
                recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.playVideoDummybutton).getHitRect(scrollBounds);
            }
            if (game != null && !game.isImpressionLogged()) {
                // getLocalVisibleRect overwrites scrollBounds with the card's visible region and
                // returns true when any part of the card is on screen.
                if (view.getLocalVisibleRect(scrollBounds)) {
                    // Two events per impression, both carrying app and campaign ids; the first
                    // also records whether Wi-Fi is connected.
                    AppLog.logUserEvent("games_fragment_impression_appid_" + game.getAppId() + "_campaign_" + game.getCampaignID() + "_wifi_" + DeviceUtils.isWifiConnected(getContext()), getContext());
                    AppLog.logUserEvent("games_fragment_impression_from_appid_" + game.getAppId() + "_in_campaignid_" + game.getCampaignID(), getContext());
                    // The flag is set on the entity and in the adapter so that later scroll frames
                    // skip this game.
                    game.setImpressionLogged(true);
                    adapter.setImpressionLoggedForGame(pos);
                }
            }
        }
    }

    /**
     * Returns games whose install source is PREWE or unset, boosted rows first and then by
     * ascending position; on SQLException it logs and returns an empty list, so callers can still
     * add placeholders.
     */
    private List<GameEntity> loadGamesFromDatabase() {
        List<GameEntity> gameEntities;
        try {
            QueryBuilder<GameEntity, Integer> query = DatabaseHelper.getHelper(getActivity()).getGameDao().queryBuilder();
            Where<GameEntity, Integer> where = query.where();
            where.eq("installSource", GameEntity.InstallSource.PREWE).or().isNull("installSource");
            // The false argument means descending, so rows with boostOn set come before the rest.
            query.orderBy("boostOn", false).orderBy("position", true);


            gameEntities = query.query();
        } catch (SQLException e) {
            AppLog.error("Could not load games from database: ", e, getActivity());
            gameEntities = new ArrayList<>();
        }
        return gameEntities;
    }

    /**
     * Shows the shimmer, empties the adapter and asks the backend for fresh game data; each
     * callback first checks that the fragment UI is still active, then rebuilds the list from the
     * database and hides the shimmer.
     */
    private void loadGames() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        adapter.clearList();
        BackendLoader.getLoader().getGameDataFromServer(getContext(), new BackendLoader.NoContentCallback() {
            @Override
            public void finished() {
                if (isFragmentUIActive()) {
                    // Success re-enables the normal affiliate and forecast layout in refreshList.
                    hasMoreContent = true;
                    refreshList();
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        // The shimmer view's adapter is detached before it is hidden, and only
                        // when it is still showing, so a second callback does nothing here.
                        progressBar.setAdapter(null);
                        progressBar.hideShimmerAdapter();
                        progressBar.setVisibility(View.GONE);
                        System.gc();
                    }
                }
            }

            @Override
            public void finishedWithError(String errorMessage) {
                if (isFragmentUIActive()) {
                    // An error keeps the previous hasMoreContent and rebuilds from whatever the
                    // database already holds.
                    refreshList();
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setAdapter(null);
                        progressBar.hideShimmerAdapter();
                        progressBar.setVisibility(View.GONE);
                        System.gc();
                    }
                }
            }

            @Override
            public void finishedWithNoContent() {
                if (isFragmentUIActive()) {
                    // With no content, refreshList switches to the info card and disables the
                    // affiliate and forecast cards.
                    hasMoreContent = false;
                    refreshList();
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setAdapter(null);
                        progressBar.hideShimmerAdapter();
                        progressBar.setVisibility(View.GONE);
                        System.gc();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the adapter's list from the database in one of three layouts: empty state, games
     * with affiliate and forecast placeholders, or an info card on top. Example: 5 games,
     * affiliatePosition 3 and forecastPosition 6 give the affiliate at 3 (6 entries), then the
     * forecast at 6 (7 entries).
     */
    private void refreshList() {
        List<GameEntity> additionalEntriesList = loadGamesFromDatabase();
        // Taken from the RecyclerView so the update reaches the adapter that is actually attached.
        adapter = (GamesAdapter) recyclerView.getAdapter();
        // Integer.parseInt throws NumberFormatException if the configured interval is not numeric.
        // In the empty-state branch the stored positions keep their previous values.
        if (additionalEntriesList.isEmpty() &&
                (Integer.parseInt(AffiliateStats.getConfigurationValueForName(getContext(), "user.apps.increase.interval", "0")) == 0)) {
            //user has no games and no affiliate
            nothingRecommended.setVisibility(View.VISIBLE);
        } else if (!"#_".equals(AndroidBackend.getInstance(getContext()).getAndroidUser().getUserCountry()) && hasMoreContent) {
            nothingRecommended.setVisibility(View.INVISIBLE);
            infoPosition = -1;
            // Clamping to the size keeps add() in range; an index equal to the size appends.
            if (affiliatePosition > additionalEntriesList.size()) {
                affiliatePosition = additionalEntriesList.size();
            }
            if (affiliatePosition >= 0) {
                additionalEntriesList.add(affiliatePosition, new GameEntity());
            }
            //forecast card goes to the end of the list
            if (forecastPosition >= 0) {
                // Runs only when a forecast card already exists, and after the affiliate insert,
                // so the forecast lands after it.
                forecastPosition = additionalEntriesList.size();
                additionalEntriesList.add(forecastPosition, new GameEntity());
            }
        } else {
            nothingRecommended.setVisibility(View.INVISIBLE);
            // Info layout: the card goes to index 0, and the affiliate and forecast indexes become
            // -1 until onCreateView picks them again.
            GameEntity info = new GameEntity();
            infoPosition = 0;
            additionalEntriesList.add(infoPosition, info);
            affiliatePosition = -1;
            forecastPosition = -1;
        }
        //refresh the adapter content
        adapter.updateList(additionalEntriesList, forecastPosition, infoPosition, affiliatePosition);
    }

    /**
     * Listens for the local "my-event" action between onResume and onPause; the two update
     * messages trigger a server fetch when online and a database-only rebuild otherwise.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (isFragmentUIActive()) {
                    String message = intent.getStringExtra("message");
                    if (message != null) {
                        if (message.equals("updateRecommendedGamesList") || message.equals("updateGameList")) {
                            //check if we have internet connection
                            if (NetworkUtils.hasNetworkConnection(getContext())) {
                                loadGames();
                            } else {
                                refreshList();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLog.error("Error in GamesFragment when receiving a broadcast: " + e.getMessage(), e, getContext());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = bindLayout(inflater, container, R.layout.fragment_games);
        try {
            List<GameEntity> additionalEntriesList = loadGamesFromDatabase();
            // Same empty-state test as refreshList, but this path does not check hasMoreContent.
            if (additionalEntriesList.isEmpty() && (AffiliateStats.getUserAppsIncreaseInterval(getContext(), 0) == 0)) {
                //user has no games and no affiliate
                nothingRecommended.setVisibility(View.VISIBLE);
            } else if ("#_".equals(AndroidBackend.getInstance(getContext()).getAndroidUser().getUserCountry())) {
                nothingRecommended.setVisibility(View.INVISIBLE);
                GameEntity infoEntry = new GameEntity();
                infoPosition = 0;
                additionalEntriesList.add(infoPosition, infoEntry);
            } else {
                nothingRecommended.setVisibility(View.INVISIBLE);
                //get forecast date
                AppLog.verbose("FORECAST : " + ForecastDates.calculateForecastDate(getContext()).toString());
                //add affiliate app
                if(affiliatePosition == -1) {
                    // nextInt(2) yields 0 or 1, so the affiliate card starts at index 2 or 3; once
                    // chosen, the static value is reused.
                    affiliatePosition = new Random().nextInt(2) + 2;
                }
                // Pulls the index back until it fits. Example: 1 game and index 3 gives 1, so the
                // affiliate is appended after that game.
                while (affiliatePosition > additionalEntriesList.size()) {
                    affiliatePosition--;
                }
                GameEntity affiliateEntry = new GameEntity();
                additionalEntriesList.add(affiliatePosition, affiliateEntry);
                //add forecast info
                if (forecastPosition == -1 || forecastPosition > additionalEntriesList.size())
                    forecastPosition = additionalEntriesList.size();
                GameEntity gameForecast = new GameEntity();
                additionalEntriesList.add(forecastPosition, gameForecast);

            }
            //determine activity's orientation
            boolean portraitOrientation = false;
            int orientation = getResources().getConfiguration().orientation;
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    portraitOrientation = true;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    portraitOrientation = false;
                    break;
            }
            adapter = new GamesAdapter(getActivity(), getChildFragmentManager(), additionalEntriesList, forecastPosition, infoPosition, affiliatePosition);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), portraitOrientation ? 1 : 2));
            recyclerView.setAdapter(adapter);

            layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        activeVideoPosition = adapter.getActiveVideoCardPosition();
                        activeVideoView = layoutManager.findViewByPosition(activeVideoPosition);
                    } catch (Throwable e) {
                        AppLog.error("Error while handling scrolling in GamesFragment: ", e);
                    }
                }

                // Start at 0 and null, so onScrolled does nothing with video until the first state
                // change fills them.
                private int activeVideoPosition;
                private View activeVideoView;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        //user scrolled
                        if (!userScrolled) {
                            scrollDistance += dy;
                            // Example: in a 1000 px tall list the flag flips once more than 100 px
                            // of downward scroll has built up.
                            if (scrollDistance > (recyclerView.getHeight() * 0.1)) {
                                AppLog.logUserEvent("games_fragment_on_scrolled_user_scrolled_games_list", getContext());
                                AppLog.userEventToFirebase("gameslist_scrolled", getContext());
                                userScrolled = true;
                            }
                        }
                        if (activeVideoPosition >= 0 && activeVideoView != null) {

                            int top = layoutManager.getDecoratedTop(activeVideoView);
                            int height = layoutManager.getDecoratedMeasuredHeight(activeVideoView);
                            int visibleScreenHeight = layoutManager.getHeight();
                            // Pauses when more than a third of the card is above the top or below
                            // the bottom. Example: height 600 and top -250 give 250 > 200, so it
                            // pauses.
                            if ((top * -1) > (height / 3) || (top + height - visibleScreenHeight) > height / 3) {
                                String pausedVideoCardType = adapter.pauseActiveVideo();
                                if (!pausedVideoCardType.isEmpty())
                                    AppLog.logUserEvent("games_fragment_on_scrolled_automatically_pause_active_video_for_" + pausedVideoCardType, getContext());
                            }

                            // Once the card is entirely outside the visible item range, the video
                            // is reset and the position is set to NO_POSITION, which skips this
                            // block until the next state change.
                            if (layoutManager.findFirstVisibleItemPosition() > activeVideoPosition || layoutManager.findLastVisibleItemPosition() < activeVideoPosition) {
                                String resetVideoCardType = adapter.resetActiveVideo();//reset video
                                if (!resetVideoCardType.isEmpty())
                                    AppLog.logUserEvent("games_fragment_on_scrolled_automatically_reset_video_for_" + resetVideoCardType, getContext());
                                activeVideoPosition = (RecyclerView.NO_POSITION);
                            }

                        }
                        //log games impression
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // Impressions count only after a real scroll; NO_POSITION means no items
                        // are laid out.
                        if (userScrolled && firstVisibleItem != RecyclerView.NO_POSITION && lastVisibleItem != RecyclerView.NO_POSITION) {
                            for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                                logGameImpressionUserEvent(i);
                            }
                        }

                    } catch (Throwable e) {
                        AppLog.error("Error while handling scrolling in GamesFragment: ", e);
                    }
                }
            });
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_GamesFragment: ", e, getActivity());
        }

        return v;
    }

    /**
     * For the hide dialog, resultCode is compared as a list index: a hidden entry before the
     * forecast or affiliate card moves that card back by one (affiliate 3, hidden at 1, gives 2).
     * The network-error result instead shows an error dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == GameFragment_HideDialog.REQUEST_CODE && resultCode != GameFragment_HideDialog.RESULT_NETWORK_ERROR) {
                if (resultCode < forecastPosition) forecastPosition--;
                if (resultCode < affiliatePosition) affiliatePosition--;
                //update cards
                refreshList();
            } else if (requestCode == GameFragment_HideDialog.REQUEST_CODE) {
                AppLikeDialog dialog = AppLikeDialog.getDialog("network_error_dialog", R.layout.simple_dialog, getContext().getString(R.string.label_network_error_dialog_title)
                        , getContext().getString(R.string.label_network_error_dialog_description), getContext().getString(R.string.label_network_error_dialog_ok));

                dialog.setImage(R.drawable.no_internet_connection);
                dialog.setCallback(new AppLikeDialog.Callback() {
                    @Override
                    public void onClick(int actionButton) {
                        dialog.getDialog().cancel();
                    }
                });
                dialog.show(getChildFragmentManager(), "");


            }
        } catch (Throwable e) {
            AppLog.error("error on activity result", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered on each resume and paired with the unregister in onPause, so broadcasts
            // arrive only while the fragment is resumed.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver,
                    new IntentFilter("my-event"));

            if (NetworkUtils.hasNetworkConnection(getContext())) {
                // load games in background and show progressBar meanwhile
                progressBar.showShimmerAdapter();
                loadGames();
            } else {
                refreshList();
            }

        } catch (Throwable e) {
            AppLog.error("Error onResume MainActivity_GamesFragment ", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if (adapter != null) {
                // Leaving the screen resets any playing video card; an empty string means none was
                // active.
                String pausedVideoCardType = adapter.resetActiveVideo();
                if (!pausedVideoCardType.isEmpty())
                    AppLog.logUserEvent("games_fragment_on_pause_automatically_reset_video_for_" + pausedVideoCardType, getContext());
            }

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        } catch (Throwable e) {
            AppLog.error("Error onPause MainActivity_GamesFragment ", e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // This can be called before onCreateView, so adapter may still be null.
            if (!isVisibleToUser) {
                // Leaving fragment
                if (adapter != null) {
                    String pausedVideoCardType = adapter.resetActiveVideo();
                    if (!pausedVideoCardType.isEmpty())
                        AppLog.logUserEvent("games_fragment_on_swiped_automatically_reset_video_for_" + pausedVideoCardType, getContext());
                }
            } else {
                // Reset so that impressions need a fresh scroll each time the page becomes visible
                // again.
                userScrolled = false;
                scrollDistance = 0;
            }
        } catch (Throwable e) {
            AppLog.error("Error in setUserVisibleHint() in MainActivity_GamesFragment: ", e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //determine activity's orientation

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
                break;
        }
        // The scroll listener reads the cached manager, so it follows the new one.
        layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
    }


}
