/*
 * Takes the LoanDetails passed as the loan argument and lists its figures in a ListView through
 * TitleValueAdapter. Each ShareItem holds the shown value first and its label second. Amounts go
 * through AppUtils.formatAmount, the start date through AppUtils.formatDate, and the paid count is
 * shown against the installment count.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;

import app.loan.ui.TitleValueAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the loan pager: the loan's figures as title/value rows.
 */
public class LoanDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_detail, container, false);
        // The loan argument must be present; without it the first getter below throws a
        // NullPointerException.
        LoanDetails loan = (LoanDetails) requireArguments().getSerializable("loan");
        List<ShareItem<String, String>> rows = new ArrayList<>();
        // Row 0 is the adapter's heading.
        rows.add(new ShareItem<>("", getString(R.string.fa_loan_details)));
        rows.add(new ShareItem<>(loan.getLoanNo(), getString(R.string.fa_loan_no)));
        rows.add(new ShareItem<>(loan.getLoanType(), getString(R.string.fa_loan_type)));
        rows.add(new ShareItem<>(AppUtils.formatAmount(loan.getAmount(), true), getString(R.string.fa_loan_amount)));
        rows.add(new ShareItem<>(AppUtils.formatAmount(loan.getRemain(), true), getString(R.string.fa_loan_remain)));
        rows.add(new ShareItem<>(AppUtils.formatAmount(loan.getInstallmentAmount(), true), getString(R.string.fa_loan_ins_amount)));
        // fa_count_of takes the paid count first and the total second; with 3 and 12 it reads as
        // three of twelve installments paid.
        rows.add(new ShareItem<>(getString(R.string.fa_count_of, loan.getPaidCount(), loan.getInstallmentCount()),
                getString(R.string.fa_loan_ins_count)));
        rows.add(new ShareItem<>(AppUtils.formatDate(loan.getStartDate()), getString(R.string.fa_loan_start_date)));
        ((ListView) view.findViewById(R.id.fieldList)).setAdapter(new TitleValueAdapter(getContext(), rows));
        return view;
    }
}
