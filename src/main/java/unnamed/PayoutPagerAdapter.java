/*
 * Pager adapter for the payout screen, where each entry of the tabs array is a key that picks one
 * page. getItem creates one fragment per payout kind on first use and caches it. getPageTitle maps
 * the same keys to localized titles, and the page count is the array length.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import de.miralor.applike.fragments.MainActivity_PayoutGiftcardsFragment;
import de.miralor.applike.fragments.MainActivity_PayoutPaypalFragment;
import de.miralor.applike.R;

public final class PayoutPagerAdapter extends FragmentPagerAdapter {
    /**
     * Entries must be non-null, since switching on a null string throws NullPointerException.
     */
    private String[] tabs;
    private MainActivity_PayoutPaypalFragment paypalFragment = null;
    private MainActivity_PayoutGiftcardsFragment giftcardsFragment = null;
    private PayoutQpconFragment qpconFragment = null;
    private PayoutCotocoFragment cotocoFragment = null;
    private PlainLayoutFragment ownedVoucherFragment = null;
    private NullableLayoutFragment noneFragment = null;
    private Context context;

    public PayoutPagerAdapter(FragmentManager fm, String[] tabs, Context context) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public final int getCount() {
        return tabs.length;
    }

    @Override
    public final Fragment getItem(int position) {
        ButterKnifeFragment fragment = null;
        // Matching here is case-sensitive, unlike getPageTitle, so a key must be lowercase to get
        // a fragment; an unknown key falls to default and returns null.
        switch (tabs[position]) {
            default:
                break;
            case "paypal": {
                // Cached in a field so repeated getItem calls return the same instance rather than
                // a new fragment each time.
                if (paypalFragment == null) {
                    paypalFragment = new MainActivity_PayoutPaypalFragment();
                }
                fragment = paypalFragment;
                break;
            }
            // These three keys share one gift-card fragment instance.
            case "voucher":
            case "amazon":
            case "tango": {
                if (giftcardsFragment == null) {
                    giftcardsFragment = new MainActivity_PayoutGiftcardsFragment();
                }
                fragment = giftcardsFragment;
                break;
            }
            case "qpcon": {
                if (qpconFragment == null) {
                    qpconFragment = new PayoutQpconFragment();
                }
                fragment = qpconFragment;
                break;
            }
            case "cotoco": {
                if (cotocoFragment == null) {
                    cotocoFragment = new PayoutCotocoFragment();
                }
                fragment = cotocoFragment;
                break;
            }
            case "ownedvoucher": {
                if (ownedVoucherFragment == null) {
                    ownedVoucherFragment = new PlainLayoutFragment();
                }
                fragment = ownedVoucherFragment;
                break;
            }
            case "none": {
                if (noneFragment == null) {
                    noneFragment = new NullableLayoutFragment();
                }
                fragment = noneFragment;
                break;
            }
        }

        return fragment;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        CharSequence name;
        // The key is lowercased first, so "NONE" still matches the none case; an unrecognised key
        // gets the fixed, unlocalized text "Payout".
        switch (tabs[position].toLowerCase()) {
            default:
                name = "Payout";
                break;
            case "paypal": {
                name = context.getResources().getString(R.string.userdata_paypal);
                break;
            }
            case "voucher":
            case "amazon":
            case "tango": {
                name = context.getResources().getString(R.string.userdata_giftcard);
                break;
            }
            // qpcon and cotoco share this title, though getItem gives each its own fragment.
            case "qpcon":
            case "cotoco": {
                name = context.getResources().getString(R.string.userdata_qpcon);
                break;
            }
            case "ownedvoucher": {
                name = context.getResources().getString(R.string.userdata_own_voucher);
                break;
            }
            case "none": {
                name = context.getResources().getString(R.string.drawer_menu_title_choose_rewards);
                break;
            }
        }

        return name;
    }

    /**
     * Returns the adapter's own array, not a copy, so changes to it alter what the adapter
     * reports.
     */
    public final String[] getTabs() {
        return tabs;
    }
}
