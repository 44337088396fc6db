/*
 * Feeds a pager with two pages for one loan, details at position 0 and statement at position 1.
 * Each page is a new fragment given the LoanDetails under the "loan" argument key.
 */
package app.loan.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdelix.fragment.LoanDetailFragment;
import com.valdelix.fragment.LoanStatementFragment;
import com.valdelix.models.LoanDetails;

public class LoanPagerAdapter extends FragmentStatePagerAdapter {
    private LoanDetails loan;

    public LoanPagerAdapter(FragmentManager fragmentManager, LoanDetails loan) {
        super(fragmentManager);
        this.loan = loan;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate both pages on every
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putSerializable("loan", loan);
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new LoanDetailFragment();
                break;
            case 1:
                fragment = new LoanStatementFragment();
                break;
        }

        // Positions other than 0 and 1 yield null; getCount keeps the pager to those two.
        if (fragment != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

}
