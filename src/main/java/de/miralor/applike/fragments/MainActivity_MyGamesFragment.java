/*
 * Reads the games installed through the app from the local game table and splits them into an
 * active linear list and a four-column completed grid. Every refresh rebuilds both from the
 * database. The active adapter is updated in place, while the grid gets a new adapter. Refreshes
 * happen on resume, when the server sync answers, on a local broadcast and when the tab becomes
 * visible. The receiver lives from onResume to onPause, so broadcasts are handled only while
 * resumed.
 */
package de.miralor.applike.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.miralor.applike.R;
import de.miralor.applike.adapters.MainActivity_InstalledAppAdapter;
import de.miralor.applike.adapters.MainActivity_MyGamesAdapter;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BackendLoader;
import unnamed.ButterKnifeFragment;
import unnamed.InstalledApp;
import unnamed.PackageUtils;

/**
 * The "my games" tab: the partner games the user installed through the app, with their level
 * progress. Games still levelling up are listed with MainActivity_MyGamesAdapter; games whose last
 * level is played through are shown as faded icons with a badge by MainActivity_InstalledAppAdapter.
 */
public class MainActivity_MyGamesFragment extends ButterKnifeFragment {

    /**
     * Set in onCreateView and read by refreshList, which expects that setup to have completed.
     */
    private RecyclerView gamesList;
    private RecyclerView completedList;
    private View emptyView;
    /**
     * Created once with an empty list and kept, so refreshList only swaps its data.
     */
    private MainActivity_MyGamesAdapter adapter;

    /**
     * Reloads the lists on the "updateGameList" message while the fragment is resumed.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other messages on "my-event" are ignored; the UI check keeps refreshes away from
            // views that are gone.
            if ("updateGameList".equals(intent.getStringExtra("message")) && isFragmentUIActive()) {
                refreshList();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.fragment_my_games);
        try {
            gamesList = view.findViewById(R.id.my_games_list);
            completedList = view.findViewById(R.id.my_games_completed_list);
            emptyView = view.findViewById(R.id.my_games_empty);
            gamesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Four icons per row for the completed games.
            completedList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
            // Starts empty; the first refreshList in onResume fills it.
            adapter = new MainActivity_MyGamesAdapter(new ArrayList<GameEntity>(), getChildFragmentManager());
            gamesList.setAdapter(adapter);
        } catch (Throwable e) {
            AppLog.wtf("Fatal error: could not create view for MainActivity_MyGamesFragment: ", e, getActivity());
        }
        return view;
    }

    /**
     * Splits the games installed through the app (install source WE) into those still levelling
     * up and those past their last level, and shows both lists.
     */
    private void refreshList() {
        List<GameEntity> games = new ArrayList<>();
        List<InstalledApp> completed = new ArrayList<>();
        try {
            for (GameEntity game : DatabaseHelper.getHelper(getActivity()).getGameDao().queryBuilder()
                    .orderBy("position", true).where().eq("installSource", GameEntity.InstallSource.WE).query()) {
                // A game stays active while levels are left or time remains. Level 5 of 5 with 0
                // seconds left goes to the grid, while level 5 of 5 with 120 seconds left stays
                // active.
                if (game.getCurrentLevel() < game.getMaxLevel() || game.remainingSeconds() > 0) {
                    games.add(game);
                } else {
                    // The icon is read from the installed package; when none is found the system
                    // default activity icon is used.
                    Drawable icon = PackageUtils.getInstalledAppIcon(getActivity(), game.getAppId());
                    InstalledApp app = new InstalledApp(game.getAppId(), game.getName(),
                            icon != null ? icon : getActivity().getPackageManager().getDefaultActivityIcon(), null, null);
                    app.setCompleted(true);
                    completed.add(app);
                }
            }
        } catch (SQLException e) {
            // A failed query leaves both lists empty, so the empty view is shown.
            AppLog.error("Could not load my games from database: ", e, getActivity());
        }
        adapter.updateList(games);
        // A new grid adapter per refresh, so the grid always shows exactly this query's result.
        completedList.setAdapter(new MainActivity_InstalledAppAdapter(getActivity(), completed));
        // The placeholder appears only when both lists are empty.
        emptyView.setVisibility(games.isEmpty() && completed.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered here and unregistered in onPause, giving one registration per resume.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, new IntentFilter("my-event"));
            // Shows local data at once, before the server answers.
            refreshList();
            // The server holds the level progress; the list is shown again once it answered.
            BackendLoader.getLoader().getGameDataFromServer(getContext(), new BackendLoader.NoContentCallback() {
                @Override
                public void finished() {
                    if (isFragmentUIActive()) refreshList();
                }

                // On error nothing is redrawn; the list from the local refresh above stays.
                @Override
                public void finishedWithError(String errorMessage) {
                }

                @Override
                public void finishedWithNoContent() {
                    if (isFragmentUIActive()) refreshList();
                }
            });
        } catch (Throwable e) {
            AppLog.error("Error onResume MainActivity_MyGamesFragment ", e);
        }
    }

    /**
     * Shows the lists anew when the tab is swiped to, since the pager keeps this tab resumed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed guard: before onResume the lists may not be set up, and onResume refreshes
        // anyway.
        if (isVisibleToUser && isResumed()) {
            refreshList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are missed; the refresh on the next resume catches up.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
    }
}
