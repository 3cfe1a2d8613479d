/*
 * Groups navigation destinations into screens and builds each screen's pages. A group scans every
 * NavItem in declaration order and keeps those that point at itself and are allowed for the
 * context. It places each one at its pager position, which yields a fragment list and a title list
 * built by the same rule. The two flags say whether the screen shows tabs and whether it uses a
 * tall header.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public enum FragmentGroup {
    MAIN(true, true),
    WALLET(true, true),
    FAQ(false, true),
    CONTACT(false, true),
    USER(false, false),
    USER_TABS(true, false),
    GAME(false, true),
    INVITE(false, false),
    IMPRINT(false, true),
    HELP_CENTER(false, true),
    HELP_CENTER_TOPICS(false, true),
    HELP_CENTER_QA(false, true),
    PAYOUT(false, true);

    public static final FragmentGroup DEFAULT = MAIN;
    private boolean usesTabs;
    private boolean tallHeader;

    FragmentGroup(boolean usesTabs, boolean tallHeader) {
        this.usesTabs = usesTabs;
        this.tallHeader = tallHeader;
    }

    /**
     * Methods for PagerAdapter
     */
    public final List<Fragment> getFragments(Context context) {
        List<Fragment> fragments = new ArrayList<>();
        for (NavItem navItem : NavItem.values()) {
            if (navItem.getFragmentGroup() == this &&
                    navItem.isAllowed(context)) {
                try {
                    // A position past the current end is appended, and any other position is
                    // inserted at its index, so entries can arrive out of order or with gaps.
                    // Example: an item at position 2 met first on an empty list lands at index 0;
                    // a later item at position 0 is inserted before it, giving the order 0, 2.
                    if (navItem.getPagerPosition() > fragments.size()) {
                        // newInstance needs an accessible no-argument constructor; if it fails,
                        // the error is logged and the item gets no page.
                        fragments.add(navItem.getFragmentClass().newInstance());
                    } else {
                        fragments.add(navItem.getPagerPosition(), navItem.getFragmentClass().newInstance());
                    }
                } catch (InstantiationException ex) {
                    AppLog.error("Could not create new instance of " + navItem.getFragmentClass(), ex, context);
                } catch (IllegalAccessException ex) {
                    AppLog.error("Could not access constructor of " + navItem.getFragmentClass(), ex, context);
                }
            }
        }
        return fragments;
    }

    public final List<String> getPagerTitles(Context context) {
        List<String> pagerTitles = new ArrayList<>();
        for (NavItem navItem : NavItem.values()) {
            if (navItem.getFragmentGroup() == this &&
                    navItem.isAllowed(context)) {
                // Uses the same placement rule as getFragments, so each title sits at the same
                // index as the page built for the same item.
                if (navItem.getPagerPosition() > pagerTitles.size()) {
                    pagerTitles.add(navItem.getTitle(context));
                } else {
                    pagerTitles.add(navItem.getPagerPosition(), navItem.getTitle(context));
                }
            }
        }
        return pagerTitles;
    }

    public final boolean isTallHeader() {
        return tallHeader;
    }

    public final boolean useTabs() {
        return usesTabs;
    }
}
