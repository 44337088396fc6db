/*
 * Shows totals over the loans held in AppCache: the summed amounts, the summed remainders and the
 * number of loans. onCreateView binds the three labels and then calls refresh. refresh can also be
 * called from outside later to redraw after the cache changes, and it does nothing until the
 * labels are bound.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.AppCache;

import java.util.List;

/**
 * Summary under the loan page: total amount, total remaining and number of the cached loans.
 */
public class LoanSummaryFragment extends Fragment {

    /**
     * These stay null until onCreateView runs, and refresh takes a null totalAmountText to mean
     * there is no view yet.
     */
    private TextView totalAmountText, totalRemainText, countText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_summary, container, false);
        totalAmountText = view.findViewById(R.id.lblTotalAmount);
        totalRemainText = view.findViewById(R.id.lblTotalRemain);
        countText = view.findViewById(R.id.lblLoanCount);
        refresh();
        return view;
    }

    /** Shows the totals of AppCache's loans; before the view exists the view shows them when built. */
    public void refresh() {
        if (totalAmountText == null)
            return;
        List<LoanDetails> loans = AppCache.getLoans();
        // Sums build up in long, e.g. loans of 5,000,000 and 3,000,000 with remainders of
        // 1,000,000 and 2,000,000 show 8,000,000, 3,000,000 and 2.
        long amount = 0, remain = 0;
        // A null list is treated like an empty one, so the count and both totals show 0.
        int count = loans != null ? loans.size() : 0;
        for (int i = 0; i < count; i++) {
            amount += loans.get(i).getAmount();
            remain += loans.get(i).getRemain();
        }
        totalAmountText.setText(AppUtils.formatAmount(amount, true));
        totalRemainText.setText(AppUtils.formatAmount(remain, true));
        countText.setText(String.valueOf(count));
    }
}
