/*
 * Turns one account into five title/value pages for a pager. init fills the list from the account,
 * formatting the two amounts and the account number. getItem wraps a pair in a Page fragment whose
 * arguments carry both strings, so a page the state adapter rebuilds shows the same text.
 */
package app.loan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fahalang.mobilebank.R;
import com.valdelix.models.Account;
import com.valdelix.utilities.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the account screen: balance, available amount, number, payment id and Sheba.
 */
public class AccountPagerAdapter extends FragmentStatePagerAdapter {

    private final Account account;
    private final List<String[]> pages = new ArrayList<>();

    /**
     * The page list starts empty, so getCount is 0 until init runs.
     */
    public AccountPagerAdapter(FragmentManager fragmentManager, Account account) {
        super(fragmentManager);
        this.account = account;
    }

    /** Builds the pages; call before the adapter is attached. */
    public void init() {
        pages.add(new String[]{"موجودی حساب", AppUtils.formatAmount(account.getDebit(), true)});
        pages.add(new String[]{"مبلغ قابل برداشت", AppUtils.formatAmount(account.getAmountForTake(), true)});
        pages.add(new String[]{"شماره حساب", Account.formatAccountNo(account.getAccountNo())});
        pages.add(new String[]{"شناسه واریز", account.getPaymentId()});
        pages.add(new String[]{"شماره شبا", account.getSheba()});
    }

    @Override
    public Fragment getItem(int position) {
        return Page.newInstance(pages.get(position)[0], pages.get(position)[1]);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /** One page: a title over a value. */
    public static class Page extends Fragment {

        /**
         * The text travels in arguments rather than fields because the fragment system rebuilds
         * pages through the empty constructor and restores their arguments.
         */
        public static Page newInstance(String title, String value) {
            Page page = new Page();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("value", value);
            page.setArguments(args);
            return page;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // attachToRoot is false because the pager adds the page view itself.
            View view = inflater.inflate(R.layout.page_account_value, container, false);
            ((TextView) view.findViewById(R.id.lbl_page_title)).setText(requireArguments().getString("title"));
            ((TextView) view.findViewById(R.id.lbl_page_value)).setText(requireArguments().getString("value"));
            return view;
        }
    }
}
