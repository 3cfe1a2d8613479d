/*
 * Drives the app's games screens end to end under Robolectric, against a BackendServer started for
 * each test and reached through the "applike.backend.url" system property. setUp wipes local
 * state, registers a device, fixes the user's country, pulls the game list into the local database
 * and only then starts MainActivity, so every test begins with four games both stored and on
 * screen. The helpers find fragments by type across nested fragment managers, poll with
 * MainLooper.await until asynchronous work lands, and read views out of RecyclerView rows. Some
 * tests build adapters, players or loaders by hand to check recycling, player reuse and offline
 * image loading in isolation.
 */
package de.miralor.applike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.BackendServer;
import backend.FreshInstall;
import backend.MainLooper;

import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.VideoActivity;
import de.miralor.applike.adapters.MainActivity_MyGamesAdapter;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.WalletEntity;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.GameFragment_HideDialog;
import de.miralor.applike.dialogfragments.GameFragment_InstallDialog;
import de.miralor.applike.fragments.MainActivity_GamesFragment;
import de.miralor.applike.fragments.MainActivity_MyGamesFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidBackend;
import unnamed.AppManager;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.GamesAdapter;
import unnamed.ImageLoader;
import unnamed.JsonEntity;
import unnamed.MainActivityGameFragment;
import unnamed.NavItem;
import unnamed.UsageDatabaseHelper;
import unnamed.VideoPlayer;
import unnamed.VideoStorage;

