package app.loan.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a pager given as a ready list of fragments, in order.
 */
public class TabsAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public TabsAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the given instances; the pager calls this only for a page whose fragment the
        // manager does not already hold.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
