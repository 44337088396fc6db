/*
 * Lists a loan's transactions, fetched from the server, with a date header before each day's
 * group. onCreateView reads the loan number and owner from the arguments, sets up the list and
 * starts LoanTransactionsTask with this fragment as its listener. onStatementLoaded then either
 * shows the API error or turns the transactions into header and row entries for StatementAdapter.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.ApiResponse;
import com.valdelix.models.StatementEntry;
import com.valdelix.models.StatementHeader;
import com.valdelix.models.StatementTransaction;
import com.valdelix.models.Transaction;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;
import app.loan.ui.StatementAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The installments paid on a loan, grouped under a header for each day.
 */
public class LoanTransactionsFragment extends Fragment implements ApiTasks.StatementListener {

    public static final String TAG = LoanTransactionsFragment.class.getSimpleName();

    /**
     * Read from the arguments "loan_no" and "loan_owner" and handed on to the adapter, which uses
     * them for sharing.
     */
    private String loanNo, loanOwner;
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        loanNo = requireArguments().getString("loan_no");
        loanOwner = requireArguments().getString("loan_owner");
        View view = inflater.inflate(R.layout.fragment_loan_transactions, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The task is started each time the view is created, so coming back to this page loads the
        // list again.
        new ApiTasks.LoanTransactionsTask(this, loanNo).execute();
        return view;
    }

    @Override
    public void onStatementLoaded(ApiResponse response, List<Transaction> transactions) {
        if (getView() == null)
            return;
        if (!response.isSuccess()) {
            // On failure the empty text is hidden and the error is shown in a dialog, and the list
            // keeps whatever adapter it had.
            emptyText.setVisibility(View.GONE);
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        // A header starts each run of transactions on the same (Jalali) day.
        List<StatementEntry> entries = new ArrayList<>();
        // Starting from null makes the first transaction always get a header.
        String lastDay = null;
        for (Transaction transaction : transactions) {
            String day = AppUtils.formatDate(transaction.getDate());
            // Only neighbouring items are compared, so days A, A, B give header, row, row, header,
            // row, while a day that comes back after another day, as in A, B, A, gets a second
            // header.
            if (!day.equals(lastDay))
                entries.add(new StatementHeader(transaction.getDate()));
            entries.add(new StatementTransaction(transaction));
            lastDay = day;
        }
        // The adapter's share button needs the activity as its context.
        recyclerView.setAdapter(new StatementAdapter(entries, loanNo, loanOwner, getActivity()));
        emptyText.setText(getString(R.string.fa_no_transactions));
        // The empty text shows only when the server returned no transactions.
        emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
