/*
 * Builds the navigation drawer and switches the main screen between destinations, on fields and
 * helpers inherited from Super_MainActivity. displayView first picks the tall or short header,
 * then either re-selects the current item, moves the tab pager within the same fragment group, or
 * swaps in a pager adapter or a single fragment for a new group. onBackPressed maps the current
 * item to a parent destination and goes there through displayView, so both share currentItem and
 * payoutsReturnItem.
 */
package de.miralor.applike.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import de.miralor.applike.R;
import de.miralor.applike.utils.DeviceUtils;

import unnamed.AppLog;
import unnamed.FragmentGroup;
import unnamed.NavItem;

public class MainActivity extends Super_MainActivity {


    /**
     * Each drawer entry uses the fragment group's ordinal as its menu group id and the NavItem
     * ordinal as its item id, so a tapped menu item can be traced back to its NavItem.
     */
    @Override
    protected final void setupNavigationMenu() {
        final Menu menu = navigationView.getMenu();

        for (NavItem navItem : NavItem.values()) {
            // Only items that belong in the drawer and that isAllowed accepts for this activity
            // get an entry.
            if (navItem.isInNavDrawer() && navItem.isAllowed(this)) {
                menu.add(navItem.getFragmentGroup().ordinal(), navItem.ordinal(), 0, navItem.getMenuTitle(this)).setIcon(navItem.getNavgationIcon());
            }
        }

        for (FragmentGroup fragmentGroup : FragmentGroup.values()) {
            // Every group is made checkable but not exclusive, so one checked entry in a group
            // does not uncheck the others.
            menu.setGroupCheckable(fragmentGroup.ordinal(), true, false);
        }
    }

