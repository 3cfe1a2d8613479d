/*
 * Hosts the main screen. onCreate binds the layout, wires the drawer toggle, drawer menu and pager
 * listener, and then shows the NavItem named by the launch intent, or DEFAULT. Every way of
 * navigating ends in the subclass's displayView: drawer taps, header clicks and notification
 * intents arriving through onNewIntent. getCurrentNavItem combines currentItem with the pager's
 * tab to tell what is on screen, and onNavItemShown checks that item in the drawer. Between
 * onResume and onPause, the header receiver is registered, the in-main-activity preference is
 * true, and any queued rating or invite dialog is shown. onActivityResult finishes the profile
 * picture picker and the Google account creation flow.
 */
package de.miralor.applike.activities;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import butterknife.BindView;
import butterknife.OnClick;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.AppLikeLevelEntity;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.dialogfragments.AppLikeDialog;
import de.miralor.applike.dialogfragments.MainActivity_GoogleAccountDialog;
import de.miralor.applike.dialogfragments.MainActivity_InviteFriendsTeaserDialog;
import de.miralor.applike.dialogfragments.MainActivity_RatingDialog;

import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.ButterKnifeActivity;
import unnamed.CoinUtils;
import unnamed.CrashHandler;
import unnamed.DateUtils;
import unnamed.FragmentGroup;
import unnamed.ImageLoader;
import unnamed.NavItem;
import unnamed.ProfilePictureManager;
import unnamed.TitledFragmentPagerAdapter;

/**
 * The main screen: toolbar with a tall or short header (level, coins, progress, profile picture),
 * navigation drawer, and a pager with tabs for tabbed fragment groups or a single fragment
 * container for the others. Subclasses build the drawer menu and decide how a NavItem is shown.
 */
