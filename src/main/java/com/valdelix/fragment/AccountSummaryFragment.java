package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.Account;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.AppCache;

import java.util.List;

/**
 * Summary under the account page: total balance and number of the cached accounts.
 */
public class AccountSummaryFragment extends Fragment {

    private TextView totalBalanceText, countText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_summary, container, false);
        totalBalanceText = view.findViewById(R.id.lblTotalBalance);
        countText = view.findViewById(R.id.lblAccountCount);
        refresh();
        return view;
    }

    /** Shows the totals of AppCache's accounts; before the view exists the view shows them when built. */
    public void refresh() {
        // Before onCreateView the fields are null and this does nothing. onCreateView calls it
        // once the views exist.
        if (totalBalanceText == null)
            return;
        List<Account> accounts = AppCache.getAccounts();
        // The total is summed in a long. With no cached accounts, both the total and the count
        // show 0.
        long total = 0;
        int count = accounts != null ? accounts.size() : 0;
        for (int i = 0; i < count; i++)
            total += accounts.get(i).getDebit();
        totalBalanceText.setText(AppUtils.formatAmount(total, true));
        countText.setText(String.valueOf(count));
    }
}
