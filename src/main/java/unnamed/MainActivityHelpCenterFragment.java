/*
 * Supplies the help center list: a new list of four items on each call. Every item has an empty
 * string, the most-asked type and its own three-number array.
 */
package unnamed;

import de.miralor.applike.adapters.MainActivity_HelpCenterAdapter;
import de.miralor.applike.fragments.Super_MainActivity_HelpCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Help center fragment.
 */
public final class MainActivityHelpCenterFragment extends Super_MainActivity_HelpCenterFragment {
    @Override
    public final List<HelpCenterItem> getItems() {
        List<HelpCenterItem> result = new ArrayList<>();

        result.add(new HelpCenterItem("", MainActivity_HelpCenterAdapter.TYPE_MOST_ASKED, new int[]{1, 0, 0}));
        result.add(new HelpCenterItem("", MainActivity_HelpCenterAdapter.TYPE_MOST_ASKED, new int[]{1, 1, 0}));
        result.add(new HelpCenterItem("", MainActivity_HelpCenterAdapter.TYPE_MOST_ASKED, new int[]{2, 0, 3}));
        result.add(new HelpCenterItem("", MainActivity_HelpCenterAdapter.TYPE_MOST_ASKED, new int[]{5, 1, 0}));

        return result;
    }
}