/**
 * The games screens as a new user meets them, against the backend replacement on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    /**
     * The four app ids the server hands out, in the order the games tab lists them; tests take
     * sublists of it after hiding a game.
     */
    private static final List<String> SEED_APPS = Arrays.asList("com.example.gemcrush", "com.example.castlerealm",
            "com.example.bubblepop", "com.example.wordgarden");

    /**
     * Started anew in setUp and stopped in tearDown, so no test sees another test's hidden games
     * or tracked installs.
     */
    private BackendServer server;
    private Context context;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The backend URL comes from server.url() rather than from the argument given to start.
        server = BackendServer.start(0);
        // Must be set before the first AndroidBackend or BackendLoader call below, so every
        // request goes to this server.
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);
        // These positions are static fields and would keep their values from an earlier test, so
        // each test resets all three to -1.
        MainActivity_GamesFragment.forecastPosition = MainActivity_GamesFragment.infoPosition = MainActivity_GamesFragment.affiliatePosition = -1;

        AtomicBoolean created = new AtomicBoolean();
        // Device creation is asynchronous; the flag set in onSuccess is polled on the next line,
        // and a failure would leave the wait unfinished.
        AndroidBackend.getInstance(context).createDevice(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                created.set(true);
            }
        });
        MainLooper.await(created::get);
        // The country is set before syncGames so the game list fetched right after is the one for
        // a user in "DE".
        AndroidBackend.getInstance(context).getAndroidUser().setUserCountry("DE");
        // The games are stored before the activity is built, so the games tab can fill from the
        // database when it first shows.
        syncGames();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // runs what the last click posted, e.g. ButterKnife's re-enabling of clicks (a static flag)
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Depth-first search: each fragment in the manager is checked, then its children, and the
     * first match in that order wins. Child managers are searched only for added fragments.
     * Returns null when nothing matches.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Polls until a fragment of the type exists somewhere under the activity, then looks it up
     * again and returns that first match.
     */
    private <T> T await(Class<T> type) throws Exception {
        MainLooper.await(() -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * The position must already be laid out in the list; findViewHolderForAdapterPosition returns
     * null for rows not bound, and this then throws.
     */
    private static View viewAt(Fragment f, int listId, int position, int viewId) {
        RecyclerView list = f.getView().findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /**
     * Works only once the dialog has been created and shown, which is why callers first wait for
     * the fragment through await.
     */
    private static void click(DialogFragment dialog, int viewId) {
        dialog.getDialog().findViewById(viewId).performClick();
    }

    /**
     * Positions whose getGameAtPosition is null are skipped, so only game cards count and the
     * result holds app ids in list order.
     */
    private List<String> listed(MainActivity_GamesFragment games) {
        GamesAdapter adapter = (GamesAdapter) ((RecyclerView) games.getView().findViewById(R.id.recyclerView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getGameAtPosition(i) != null) ids.add(adapter.getGameAtPosition(i).getAppId());
        }
        return ids;
    }

    private GameEntity game(String appId) throws Exception {
        // Takes the first stored row for the app id and throws if the game is not in the database,
        // as after it was hidden and synced away.
        return DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", appId).get(0);
    }

    /**
     * All three outcomes set the flag, so this returns whether the sync succeeded, failed or found
     * nothing; tests check the result through the database afterwards.
     */
    private void syncGames() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        BackendLoader.getLoader().getGameDataFromServer(context, new BackendLoader.NoContentCallback() {
            public void finished() { done.set(true); }
            public void finishedWithError(String error) { done.set(true); }
            public void finishedWithNoContent() { done.set(true); }
        });
        MainLooper.await(done::get);
    }

    /**
     * The detail screen is opened with the game's database row id under "id_of_game", not with its
     * app id.
     */
    private Fragment showGame(String appId) throws Exception {
        Bundle args = new Bundle();
        args.putInt("id_of_game", game(appId).getId());
        activity.displayView(NavItem.GAME, args);
        return await(MainActivityGameFragment.class);
    }

    @Test
    public void gamesTabListsTheServersAppsAndHidingOneRemovesItForTheUser() throws Exception {
        MainActivity_GamesFragment games = await(MainActivity_GamesFragment.class);
        // The list fills asynchronously, so the test waits for all four games before comparing
        // their order.
        MainLooper.await(() -> listed(games).size() == 4);
        assertEquals(SEED_APPS, listed(games));
        int affiliate = MainActivity_GamesFragment.affiliatePosition;
        // The extra card sits at index 2 or 3; both are accepted.
        assertTrue(affiliate == 2 || affiliate == 3);

        // Hiding starts from the card's own hide button on the first row, which is Gem Crush.
        viewAt(games, R.id.recyclerView, 0, R.id.game_card_hide).performClick();
        click(await(GameFragment_HideDialog.class), R.id.hide_dialog_confirm);
        MainLooper.await(() -> listed(games).size() == 3);
        // The other three games keep their order once the first is gone.
        assertEquals(SEED_APPS.subList(1, 4), listed(games));
        // the card after the hidden game moved up with the list
        assertEquals(affiliate - 1, MainActivity_GamesFragment.affiliatePosition);
        // A fresh sync shows the hide reached the server: the hidden game is not stored again and
        // three rows remain.
        syncGames();
        assertTrue(DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", SEED_APPS.get(0)).isEmpty());
        assertEquals(3, DatabaseHelper.getHelper(context).getGameDao().countOf());
    }

    @Test
    public void networkErrorWhileHidingShowsTheErrorDialog() throws Exception {
        // The games tab must finish loading first, so the detail screen is opened over a filled
        // list.
        MainLooper.await(() -> listed(find(activity.getSupportFragmentManager(), MainActivity_GamesFragment.class)).size() == 4);
        Fragment detail = showGame("com.example.bubblepop");
        detail.getView().findViewById(R.id.hide_button).performClick();
        // The server stops after the hide dialog is opened but before its confirm button is
        // pressed, so only the hide request itself fails.
        server.stop();
        click(await(GameFragment_HideDialog.class), R.id.hide_dialog_confirm);

        AppLikeDialog error = await(AppLikeDialog.class);
        MainLooper.await(() -> error.getDialog() != null);
        assertEquals(context.getString(R.string.bottom_sheet_dialog_network_error_title),
                ((TextView) error.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        // All four games are still stored: a failed hide removes nothing locally.
        assertEquals(4, DatabaseHelper.getHelper(context).getGameDao().countOf());
    }

    @Test
    public void detailInstallRecordsTheAppToTrackAndOpensTheStore() throws Exception {
        // The package manager gets a store activity that answers ACTION_VIEW on the "market"
        // scheme, so the install intent has an activity to resolve to.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.android.vending", "Store"));
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.android.vending", "Store"), market);
        MainLooper.await(() -> listed(find(activity.getSupportFragmentManager(), MainActivity_GamesFragment.class)).size() == 4);

        // coins booked for the game, stored out of order: level 3 on the second day, levels 1 and 2 on the first
        long day = 86_400_000L;
        // Each pair is {day, level}; the level also serves as item id. Created dates are day 2 for
        // level 3 and day 1 for levels 1 and 2, so storage order differs from level order.
        int[][] bookings = {{2, 3}, {1, 1}, {1, 2}};
        for (int[] booking : bookings) {
            WalletEntity entry = new WalletEntity();
            entry.setItemId(booking[1]);
            entry.setLevel(booking[1]);
            entry.setCreated(new Date(booking[0] * day));
            entry.setGameEntity(game("com.example.gemcrush"));
            DatabaseHelper.getHelper(context).getWalletDao().create(entry);
        }
        Fragment detail = showGame("com.example.gemcrush");
        assertEquals("Gem Crush", ((TextView) detail.getView().findViewById(R.id.name)).getText().toString());
        Adapter wallet = ((AdapterView<?>) detail.getView().findViewById(R.id.wallet_list)).getAdapter();
        // Position i must hold level i + 1, so the wallet list shows levels 1, 2, 3 whatever order
        // they were stored in.
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, ((WalletEntity) wallet.getItem(i)).getLevel());
        }
        // level 1 of the table: 60 seconds for 10 coins
        assertEquals("Play 1:00 more to earn 10 coins", ((TextView) detail.getView().findViewById(R.id.teaser_text)).getText().toString());
        // Nothing has been played yet, so the level bar starts empty.
        assertEquals(0, ((ProgressBar) detail.getView().findViewById(R.id.level_progress)).getProgress());

        detail.getView().findViewById(R.id.play_button).performClick();
        // The install dialog's positive button, not the play button itself, starts the store
        // intent.
        click(await(GameFragment_InstallDialog.class), R.id.dialogPositiveButton);
        MainLooper.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.example.gemcrush", shadowOf(activity).getNextStartedActivity().getDataString());
        // After the install the app is recorded for usage tracking, and an alarm is scheduled.
        assertNotNull(UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, "com.example.gemcrush"));
        assertNotNull("the level-up toast alarm is set", shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void installFollowsTheDirectLinkAlsoForAUserWithoutAdvertisingId() throws Exception {
        MainLooper.await(() -> listed(find(activity.getSupportFragmentManager(), MainActivity_GamesFragment.class)).size() == 4);
        // An empty advertising id is set after the list loaded, so only the install path sees it.
        AndroidBackend.getInstance(context).getAndroidUser().setAndroidAdvertiserId("");
        showGame("com.example.castlerealm").getView().findViewById(R.id.play_button).performClick();
        GameFragment_InstallDialog install = await(GameFragment_InstallDialog.class);
        click(install, R.id.dialogPositiveButton);
        // The link is loaded into the dialog's own WebView, so the direct install link is read
        // from that view's last loaded URL.
        WebView web = install.getDialog().findViewById(R.id.gameFragment_InstallDialogGoneWebView);
        assertEquals(game("com.example.castlerealm").getDirectInstallLink(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gamesInstalledThroughTheirLinksShowUnderMyGamesWithTheirProgress() throws Exception {
        MainLooper.await(() -> listed(find(activity.getSupportFragmentManager(), MainActivity_GamesFragment.class)).size() == 4);
        String appId = "com.example.gemcrush";
        // the user opened the tracked links, installed both games and played them for 90 and 1500 seconds
        for (String id : new String[]{appId, "com.example.bubblepop"}) {
            // The tracked link is called as the user's browser would, with the "{gaid}"
            // placeholder filled in, so the server counts the install as coming through the app.
            HttpURLConnection track = (HttpURLConnection) new URL(game(id).getAsyncInstallLink().replace("{gaid}", "ad-id")).openConnection();
            assertEquals(200, track.getResponseCode());
            PackageInfo info = new PackageInfo();
            info.packageName = id;
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        // Only Gem Crush gets a launcher activity; it is the game that is started from My games
        // below.
        ComponentName launcher = new ComponentName(appId, appId + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, main);
        AtomicInteger sent = new AtomicInteger();
        // The installed-app list is sent first and raises the counter to 1; the usage report below
        // raises it to 2, so the two requests reach the server in that order.
        AppManager.APPMANAGER.sendInstalledAppList(false, context, sent::incrementAndGet);
        MainLooper.await(() -> sent.get() == 1);
        // 90 seconds of Gem Crush and 1500 of Bubble Pop; the sync after it brings these back into
        // the stored games.
        AndroidBackend.getInstance(context).sendDataJson(context, AndroidBackend.LINK_MOBILE_USER_APP_USAGE,
                new JsonEntity("[{\"app_id\":\"" + appId + "\",\"seconds\":90},{\"app_id\":\"com.example.bubblepop\",\"seconds\":1500}]", "UTF-8"), new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        sent.incrementAndGet();
                    }
                });
        MainLooper.await(() -> sent.get() == 2);
        syncGames();
        // The install counts as one made through the app because the tracked link was opened
        // before the package was installed.
        assertEquals(GameEntity.InstallSource.WE, game(appId).getInstallSource());

        activity.displayView(NavItem.MY_GAMES, null);
        MainActivity_MyGamesFragment myGames = await(MainActivity_MyGamesFragment.class);
        // One row in the active list: Gem Crush, the only game with progress that is not played
        // through.
        MainLooper.await(() -> ((RecyclerView) myGames.getView().findViewById(R.id.my_games_list)).getAdapter().getItemCount() == 1);
        // The completed list fills separately, so the looper is drained before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        // bubble pop is played through: it shows among the completed games
        assertEquals(1, ((RecyclerView) myGames.getView().findViewById(R.id.my_games_completed_list)).getAdapter().getItemCount());
        // level 2 runs from 60 to 300 seconds: 30 of its 240 seconds are played
        assertEquals("Play 3:30 more to earn 25 coins", ((TextView) viewAt(myGames, R.id.my_games_list, 0, R.id.my_game_teaser)).getText().toString());

        View play = viewAt(myGames, R.id.my_games_list, 0, R.id.info_icon);
        // Only ACTION_UP is sent, at (1, 1) inside the icon, with down time 0; that single event
        // is enough here to launch the game.
        play.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Remaining seconds of the level: 300 - 90 = 210; the window up to 211 s allows for
        // rounding and for clock time passing between scheduling and this read.
        long due = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue("level-up alarm in 211 s: " + due, due > 200_000 && due <= 211_000);
    }

    @Test
    public void aRecycledMyGamesRowKeepsNoOldProgressAndARowWithoutItsLevelEntryIsBound() throws Exception {
        // animation frames come with the clock, as on a device
        ShadowChoreographer.setPaused(true);
        // The adapter is driven by hand on a standalone list, without the My games fragment, so
        // bind and recycle calls happen exactly where the test puts them.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        GameEntity unlisted = new GameEntity();
        unlisted.setAppId("com.example.unlisted");
        unlisted.setName("Unlisted");
        // "com.example.unlisted" is not among the server's games and its level 3 is given no table
        // entry.
        unlisted.setCurrentLevel(3);
        GameEntity gem = game("com.example.gemcrush");
        // Gem Crush at 30 seconds is halfway through level 1 (0 to 60 seconds), which the teaser
        // below reports as 0:30 left for 10 coins.
        gem.setPlayedSeconds(30);
        MainActivity_MyGamesAdapter adapter = new MainActivity_MyGamesAdapter(Arrays.asList(gem, unlisted), activity.getSupportFragmentManager());
        MainActivity_MyGamesAdapter.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        ProgressBar bar = holder.itemView.findViewById(R.id.level_progress_bar);
        TextView teaser = holder.itemView.findViewById(R.id.my_game_teaser);

        // the bar showed 80 % of the level before: Gem Crush, now at 30 of 60 seconds, levelled up
        bar.setProgress(80);
        // Binding starts an animation of the bar from its old 80 % to the new value, run by the
        // paused Choreographer below.
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Play 0:30 more to earn 10 coins", teaser.getText().toString());
        // a frame every 100 ms: the bar is filling up when the row is recycled
        for (int frame = 0; frame < 50; frame++) {
            // The row is recycled after 15 frames, 1.5 s into the animation, and 3.5 s more of
            // frames follow; a bar still at 0 shows that the running animation did not carry over
            // into the recycled row.
            if (frame == 15) {
                adapter.onViewRecycled(holder);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, bar.getProgress());

        // a game whose level has no entry in its table
        adapter.onBindViewHolder(holder, 1);
        // With no level entry the row still binds, showing zero time and zero coins instead of
        // failing.
        assertEquals("Play 0:00 more to earn 0 coins", teaser.getText().toString());
    }

    @Test
    public void gameVideoCardPlaysAPortraitVideoInVideoActivity() throws Exception {
        MainActivity_GamesFragment games = await(MainActivity_GamesFragment.class);
        MainLooper.await(() -> listed(games).size() == 4);
        String url = game("com.example.gemcrush").getVideoUrl();
        // The video URL must be served by the backend before the media player is set up for it.
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        // the host's media player: the file is a portrait video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] created = {null};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Height 640 while the width stays at its default makes the video taller than wide.
            ReflectionHelpers.setField(shadow, "videoHeight", 640);
            // calls in a wrong state fail as on a device
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            created[0] = player;
        });

        assertTrue(viewAt(games, R.id.recyclerView, 0, R.id.playVideoDummybutton).performClick());
        TextureView video = (TextureView) viewAt(games, R.id.recyclerView, 0, R.id.game_card_video);
        // Robolectric has no real surface, so the card's surface listener is called by hand with a
        // 1x1 texture to let playback proceed to starting VideoActivity.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("VideoUrl"));
        // the video plays, again after the user left and came back, and its player is released on close
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, started).setup();
        SurfaceHolder surface = ((SurfaceView) screen.get().findViewById(R.id.surfaceview)).getHolder();
        screen.get().surfaceCreated(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created[0].isPlaying());
        // The surface is destroyed before the activity goes through pause, stop, restart and
        // resume, as when the user leaves; a new surfaceCreated must start playback again on the
        // same player.
        screen.get().surfaceDestroyed(surface);
        screen.pause().stop().restart().resume();
        screen.get().surfaceCreated(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(created[0].isPlaying());
        screen.pause().stop().destroy();
        // END is the state a released player reaches, so closing the screen released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created[0]).getState());

        // Castle Realm has no video: a tap on its picture reaches the card, which opens the game's detail
        View picture = viewAt(games, R.id.recyclerView, 1, R.id.game_card_image);
        // Window coordinates of the picture; the touch is sent 10 px inside it so it lands on the
        // picture, not on its edge.
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP go through the activity so the view tree routes the tap as a real one,
            // letting the picture pass it on to the card.
            activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, at[0] + 10, at[1] + 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Castle Realm", ((TextView) await(MainActivityGameFragment.class).getView().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aVideoPlayedAgainBeforeItsPlayerIsPreparedStartsOnePlayer() throws Exception {
        File clip = new File(context.getFilesDir(), "clip.mp4");
        // The clip file is never written; the shadow player only needs the media info for that
        // path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // With ASSERT, a call in the wrong state throws at once and fails the test instead of
            // being ignored.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        TextureView view = new TextureView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        view.setSurfaceTexture(new SurfaceTexture(0));
        // The player is built for the local clip and the given view; play is then called with that
        // same view.
        VideoPlayer video = new VideoPlayer(context, clip, view, false, null);
        video.play(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());

        // stopped, then played twice before the new player is prepared
        video.reset();
        video.play(view);
        video.play(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isPlaying());
        // Every player but the newest must be released, so the repeated play left one live player
        // and no stray one.
        for (ShadowMediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void aStoredPictureOfAnotherSizeShowsOfflineAlsoInAViewTaggedBefore() throws Exception {
        // kept at another size than the view asks for; its id has an "x"
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), "box-art.png_300x200"))) {
            // A 300x200 picture is written so the stored file does not match the 100x100 view.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // No active network, so the picture can only come from the stored file.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        Callable<Boolean> shown = () -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;

        // The first call tags the view; the second call below, without the number argument, must
        // still show the picture in a view already tagged.
        ImageLoader.getHelper().loadImageAsync(context, "box-art.png", view, 3);
        // Each wait passes once the view holds a bitmap drawable with a bitmap in it.
        MainLooper.await(shown);
        ImageLoader.getHelper().loadImageAsync(context, "box-art.png", view);
        MainLooper.await(shown);
    }

    @Test
    public void promotionVideoIsDownloadedIntoTheVideoStorage() throws Exception {
        BackendLoader.getLoader().loadPromotionalVideo(context);
        // Waits for exactly one file in the promotional folder; null is checked first since the
        // folder listing may not exist yet.
        MainLooper.await(() -> VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL) != null
                && VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL).length == 1);
        File video = VideoStorage.getVideos(context, VideoStorage.VideoFolder.PROMOTIONAL)[0];
        // The file is written after it appears, so the test waits until it is longer than 8 bytes
        // and its first box header can be read.
        MainLooper.await(() -> video.length() > 8);
        // In an MP4 file the first box's type sits at bytes 4 to 7, so "ftyp" there shows an MP4
        // file was stored.
        assertEquals("ftyp", new String(Files.readAllBytes(video.toPath()), 4, 4, "US-ASCII"));
    }
}