public abstract class Super_MainActivity extends ButterKnifeActivity {

    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.frame_container)
    FrameLayout frameContainer;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tallHeader)
    LinearLayout tallHeader;
    @BindView(R.id.userLevelTitle)
    TextView appLikeUserLevel;
    @BindView(R.id.unitsInHeader)
    TextView currentUnitsView;
    @BindView(R.id.shortHeader)
    LinearLayout shortHeader;
    @BindView(R.id.userLevelTitleShort)
    TextView appLikeUserLevelShort;
    @BindView(R.id.unitsInHeaderShort)
    TextView currentUnitsViewShort;
    @BindView(R.id.unitslayoutShort)
    LinearLayout unitslayoutShort;
    @BindView(R.id.userLevellayoutShort)
    LinearLayout levelLayoutShort;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    View tourHole1;
    View tourHole2;
    View tourHole3;
    @BindView(R.id.pager)
    ViewPager viewPager;
    @BindView(R.id.imageViewUserProfilePicture)
    ImageView userImage;
    @BindView(R.id.unitsProgress)
    ProgressBar unitsProgress;

    /**
     * The NavItem last passed to displayView; null until the first one is shown.
     */
    protected NavItem currentItem;
    /**
     * The NavItem that was shown before PAYOUTS; back from PAYOUTS returns to it.
     */
    protected NavItem payoutsReturnItem;

    /**
     * Created in onCreate. It stays null if onCreate failed before that point, which is why
     * actionBarDisplayOpenNavigationDrawer checks it.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Refreshes the header when a push message changed the coins or the level.
     */
    private final BroadcastReceiver headerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literals means a missing "message" extra is simply ignored.
            String message = intent.getStringExtra("message");
            // Any other message leaves the header as it is.
            if ("updateCoins".equals(message) || "updateUserLevel".equals(message)) {
                updateToolbarHeader();
            }
        }
    };

    /**
     * Adds the allowed NavItems to the drawer menu; item id = NavItem ordinal.
     */
    protected abstract void setupNavigationMenu();

    /**
     * Shows the given NavItem with the given fragment arguments (may be null).
     */
    public abstract void displayView(NavItem navItem, Bundle args);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every bound view used below depends on this call having run first, so it stays outside
        // the try block.
        bindLayout(R.layout.activity_main);
        // Installed here so a crash in the main screen is passed to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // Any Throwable during setup is logged through AppLog.wtf instead of ending the activity.
        // The screen then keeps whatever was set up before the failure.
        try {
            setSupportActionBar(toolbar);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.main_drawer_open, R.string.main_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            // Matches the toolbar icon to the drawer's current open or closed state.
            drawerToggle.syncState();
            // Outside the MAIN group the toggle shows a back arrow, which acts like the back key.
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // Relies on every drawer item id being a NavItem ordinal. An id outside
                    // NavItem.values() would throw here.
                    AppLog.logUserEvent("main_activity_drawer_user_selected_" + NavItem.values()[item.getItemId()].name(), getApplicationContext());
                    drawerLayout.closeDrawers();
                    // The menu item id is the NavItem ordinal (see setupNavigationMenu).
                    displayView(NavItem.values()[item.getItemId()], null);
                    return true;
                }
            });
            setupNavigationMenu();
            // When the user swipes to another tab, the drawer check moves to that tab's NavItem.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onNavItemShown(getCurrentNavItem());
                }
            });

            // A launch intent without a usable "display_fragment" extra falls back to
            // NavItem.DEFAULT.
            NavItem navItem = readIntentExtras(getIntent());
            displayView(navItem != null ? navItem : NavItem.DEFAULT, null);

            // Asks only on a fresh start, not when the activity is recreated from saved state, and
            // only when the device has no Google account.
            if (savedInstanceState == null && AccountManager.get(this).getAccountsByType("com.google").length == 0) {
                showGoogleAccountDialog();
            }
        } catch (Throwable t) {
            AppLog.wtf("Fatal error: could not create MainActivity: ", t, this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        // A notification tapped while the main screen is open arrives here (single top).
        NavItem navItem = readIntentExtras(intent);
        // An intent that names no NavItem leaves the current screen as it is.
        if (navItem != null) {
            displayView(navItem, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppPreferences.setIsInMainActivity(this, true);
        // The receiver is registered only while resumed, so header updates broadcast while paused
        // are missed. The updateToolbarHeader call right after catches up on them.
        LocalBroadcastManager.getInstance(this).registerReceiver(headerReceiver, new IntentFilter("my-event"));
        updateToolbarHeader();

        try {
            // The rating dialog wins over the teaser. The affiliate flag is cleared before its
            // dialog shows, so the teaser appears once per flag; the rating flag is not touched
            // here.
            if (AppPreferences.getShowRating(this, false)) {
                new MainActivity_RatingDialog().show(getSupportFragmentManager(), "rating_dialog");
            } else if (AppPreferences.getShowAffiliateAd(this, false)) {
                AppPreferences.setShowAffiliateAd(this, false);
                new MainActivity_InviteFriendsTeaserDialog().show(getSupportFragmentManager(), "invite_friends_teaser_dialog");
            }
        } catch (Throwable t) {
            AppLog.error("Could not show dialog in MainActivity: ", t, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPreferences.setIsInMainActivity(this, false);
        // Unregisters the receiver registered in onResume, keeping the two calls paired.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(headerReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ProfilePictureManager.REQUEST_IMAGE_PICKER) {
            // An upload needs a successful result and a content Uri; anything else is handled by
            // the else branch.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                ProfilePictureManager.uploadProfilePicture(this, data.getData(), new ProfilePictureManager.ProfileUploadCallback() {
                    @Override
                    public void onPictureSent() {
                        AppLog.logUserEvent("main_activity_profile_picture_sent", getApplicationContext());
                        // A mutable list is built because the profile screen's picture may be
                        // added to it.
                        ArrayList<ImageView> pictures = new ArrayList<>(Collections.singletonList(userImage));
                        // The profile screen, when it is shown, shows the new picture as well.
                        ImageView profilePicture = findViewById(R.id.profile_picture);
                        if (profilePicture != null) {
                            pictures.add(profilePicture);
                        }
                        ProfilePictureManager.loadProfilePicture(Super_MainActivity.this, pictures);
                    }

                    @Override
                    public void onFileTooLarge() {
                        Toast.makeText(Super_MainActivity.this, R.string.main_profile_picture_too_large, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSendingError() {
                        // ProfilePictureManager already told the user.
                    }
                });
            } else if (resultCode != RESULT_CANCELED) {
                ProfilePictureManager.showImagePickerError(this);
            }
        } else if (requestCode == MainActivity_GoogleAccountDialog.REQUEST_CODE_CREATE_ACCOUNT) {
            // The result code is not used here; whether an account now exists is read straight
            // from AccountManager.
            boolean added = AccountManager.get(this).getAccountsByType("com.google").length > 0;
            AppLog.logUserEvent("main_activity_google_account_" + (added ? "added" : "not_added"), getApplicationContext());
        }
    }

    /**
     * Logs the "user_event" extra and returns the NavItem named by the "display_fragment" extra, or
     * null when there is none or it names no NavItem.
     */
    private NavItem readIntentExtras(Intent intent) {
        String userEvent = intent.getStringExtra("user_event");
        // Null or empty events are not logged.
        if (userEvent != null && !userEvent.isEmpty()) {
            AppLog.logUserEvent(userEvent, this);
        }
        String fragment = intent.getStringExtra("display_fragment");
        if (fragment != null) {
            try {
                // valueOf needs the exact constant name, case included. An unknown name is logged
                // and the method returns null.
                return NavItem.valueOf(fragment);
            } catch (IllegalArgumentException e) {
                AppLog.error("Unknown fragment to display: " + fragment, e, this);
            }
        }
        return null;
    }

    private void showGoogleAccountDialog() {
        final MainActivity_GoogleAccountDialog dialog = MainActivity_GoogleAccountDialog.getDialog(2, new String[]{
                getString(R.string.main_google_account_title), getString(R.string.main_google_account_text),
                getString(R.string.main_google_account_add), getString(R.string.main_google_account_later)});
        // Whichever button was pressed, the dialog just closes; the result value is not used.
        dialog.setCallback(new AppLikeDialog.Callback() {
            @Override
            public void onClick(int result) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "google_account_dialog");
    }

    /**
     * The NavItem on screen: for a tabbed group the one on the pager's current tab, else the
     * current item.
     */
    public NavItem getCurrentNavItem() {
        // Only tabbed groups need the pager, because their pages list only allowed NavItems. Each
        // candidate's pager position is reduced by NavItem.countDisallowed before comparing it
        // with the pager's current tab. For example, an item with pager position 3 and a count of
        // 1 matches tab 2.
        if (currentItem != null && currentItem.getFragmentGroup().useTabs()) {
            for (NavItem navItem : NavItem.values()) {
                if (navItem.getFragmentGroup() == currentItem.getFragmentGroup() && navItem.isAllowed(this)
                        && navItem.getPagerPosition() - NavItem.countDisallowed(this, navItem) == viewPager.getCurrentItem()) {
                    return navItem;
                }
            }
        }
        // Reached for non-tabbed groups, before any item is shown, or when no allowed item of the
        // group matches the tab.
        return currentItem;
    }

    /**
     * Writes level, coins, level progress and profile picture of the local user into both headers.
     */
    public void updateToolbarHeader() {
        // A failure while reading the user or the coins is only logged, and the header keeps its
        // old values.
        try {
            AppUser user = AppUser.getLocalUser(this);
            String level = getString(R.string.main_header_level, user.getLevel());
            String coins = DateUtils.formatUnits(CoinUtils.getCurrentCoins(this));
            appLikeUserLevel.setText(level);
            appLikeUserLevelShort.setText(level);
            currentUnitsView.setText(coins);
            currentUnitsViewShort.setText(coins);

            // Skipped when there is no progress bar.
            if (unitsProgress != null) {
                // Same progress as the profile: share of the current level's span already
                // reached; 0 past the last level.
                List<AppLikeLevelEntity> levels = user.getLevelList();
                // Worked example: at level 2 with thresholds 100 at index 1 and 300 at index 2 and
                // 200 total units, progress is (200-100)*100/(300-100) = 50. At level 1 the lower
                // bound is 0. Integer division drops fractions.
                int unitsNeeded = user.getLevel() >= levels.size() ? 0 : levels.get(user.getLevel()).getUnitsThreshold();
                int unitsBefore = user.getLevel() > 1 ? levels.get(user.getLevel() - 1).getUnitsThreshold() : 0;
                unitsProgress.setProgress(unitsNeeded == 0 ? 0 : (user.getTotalUnits() - unitsBefore) * 100 / (unitsNeeded - unitsBefore));
            }
            // The picture loads asynchronously, so it can appear after the texts.
            ImageLoader.getHelper().loadImageAsync(this, user.getProfilePicture(), userImage);
        } catch (Throwable t) {
            AppLog.error("Could not update the toolbar header: ", t, this);
        }
    }

    /**
     * Shows the drawer icon (true) or a back arrow (false) in the toolbar.
     */
    public void actionBarDisplayOpenNavigationDrawer(boolean showDrawerIcon) {
        if (drawerToggle != null) {
            // false shows the back arrow, whose clicks the listener set in onCreate turns into
            // onBackPressed.
            drawerToggle.setDrawerIndicatorEnabled(showDrawerIcon);
        }
    }

    /**
     * Pager adapter with one titled page per allowed NavItem of the group.
     */
    protected PagerAdapter createPagerAdapter(FragmentGroup fragmentGroup) {
        // Each call builds a new adapter from the group's current titles and fragments.
        return new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragmentGroup.getPagerTitles(this), fragmentGroup.getFragments(this));
    }

    /**
     * Marks the shown NavItem in the drawer; items of other groups are unchecked.
     */
    protected void onNavItemShown(NavItem navItem) {
        // Null while nothing is shown yet, which leaves the drawer untouched.
        if (navItem == null) {
            return;
        }
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Exactly the item whose id equals the NavItem's ordinal is checked; every other item,
            // in any group, is unchecked.
            menu.getItem(i).setChecked(menu.getItem(i).getItemId() == navItem.ordinal());
        }
    }

    /**
     * The coin areas of the short and the tall header both lead to the wallet.
     */
    @OnClick({R.id.unitslayoutShort, R.id.layoutheadercoins})
    void onHeaderCoinsClicked() {
        AppLog.logUserEvent("main_activity_header_coins_clicked", getApplicationContext());
        displayView(NavItem.WALLET, null);
    }

    @OnClick(R.id.imageViewUserProfilePicture)
    void onProfileImageClick() {
        AppLog.logUserEvent("main_activity_profile_image_clicked", getApplicationContext());
        displayView(NavItem.USER, null);
    }
}
