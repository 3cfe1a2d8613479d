/*
 * Builds the profile screen. onCreateView reads the local user from the database and fills in a
 * level progress bar, the level, the friend count, the coin total, the profile picture and the
 * action bar title. It then hosts the user tab fragments in a ViewPager linked to a TabLayout, and
 * the optional TAB_KEY argument picks the first tab shown. Tapping the coins area sends the
 * hosting MainActivity to the wallet. Tapping the picture opens the image picker, first asking for
 * storage read permission under request code 42, whose answer arrives in
 * onRequestPermissionsResult. Page changes are logged as user events.
 */
package de.miralor.applike.fragments.profile;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.j256.ormlite.stmt.QueryBuilder;

import de.miralor.applike.R;
import de.miralor.applike.RoundedImageView;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.databaseutils.AppUser;
import de.miralor.applike.databaseutils.DatabaseHelper;

import java.sql.SQLException;

import unnamed.NavItem;
import unnamed.FragmentGroup;
import unnamed.TitledFragmentPagerAdapter;
import unnamed.ButterKnifeFragment;
import unnamed.DateUtils;
import unnamed.CoinUtils;
import unnamed.ImageLoader;
import unnamed.ProfilePictureManager;
import unnamed.AppLog;

public class MainActivity_UserFragment extends ButterKnifeFragment {

    /**
     * Argument key read in onCreateView; its int value is used directly as the ViewPager page
     * index.
     */
    public static final String TAB_KEY = "displayTab";
    /**
     * Page positions handed to setCurrentItem, so each value must equal the index of its tab in
     * the pager.
     */
    public static final int TAB_FRIENDS = 0,
            TAB_INVITE = 1,
            TAB_PROFILE = 2;

    @BindView(R.id.profile_level_progressbar)
    ProgressBar progressBar;

    @BindView(R.id.profile_level_friends_value)
    TextView friendsValue;

    @BindView(R.id.profile_level_grade_value)
    TextView levelValue;

    @BindView(R.id.profile_level_coins_value)
    TextView coinsValue;

    @BindView(R.id.profile_picture)
    RoundedImageView profilePicture;

    @BindView(R.id.tabs)
    TabLayout tabs;

    @BindView(R.id.content)
    ViewPager content;

    /**
     * Built in onCreateView; the page change listener reads it to resolve the selected position,
     * so it must exist before any page change.
     */
    private TitledFragmentPagerAdapter pagerAdapter;

    /**
     * Acts only when the host is MainActivity; in any other activity the tap is ignored.
     */
    @OnClick(R.id.profile_level_coins)
    public void onCoinsClick(){
        Activity activity = getActivity();
        if(activity instanceof MainActivity){
            ((MainActivity)activity).displayView(NavItem.WALLET, null);
        }
    }

