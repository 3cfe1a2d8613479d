/*
 * Declares every navigation destination with its titles, fragment class, owning FragmentGroup,
 * position within that group's pager and drawer icon. FragmentGroup reads these entries to build
 * pager pages. The static counters turn declaration order into offsets by counting earlier items
 * that are hidden. Visibility goes through isAllowed, which can consult a stored cohort
 * permission.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import de.miralor.applike.fragments.MainActivity_ContactFragment;
import de.miralor.applike.fragments.MainActivity_GamesFragment;
import de.miralor.applike.fragments.MainActivity_HelpCenterQAFragment;
import de.miralor.applike.fragments.MainActivity_HelpCenterTopicsFragment;
import de.miralor.applike.fragments.MainActivity_ImprintFragment;
import de.miralor.applike.fragments.MainActivity_MyGamesFragment;
import de.miralor.applike.fragments.MainActivity_WalletFragment;
import de.miralor.applike.fragments.profile.MainActivity_UserFragment;
import de.miralor.applike.fragments.profile.MainActivity_UserFriendsFragment;
import de.miralor.applike.fragments.profile.MainActivity_UserInviteFragment;
import de.miralor.applike.R;

public enum NavItem {
    /**
     * Declaration order matters: the counters below walk ordinals, so inserting or moving a
     * constant shifts their results. Pager positions count only within a group; for example,
     * USER_FRIENDS, USER_INVITE and USER_PROFILE take 0, 1 and 2 in USER_TABS.
     */
    GAMES(R.string.drawer_menu_title_games, R.string.drawer_menu_title_games, MainActivity_GamesFragment.class, FragmentGroup.MAIN, 0, R.drawable.ic_calendar),
    MY_GAMES(R.string.drawer_menu_title_mygames, R.string.drawer_menu_title_mygames, MainActivity_MyGamesFragment.class, FragmentGroup.MAIN, 1, R.drawable.ic_list),
    WALLET(R.string.drawer_menu_wallet, R.string.drawer_menu_wallet, MainActivity_WalletFragment.class, FragmentGroup.MAIN, 2, R.drawable.ic_coins),
    PAYOUTS(R.string.drawer_menu_title_choose_rewards, R.string.drawer_menu_title_choose_rewards, MainActivityPayoutFragment.class, FragmentGroup.PAYOUT, 0, R.drawable.ic_choose_rewards),
    CONTACT(R.string.drawer_menu_title_contact, R.string.drawer_menu_title_contact, MainActivity_ContactFragment.class, FragmentGroup.CONTACT, 1, 0),
    HELP_CENTER(R.string.drawer_menu_title_help_center, R.string.drawer_menu_title_help_center, MainActivityHelpCenterFragment.class, FragmentGroup.HELP_CENTER, 0, R.drawable.ic_help),
    HELP_CENTER_TOPICS(R.string.drawer_menu_title_help_center, R.string.drawer_menu_title_help_center, MainActivity_HelpCenterTopicsFragment.class, FragmentGroup.HELP_CENTER_TOPICS, 0, 0),
    HELP_CENTER_QA(R.string.drawer_menu_title_help_center, R.string.drawer_menu_title_help_center, MainActivity_HelpCenterQAFragment.class, FragmentGroup.HELP_CENTER_QA, 0, 0),
    USER(R.string.drawer_menu_title_profile, R.string.drawer_menu_title_profile, MainActivity_UserFragment.class, FragmentGroup.USER, 0, R.drawable.ic_human),
    USER_FRIENDS(R.string.profile_tab_friends, R.string.profile_tab_friends, MainActivity_UserFriendsFragment.class, FragmentGroup.USER_TABS, 0, 0),
    USER_INVITE(R.string.profile_tab_invite, R.string.profile_tab_invite, MainActivity_UserInviteFragment.class, FragmentGroup.USER_TABS, 1, 0),
    USER_PROFILE(R.string.profile_tab_profile, R.string.profile_tab_profile, ProfileContainerFragment.class, FragmentGroup.USER_TABS, 2, 0),
    GAME(R.string.MainActivityGame_TabGameCaption, R.string.MainActivityGame_TabGameCaption, MainActivityGameFragment.class, FragmentGroup.GAME, 0, 0),
    IMPRINT(R.string.html_imprint_title, R.string.html_imprint_title, MainActivity_ImprintFragment.class, FragmentGroup.IMPRINT, 0, R.drawable.ic_imprint);

    public static final NavItem DEFAULT = NavItem.GAMES;
    @StringRes
    private final int menuTitleRes;
    @StringRes
    private int titleRes;
    private Class<? extends android.support.v4.app.Fragment> fragmentClass;
    private FragmentGroup fragmentGroup;
    /**
     * Index inside the group's pager; FragmentGroup appends any value past the current end of its
     * list.
     */
    private int pagerPosition;
    /**
     * if 0 then this NavItem is not available in the main navigation drawer
     */
    @DrawableRes
    private int navIconRes;
    /**
     * When null, isAllowed skips preferences and returns allowedByDefault; the constructor sets
     * null and true for every constant.
     */
    private String cohortKey;
    private boolean allowedByDefault;

    NavItem(@StringRes int titleRes, @StringRes int menuTitleRes, Class<? extends android.support.v4.app.Fragment> fragmentClass, FragmentGroup fragmentGroup, int pagerPosition, int navIconRes) {
        this.titleRes = titleRes;
        this.menuTitleRes = menuTitleRes;
        this.fragmentClass = fragmentClass;
        this.fragmentGroup = fragmentGroup;
        this.pagerPosition = pagerPosition;
        this.navIconRes = navIconRes;
        this.cohortKey = null;
        this.allowedByDefault = true;
    }

    /**
     * Counts items declared before navItem that isAllowed rejects, excluding navItem itself. With
     * every item allowed, as the constructor defaults give, the result is 0.
     */
    public static int countDisallowed(Context context, NavItem navItem) {
        int count = 0;
        for (int i = 0; i < navItem.ordinal(); i++) {
            if (!values()[i].isAllowed(context)) count++;
        }
        return count;
    }

    /**
     * Counts earlier items that have icon 0 or are not allowed, so the ordinal minus this count is
     * the number of earlier items that appear in the drawer. Example: before USER (ordinal 8),
     * CONTACT, HELP_CENTER_TOPICS and HELP_CENTER_QA have icon 0, which gives 3 when all items are
     * allowed, and 8 - 3 = 5.
     */
    public static int countNotInDrawer(Context context, NavItem navItem) {
        int count = 0;
        for (int i = 0; i < navItem.ordinal(); i++) {
            if (!values()[i].isInNavDrawer() || !values()[i].isAllowed(context)) count++;
        }
        return count;
    }

    public final Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public final FragmentGroup getFragmentGroup() {
        return fragmentGroup;
    }

    public final String getMenuTitle(Context context) {
        return context.getString(menuTitleRes);
    }

    public final int getNavgationIcon() {
        return navIconRes;
    }

    public final int getPagerPosition() {
        return pagerPosition;
    }

    public final String getTitle(Context context) {
        return context.getString(titleRes);
    }

    /**
     * The default is passed along as the text "true" or "false". Boolean.parseBoolean returns true
     * only for "true" in any letter case, so null or any other returned text means not allowed.
     */
    public final boolean isAllowed(Context context) {
        if (cohortKey == null) {
            return allowedByDefault;
        } else {
            return Boolean.parseBoolean(AppPreferences.getCohortPermission(context, cohortKey, String.valueOf(allowedByDefault)));
        }
    }

    /**
     * Icon 0 keeps an item out of the drawer, as with the help-center sub-screens and the user
     * tabs.
     */
    public final boolean isInNavDrawer() {
        return navIconRes != 0;
    }
}
