/*
 * Builds the payout screen, a tab strip over a pager whose tabs come from the payout types and
 * options in the local database. On resume the pager is cleared, a shimmer placeholder is shown,
 * the callback count is reset and the subclass's reloadData is called. The first finished or
 * finishedWithError callback after that hides the placeholder and builds the pager.
 * buildPayoutTabs also records where the owned-voucher tab sits, so a redirect argument read in
 * onCreateView can open that tab.
 */
package de.miralor.applike.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import de.miralor.applike.R;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.PayoutOptionEntity;
import de.miralor.applike.databaseutils.PayoutTypeEntity;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import unnamed.AppLog;
import unnamed.BackendLoader;
import unnamed.ButterKnifeFragment;
import unnamed.PayoutPagerAdapter;

public abstract class Super_MainActivity_PayoutFragment extends ButterKnifeFragment implements
        BackendLoader.Callback {

    /**
     * Values for the redirect argument; TAB_NONE is also what Bundle.getInt returns when the key
     * is absent.
     */
    public static final int TAB_NONE = 0;
    public static final int TAB_OWNED_PRODUCTS = 1;
    public static final String REDIRECT_TAB_KEY = "tab_key";

    @BindView(R.id.payout_pager)
    ViewPager pager;
    @BindView(R.id.payout_tabhost)
    TabLayout tabHost;

    @BindView(R.id.shimmer)
    ShimmerRecyclerView loadingBar;

    /**
     * Position of the "ownedvoucher" tab in the last built list, or -1 when none was added; reset
     * on each build.
     */
    private int ownedVoucherIndex = -1;
    private int requestedTab = TAB_NONE;

    /**
     * Callbacks received since the last onResume; only the one that brings this to 1 builds the
     * pager.
     */
    private int finishedCount = 0;

    /**
     * Returns tab modes in display order: the promoted type's mode first, then the modes of types
     * that have at least one option, filtered through the switch. Only the last promoted type
     * found is kept, and its mode skips the filtering. If the read fails, tabs are built from
     * whatever was gathered before the exception. An empty result becomes the single tab "none".
     */
    private String[] buildPayoutTabs() {
        final LinkedList<String> buildPayoutTabs = new LinkedList<>();
        final HashSet<String> tabHashSet = new HashSet<>();
        PayoutTypeEntity promotedType = null;
        ownedVoucherIndex = -1;
        try {
            List<PayoutTypeEntity> payoutTypeEntities = DatabaseHelper.getHelper(getContext())
                    .getPayoutTypeDao().queryForAll();
            List<PayoutOptionEntity> payoutOptionEntities = DatabaseHelper.getHelper(getContext())
                    .getPayoutOptionDao().queryForAll();

            for (PayoutTypeEntity type : payoutTypeEntities) {
                for (PayoutOptionEntity option : payoutOptionEntities) {
                    // A type counts only if some option shares its id, and the break stops at the
                    // first match.
                    if (type.getIdType() == option.getIdType()) {
                        if (type.isPromoted()) {
                            promotedType = type;
                            // we stop here and do not add it to the tablist. It will be added after the loop (first position in the array)
                            break;
                        }
                        tabHashSet.add(type.getMode());
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            AppLog.error("Error when loading payout categories for pager", e, getContext());
        }

        if (promotedType != null) {
            buildPayoutTabs.add(promotedType.getMode());
        }

        boolean coinHubTabAdded = false;
        // Tabs after the promoted one follow HashSet iteration order, which is not insertion
        // order.
        for (String mode : tabHashSet) {
            switch (mode) {
                case "paypal":
                    buildPayoutTabs.add(mode);
                    break;
                // These three modes share one tab: whichever is met first is added and the others
                // are dropped.
                case "voucher":
                case "amazon":
                case "tango":
                    if (!coinHubTabAdded) {
                        buildPayoutTabs.add(mode);
                        coinHubTabAdded = true;
                    }
                    break;
                // The first of "cotoco" or "qpcon" is appended, followed by "ownedvoucher"; the
                // second is inserted just before it and the index moves up. Example: [P] becomes
                // [P, cotoco, ownedvoucher] with index 2, then [P, cotoco, qpcon, ownedvoucher]
                // with index 3.
                case "cotoco":
                    if (buildPayoutTabs.contains("ownedvoucher")) {
                        buildPayoutTabs.add(ownedVoucherIndex, mode);
                        ownedVoucherIndex++;
                    } else {
                        buildPayoutTabs.add(mode);
                        ownedVoucherIndex = buildPayoutTabs.size();
                        buildPayoutTabs.add("ownedvoucher");
                    }
                    break;
                case "qpcon":
                    if (buildPayoutTabs.contains("ownedvoucher")) {
                        buildPayoutTabs.add(ownedVoucherIndex, mode);
                        ownedVoucherIndex++;
                    } else {
                        buildPayoutTabs.add(mode);
                        ownedVoucherIndex = buildPayoutTabs.size();
                        buildPayoutTabs.add("ownedvoucher");
                    }
                    break;
                default:
                    break;
            }
        }
        if (buildPayoutTabs.isEmpty()) {
            buildPayoutTabs.add("none");
        }
        return buildPayoutTabs.toArray(new String[buildPayoutTabs.size()]);
    }

    private void setupPager() {
        PayoutPagerAdapter pagerAdapter = new PayoutPagerAdapter(getChildFragmentManager(), buildPayoutTabs(), getContext());
        pager.setAdapter(pagerAdapter);
        tabHost.setupWithViewPager(pager);
        // Keeps up to ten pages on each side of the current one alive instead of recreating them.
        pager.setOffscreenPageLimit(10);

        // Iterate over all tabs and set the weight property, so all tabs
        // have the same width.
        ViewGroup slidingTabStrip = (ViewGroup) tabHost.getChildAt(0);
        // Relies on the TabLayout's first child being the strip that holds one LinearLayout-param
        // view per tab.
        for (int i = 0; i < tabHost.getTabCount(); i++) {
            View tab = slidingTabStrip.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tab.getLayoutParams();
            layoutParams.weight = 1;
            tab.setLayoutParams(layoutParams);
        }
        // A mode tab always precedes "ownedvoucher", so the index is at least 1 whenever that tab
        // exists.
        if (requestedTab == TAB_OWNED_PRODUCTS && ownedVoucherIndex > 0) {
            pager.setCurrentItem(ownedVoucherIndex);
        }
    }

    /**
     * The null check covers views cleared by unbinding; System.gc only requests a collection.
     */
    private void hideLoadingBar() {
        if (loadingBar != null) {
            loadingBar.setAdapter(null);
            loadingBar.hideShimmerAdapter();
            loadingBar.setVisibility(View.GONE);
            System.gc();
        }
    }

    @Override
    public void finished() {
        // Counted even while the UI is inactive, so the pager is built only if the UI is active on
        // the first callback.
        finishedCount++;
        // Only the first callback after a reload hides the loading bar and sets up the pager
        if (isFragmentUIActive() && finishedCount == 1) {
            hideLoadingBar();
            setupPager();
        }
    }

    @Override
    public void finishedWithError(String error) {
        finishedCount++;
        if (isFragmentUIActive() && finishedCount == 1) {
            hideLoadingBar();
            setupPager();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = bindLayout(inflater, container, R.layout.v2_main_activity_payout);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // getInt yields 0 for a missing key, so only a non-zero value replaces TAB_NONE.
            if (bundle.getInt(REDIRECT_TAB_KEY) != 0) {
                requestedTab = bundle.getInt(REDIRECT_TAB_KEY);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (isFragmentUIActive()) {
                // destroys old adapter to create a new adapter
                pager.setAdapter(null);
                loadingBar.setVisibility(View.VISIBLE);
                loadingBar.showShimmerAdapter();
                // Reset before reloadData so the next callback counts as the first.
                finishedCount = 0;
                reloadData();
            }
        } catch (Throwable e) {
            AppLog.error("Error onResume PayoutFragment ", e, getContext());
        }
    }

    public abstract void reloadData();
}
