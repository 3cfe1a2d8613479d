/*
 * Pager adapter that serves pages straight from a list the caller supplies. It keeps that list by
 * reference, so the caller's later changes show up after a data-set refresh.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public final int getCount() {
        return fragments.size();
    }

    @Override
    public final Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone on notifyDataSetChanged, so
        // all pages are rebuilt from the current list.
        return PagerAdapter.POSITION_NONE;
    }
}
