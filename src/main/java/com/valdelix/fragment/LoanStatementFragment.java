/*
 * Fills the loan statement page once, when the view is built, from a LoanDetails object passed in
 * the fragment's arguments under "loan". It shows the amount paid, the amount remaining and the
 * installment progress.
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

/**
 * Second page of the loan pager: amount paid and remaining, and how many installments are paid.
 */
public class LoanStatementFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_statement, container, false);
        // requireArguments throws when the fragment was created without arguments. The paid amount
        // is worked out here rather than read: paid count times installment amount, so 3
        // installments of 1,000,000 show 3,000,000.
        LoanDetails loan = (LoanDetails) requireArguments().getSerializable("loan");
        ((TextView) view.findViewById(R.id.lblPaidAmount)).setText(
                AppUtils.formatAmount(loan.getPaidCount() * loan.getInstallmentAmount(), true));
        ((TextView) view.findViewById(R.id.lblRemainAmount)).setText(AppUtils.formatAmount(loan.getRemain(), true));
        ((TextView) view.findViewById(R.id.lblProgress)).setText(getString(R.string.fa_loan_progress,
                loan.getPaidCount(), loan.getInstallmentCount()));
        return view;
    }
}
