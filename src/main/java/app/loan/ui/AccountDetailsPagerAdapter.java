/*
 * Builds four title/value pairs from the account once, in the constructor. Each position's pair
 * goes to AccountPagerAdapter's Page fragment, so both pagers share one page layout.
 */
package app.loan.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdelix.models.Account;
import com.valdelix.utilities.AppSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the account details dialog: title, owner, account number and Sheba.
 */
public class AccountDetailsPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String[]> pages = new ArrayList<>();

    public AccountDetailsPagerAdapter(FragmentManager fragmentManager, Account account) {
        super(fragmentManager);
        pages.add(new String[]{"عنوان حساب", account.getTitle()});
        // The session's client owns every account listed.
        pages.add(new String[]{"صاحب حساب", AppSession.displayName});
        pages.add(new String[]{"شماره حساب", account.getAccountNo()});
        pages.add(new String[]{"شماره شبا", account.getSheba()});
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are made on demand. The state adapter may destroy and rebuild them, and the
        // strings come back from the page's arguments.
        return AccountPagerAdapter.Page.newInstance(pages.get(position)[0], pages.get(position)[1]);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