    @OnClick(R.id.profile_picture)
    public void changeProfilePicture() {
        AppLog.logUserEvent("user_fragmentchange_picture_on_click_user_clicked_profile_image", getContext());
        // Asks only when the permission is missing and the device runs API 16 or later, where
        // READ_EXTERNAL_STORAGE exists; otherwise the picker opens directly.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Request code 42 must match the case in onRequestPermissionsResult, which opens the
            // picker once access is granted.
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    42);
        } else {
            ProfilePictureManager.showImagePicker(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = bindLayout(inflater, container, R.layout.fragment_profile_level_layout);

        // Any failure while filling the view is logged and the inflated layout is still returned,
        // so the screen may appear only partly filled.
        try {

            Bundle args = getArguments();
            // Without arguments the invite tab opens; with arguments but no TAB_KEY, getInt
            // returns 0, the friends tab.
            int currentTab = args != null ? args.getInt(TAB_KEY) : TAB_INVITE;

            try {
                AppUser user = AppUser.getLocalUser(getContext());
                // Threshold of the next level, taken at index getLevel(); once the level reaches
                // the list size it becomes 0, which later forces progress to 0.
                int unitsNeeded = (user.getLevel() >= user.getLevelList().size() ? 0 : user.getLevelList().get(user.getLevel()).getUnitsThreshold());
                // Above level 1 both the range and the user's units count from the previous
                // threshold; e.g. thresholds 100 at index 1 and 250 at index 2, level 2 and 190
                // units give unitsAtLevel 150, unitsActive 90 and progress 60.
                int unitsAtLevel = user.getLevel() > 1 ? unitsNeeded - user.getLevelList().get(user.getLevel() - 1).getUnitsThreshold() : unitsNeeded;
                int unitsActive = user.getLevel() > 1 ? user.getTotalUnits() - user.getLevelList().get(user.getLevel() - 1).getUnitsThreshold() : user.getTotalUnits();
                // Computed in double and truncated to int; a zero unitsNeeded short-circuits, so
                // the last level shows 0 instead of dividing.
                int progress = unitsNeeded == 0 ? 0 : (int) ((((double) unitsActive) * 100) / ((double) unitsAtLevel));
                progressBar.setProgress(progress);
            }catch (SQLException e){
                AppLog.error("Could not get local user from database to set profile progress: ", e, getContext());
            }

            // Looked up again outside the inner try; if this lookup fails, the outer catch ends
            // the whole setup.
            AppUser localUser = AppUser.getLocalUser(getActivity());
            ImageLoader.getHelper().loadImageAsync(getActivity(), localUser.getProfilePicture(), profilePicture);

            // The cast requires an AppCompatActivity host; the title falls back to a placeholder
            // string when the nickname is null or empty.
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                if (localUser.getNickname() != null && !localUser.getNickname().isEmpty())
                    supportActionBar.setTitle(localUser.getNickname());
                else
                    supportActionBar.setTitle(getString(R.string.fragment_profile_no_nickname));
            }

            String localUserId = AppUser.getLocalUser(getContext()).getUserId();
            DatabaseHelper helper = DatabaseHelper.getHelper(getContext());
            QueryBuilder<AppUser, Integer> queryBuilder = helper.getAppUserDao().queryBuilder();
            // Counts every stored AppUser row whose userId differs from the local user's; under
            // SQL comparison rules, rows with a null userId are not counted.
            long friendsCount = queryBuilder.where().ne("userId", localUserId).countOf();
            friendsValue.setText(String.valueOf(friendsCount));

            levelValue.setText(String.valueOf(localUser.getLevel()));

            coinsValue.setText(DateUtils.formatUnits(CoinUtils.getCurrentCoins(getContext())));

            pagerAdapter = new TitledFragmentPagerAdapter(getChildFragmentManager(),
                    FragmentGroup.USER_TABS.getPagerTitles(getContext()),
                    FragmentGroup.USER_TABS.getFragments(getContext()));

            // Keeps up to two pages on each side of the current one alive instead of recreating
            // them on each swipe.
            content.setOffscreenPageLimit(2);
            content.setAdapter(pagerAdapter);
            // The listener is attached before setCurrentItem, so the initial tab choice can reach
            // it as well.
            content.addOnPageChangeListener(pageChangeListener);
            content.setCurrentItem(currentTab);

            // Called after the adapter is set, so the tabs take their titles from the adapter's
            // page titles.
            tabs.setupWithViewPager(content);

        }catch(Throwable e){
            AppLog.wtf("Fatal error: could not create view of MainActivity_UserFragment: ", e, getActivity());
        }
        return view;
    }

    /**
     * Only onPageSelected acts: it logs the class name of the fragment at the new position under
     * two event names.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //do nothing
        }

        @Override
        public void onPageSelected(int position) {
            Fragment fragment = pagerAdapter.getItem(position);
            String className = fragment.getClass().getName();
            AppLog.logUserEvent("user_fragment_on_page_selected_user_go_to_" + className, getContext());
            AppLog.userEventToFirebase("go_to_" + className, getContext());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //do nothing
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 42, sent from changeProfilePicture, is handled; any other code is
        // ignored.
        switch (requestCode) {
            case 42: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, the picker opens just as it would have if the permission had been
                    // present at the tap.
                    ProfilePictureManager.showImagePicker(getActivity());
                } else {
                    // permission denied: only log it
                    AppLog.logUserEvent("user_fragment_on_request_permission_result_not_granted", getContext());
                }
                return;
            }
        }
    }
}