    /**
     * A null navItem does nothing at all. args are merged only into a single fragment created
     * here; the pager paths ignore them.
     */
    @Override
    public void displayView(NavItem navItem, Bundle args) {

        if (navItem != null) {
            AppLog.logUserEvent("main_activity_display_view_user_wants_to_display_" + navItem.getFragmentClass().toString(), getApplicationContext());
            AppLog.userEventToFirebase("display_" + navItem.getFragmentClass().toString(), getApplicationContext());

            if (navItem.getFragmentGroup().isTallHeader()){
                if (tallHeader.getVisibility() == View.GONE) {
                    // The header content is refreshed only when the tall header was hidden before,
                    // that is, on a switch from a short-header group.
                    updateToolbarHeader();
                }
                tallHeader.setVisibility(View.VISIBLE);
                shortHeader.setVisibility(View.GONE);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
            } else {
                tallHeader.setVisibility(View.GONE);
                shortHeader.setVisibility(View.VISIBLE);
                // Only the USER screen hides the coins and level parts of the short header and
                // shows the action bar title.
                if (navItem == NavItem.USER){
                    unitslayoutShort.setVisibility(View.GONE);
                    levelLayoutShort.setVisibility(View.GONE);
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setDisplayShowTitleEnabled(true);
                } else {
                    if (getSupportActionBar() != null)
                        getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }

            NavItem oldNavItem = getCurrentNavItem();
            // Re-selecting the current item changes no content; it closes the drawer and, for
            // tabbed groups, moves back to the item's own page.
            if (navItem == oldNavItem) {
                drawerLayout.closeDrawers();
                if (oldNavItem.getFragmentGroup().useTabs()){
                    viewPager.setCurrentItem(navItem.getPagerPosition());
                }

            } else {
                // Only destinations in the MAIN group show the drawer-opening action in the action
                // bar.
                if (navItem.getFragmentGroup() == FragmentGroup.MAIN){
                    actionBarDisplayOpenNavigationDrawer(true);
                } else {
                    actionBarDisplayOpenNavigationDrawer(false);
                }
                this.currentItem = navItem;
                // On the way to PAYOUTS the previous item is remembered so onBackPressed can
                // return to it.
                if (navItem == NavItem.PAYOUTS)
                    payoutsReturnItem = oldNavItem;
                FragmentGroup oldFragmentGroup = oldNavItem != null ? oldNavItem.getFragmentGroup() : null;
                if (navItem.getFragmentGroup() == oldFragmentGroup) {
                    // fragments belong to same UI

                    if (navItem.getFragmentGroup().useTabs()) {
                        // The stored pager position is lowered by countDisallowed; for an item at
                        // position 2 with a result of 1, the pager moves to page 1.
                        int pagerPosition = navItem.getPagerPosition() - NavItem.countDisallowed(this, navItem);
                        viewPager.setCurrentItem(pagerPosition);
                    }
                } else if (navItem.getFragmentGroup().useTabs()) {
                    tabLayout.setVisibility(View.VISIBLE);
                    // A new tabbed group replaces any single fragment: the frame is cleared, a
                    // fresh adapter is built for the group and the tabs are rebuilt from the
                    // pager.
                    frameContainer.removeAllViews();
                    viewPager.setAdapter(createPagerAdapter(navItem.getFragmentGroup()));
                    tabLayout.removeAllTabs();
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.setCurrentItem(navItem.getPagerPosition());
                } else {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.removeAllViews();
                    try {
                        // The fragment is created by reflection from its no-argument constructor;
                        // the two catch blocks below log the failure and leave the previous
                        // content shown.
                        Fragment frag = navItem.getFragmentClass().newInstance();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Arguments set by the fragment itself are kept and args are added to
                        // them; otherwise args become the arguments.
                        if (frag.getArguments() == null) {
                            frag.setArguments(args);
                        } else {
                            frag.getArguments().putAll(args);
                        }
                        fragmentTransaction.replace(R.id.frame_container, frag);
                        fragmentTransaction.commit();
                    } catch (InstantiationException e) {
                        AppLog.error("Could not create new instance of " + navItem.getFragmentClass(), e, this);
                    } catch (IllegalAccessException e) {
                        AppLog.error("Could not access constructor of " + navItem.getFragmentClass(), e, this);
                    }
                }

            }
            // Runs for every non-null navItem, including a reselection of the current item.
            onNavItemShown(navItem);
        }
    }


    @Override
    public void onBackPressed() {

        try {
            // The drawer is closed first in every case, including when the app is left.
            if (drawerLayout != null)
                drawerLayout.closeDrawers();

            NavItem currentFragment = getCurrentNavItem();
            AppLog.verbose("currentFragment: " + currentFragment.toString());

            // Only the DEFAULT item passes back to the system, which leaves the activity; every
            // other item is mapped to another destination.
            if (currentFragment == NavItem.DEFAULT) {
                AppLog.logUserEvent("main_activity_on_back_pressed_user_closed_app", getApplicationContext());
                super.onBackPressed();
            } else if (currentFragment.getFragmentGroup() == FragmentGroup.GAME) {
                displayView(NavItem.MY_GAMES, null);
            } else if (currentFragment.getFragmentGroup() == FragmentGroup.HELP_CENTER_TOPICS) {
                displayView(NavItem.HELP_CENTER, null);
            } else if (currentFragment.getFragmentGroup() == FragmentGroup.HELP_CENTER_QA) {
                displayView(NavItem.HELP_CENTER, null);
            } else if (currentFragment.getFragmentGroup() == FragmentGroup.CONTACT) {
                DeviceUtils.hideSoftKeyboard(this);
                displayView(NavItem.HELP_CENTER, null);
            } else {
                // A tab other than the first goes back to the group's first NavItem in enum order,
                // which is taken to be its first tab.
                if (currentFragment.getPagerPosition() != 0) {
                    for (NavItem navItem : NavItem.values()) {
                        if (navItem.getFragmentGroup() == currentFragment.getFragmentGroup()) {
                            displayView(navItem, null);
                            break;
                        }
                    }
                } else if (payoutsReturnItem != null && currentFragment == NavItem.PAYOUTS) {
                    displayView(payoutsReturnItem, null);
                    onNavItemShown(payoutsReturnItem);
                } else {
                    displayView(NavItem.DEFAULT, null);
                    onNavItemShown(NavItem.DEFAULT);
                }
            }
        } catch (Throwable t){
            // Any failure while navigating back is logged here and nothing else happens.
            AppLog.wtf("Fatal error: could not backpress MainActivity: ", t, this);
        }
    }
}
