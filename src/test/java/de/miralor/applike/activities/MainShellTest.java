/*
 * Checks MainActivity for a user who registered with email. setUp starts a fresh BackendServer and
 * app state, then chains device creation, login, registration and user data loading. It then loads
 * levels and wallet and adds a Google account. A test builds the activity with start(), which
 * keeps the controller so tearDown can destroy it before the server stops. The helpers select()
 * and shown() drive the drawer by NavItem ordinal and read the fragment placed in frame_container.
 */
package de.miralor.applike.activities;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;

import backend.BackendServer;
import backend.FreshInstall;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.dialogfragments.MainActivity_GoogleAccountDialog;
import de.miralor.applike.dialogfragments.MainActivity_RatingDialog;
import de.miralor.applike.fragments.MainActivity_ContactFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.AndroidBackend;
import unnamed.AppPreferences;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.CoinUtils;
import unnamed.DateUtils;
import unnamed.NavItem;
import unnamed.NotificationHelper;
import unnamed.ProfilePictureManager;

/**
 * The main screen of a registered user against the backend replacement: header, drawer, tabs,
 * back rules, notification taps and the dialogs the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private BackendServer server;
    private Context context;
    /**
     * Restored in tearDown, so a process-wide handler set during one test does not carry over into
     * the next.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Stays null until start() runs, and tearDown drives the lifecycle to destroyed only when a
     * test built an activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);

        // a new user registers with e-mail, then the start-up loads user, levels and wallet
        final AndroidBackend backend = AndroidBackend.getInstance(context);
        backend.getAndroidUser().setDayOfBirth(new Date(0));
        // One-element arrays let the anonymous callbacks set a flag that the enclosing method
        // reads, because captured locals must stay effectively final.
        final boolean[] done = {false};
        final AuthCallback loaded = new AuthCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }
        };
        // Each step starts inside the previous step's onSuccess, which fixes the order: create the
        // device, fetch (which logs in), register, fetch again. Only the last fetch sets done, so
        // a failure at any step leaves the wait unsatisfied.
        backend.createDevice(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                // the first authenticated call logs the new device in
                backend.getUserDataFromBackend(context, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        backend.registerClient(context, AndroidUser.LoginMethod.EMAIL, "kim@example.com", "secret12", new AuthCallback() {
                            @Override
                            public void onSuccess() {
                                backend.getUserDataFromBackend(context, loaded);
                            }
                        });
                    }
                });
            }
        });
        await(() -> done[0]);
        // The levels call takes no callback. Its arrival is detected by the level-list condition
        // in the wait below.
        BackendLoader.getLoader().getAppUserLevels(context);
        final boolean[] wallet = {false};
        BackendLoader.getLoader().getWalletDataFromServer(context, false, new BackendLoader.Callback() {
            @Override
            public void finished() {
                wallet[0] = true;
            }

            @Override
            public void finishedWithError(String error) {
                fail(error);
            }
        });
        // Waits for both the wallet callback and the stored levels, so every test starts from a
        // loaded level and coin balance to assert on.
        await(() -> wallet[0] && AppUser.getLocalUser(context).getLevelList().size() > 0);
        // withoutGoogleAccountThePromptOpensAccountCreation removes this account again to reach
        // the case with no account.
        shadowOf(AccountManager.get(context)).addAccount(new Account("kim@gmail.com", "com.google"));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pausing, stopping and destroying in this order takes the resumed activity down along
            // the normal lifecycle path.
            controller.pause().stop().destroy();
        }
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }


    private MainActivity start(Intent intent) {
        // setup() carries the activity through create, start and resume. The idle afterwards runs
        // the work those steps posted to the main thread.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void select(MainActivity activity, NavItem navItem) {
        // Menu item ids are the NavItem ordinals, the same mapping the isChecked assertion in the
        // drawer test uses.
        activity.navigationView.getMenu().performIdentifierAction(navItem.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(MainActivity activity) {
        // Returns null when the container holds no fragment.
        return activity.getSupportFragmentManager().findFragmentById(de.miralor.applike.R.id.frame_container);
    }

    @Test
    public void opensOnGamesWithHeaderDrawerAndNavigation() throws Exception {
        MainActivity activity = start(new Intent(context, MainActivity.class));

        assertEquals(NavItem.GAMES, activity.getCurrentNavItem());
        assertEquals(View.VISIBLE, activity.tallHeader.getVisibility());
        assertEquals(3, activity.tabLayout.getTabCount());
        AppUser user = AppUser.getLocalUser(context);
        assertTrue(user.getLevel() > 0);
        assertEquals("Level " + user.getLevel(), activity.appLikeUserLevel.getText().toString());
        assertTrue(CoinUtils.getCurrentCoins(context) > 0);
        assertEquals(DateUtils.formatUnits(CoinUtils.getCurrentCoins(context)), activity.currentUnitsView.getText().toString());

        // the drawer lists the allowed items with an icon; each opens its screen
        Menu menu = activity.navigationView.getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        // CONTACT is not among the drawer items; the rating dialog test reaches it another way.
        assertEquals("[Games, My games, Wallet, Choose rewards, Help center, Profile, Imprint]", titles.toString());
        // The list ends on MY_GAMES, and the back check below expects that to lead to GAMES.
        for (NavItem navItem : new NavItem[]{NavItem.HELP_CENTER, NavItem.IMPRINT, NavItem.USER, NavItem.PAYOUTS, NavItem.MY_GAMES}) {
            select(activity, navItem);
            assertEquals(navItem, activity.getCurrentNavItem());
            assertTrue(menu.findItem(navItem.ordinal()).isChecked());
            // Tabbed items are checked by the pager position, the others by the class of the
            // fragment in frame_container.
            if (navItem.getFragmentGroup().useTabs()) {
                assertEquals(navItem.getPagerPosition(), activity.viewPager.getCurrentItem());
            } else {
                assertEquals(navItem.getFragmentClass(), shown(activity).getClass());
            }
        }

        // back: a later tab goes to the group's first tab, the first tab closes the screen
        activity.onBackPressed();
        assertEquals(NavItem.GAMES, activity.getCurrentNavItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromPayoutsReturnsWhereItCameFrom() throws Exception {
        MainActivity activity = start(new Intent(context, MainActivity.class));
        // Tapping the coins in the header opens the wallet, which is where back from payouts must
        // return to below.
        activity.onHeaderCoinsClicked();
        assertEquals(NavItem.WALLET, activity.getCurrentNavItem());
        select(activity, NavItem.PAYOUTS);
        // the payouts screen loads the payout types into the database
        await(() -> DatabaseHelper.getHelper(context).getPayoutTypeDao().countOf() > 0);

        // Back from payouts returns to the wallet it was opened from. A later tab, by contrast,
        // returns to its group's first tab.
        activity.onBackPressed();
        assertEquals(NavItem.WALLET, activity.getCurrentNavItem());
        // the short header of an untabbed screen gives way to the tall one again
        assertEquals(View.VISIBLE, activity.tallHeader.getVisibility());
        assertEquals(View.GONE, activity.shortHeader.getVisibility());
    }

    @Test
    public void notificationTapOpensItsScreen() {
        // Posts a real notification through the app's helper, so the test can use the exact intent
        // its tap would deliver.
        NotificationHelper.standardNotification(context, "Title", "Text", -1, MainActivity.class, NavItem.HELP_CENTER,
                true, "Text", true, null, "notification_help");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the content PendingIntent of the first posted notification and unwraps it to the
        // intent it would send.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();

        MainActivity activity = start(tap);
        assertEquals(NavItem.HELP_CENTER, activity.getCurrentNavItem());

        // a tap while the screen is open arrives as a new intent
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("display_fragment", "WALLET"));
        assertEquals(NavItem.WALLET, activity.getCurrentNavItem());
        // A name that matches no NavItem leaves the current screen unchanged instead of failing.
        controller.newIntent(new Intent(context, MainActivity.class).putExtra("display_fragment", "NO_SUCH_SCREEN"));
        assertEquals(NavItem.WALLET, activity.getCurrentNavItem());
    }

    @Test
    public void ratingDialogShowsOnceAndNegativeAnswerOpensContact() {
        // Set before start so the rating dialog appears during start-up. The next assertion checks
        // that the flag was cleared, so the dialog shows only once.
        AppPreferences.setShowRating(context, true);
        MainActivity activity = start(new Intent(context, MainActivity.class));
        MainActivity_RatingDialog dialog = (MainActivity_RatingDialog) activity.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        assertNotNull(dialog);
        assertFalse(AppPreferences.getShowRating(context, true));

        // Clicks through the dialog's own view, and the idle lets the resulting navigation run.
        dialog.getDialog().findViewById(de.miralor.applike.R.id.tv_rating_negative_answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NavItem.CONTACT, activity.getCurrentNavItem());
        assertTrue(shown(activity) instanceof MainActivity_ContactFragment);
        assertTrue(AppPreferences.getUserHasRated(context, false));

        // an affiliate push asks for the invite teaser on the next return to the screen
        AppPreferences.setShowAffiliateAd(context, true);
        // Pausing and then resuming acts as leaving and returning to the screen, which is when the
        // teaser flag is checked.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment teaser = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("invite_friends_teaser_dialog");
        // The teaser is found by its tag. Its invite button leads to the profile and clears the
        // flag.
        teaser.getDialog().findViewById(de.miralor.applike.R.id.invite_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NavItem.USER, activity.getCurrentNavItem());
        assertFalse(AppPreferences.getShowAffiliateAd(context, true));
    }

    @Test
    public void withoutGoogleAccountThePromptOpensAccountCreation() {
        // With no account at all, start-up shows the Google account dialog.
        shadowOf(AccountManager.get(context)).removeAllAccounts();
        MainActivity activity = start(new Intent(context, MainActivity.class));
        MainActivity_GoogleAccountDialog dialog = (MainActivity_GoogleAccountDialog) activity.getSupportFragmentManager().findFragmentByTag("google_account_dialog");
        assertNotNull(dialog);

        dialog.getDialog().findViewById(de.miralor.applike.R.id.dialogPositiveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must start account creation for a result, using the dialog's request
        // code, and must dismiss itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, started.intent.getAction());
        assertEquals(MainActivity_GoogleAccountDialog.REQUEST_CODE_CREATE_ACCOUNT, started.requestCode);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("google_account_dialog"));
        // Returning RESULT_OK to the activity leaves it on the games screen.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(NavItem.GAMES, activity.getCurrentNavItem());
    }
}
