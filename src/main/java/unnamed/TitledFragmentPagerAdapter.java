/*
 * Pager adapter that pairs a title list with a fragment list by index. The page count follows the
 * titles, so both lists must be the same length.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class TitledFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();

    public TitledFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return titles.size();
    }

    @Override
    public final Fragment getItem(int i) {
        // An index past the end of the fragment list throws IndexOutOfBoundsException, which
        // happens when titles outnumber fragments.
        return fragments.get(i);
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE forces every page to be recreated on notifyDataSetChanged.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
