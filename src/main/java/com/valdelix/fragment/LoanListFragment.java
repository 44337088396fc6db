/*
 * Shows the loans in a RecyclerView with an empty-list message. They come from AppCache, or from
 * GetLoansTask when the cache is empty. A successful load is stored in AppCache, shown if the view
 * still exists, and reported to the optional Listener. onAction ignores its argument and reloads.
 * A tap opens LoanActivity with the loan number and the session's display name.
 */
package com.valdelix.fragment;

import android.content.Intent;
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

import com.valdelix.activities.LoanActivity;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppSession;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.AppCache;
import app.loan.core.DialogHelper;
import app.loan.event.Refreshable;
import app.loan.ui.LoanAdapter;

import java.util.List;

/**
 * Main page 1: the client's loans as cards; a tap opens the loan. The list is kept in AppCache and
 * reloaded on the toolbar's refresh.
 */
public class LoanListFragment extends Fragment implements Refreshable, ApiTasks.LoansListener {

    /**
     * Optional; it is told after each successful load, whether or not the view still exists.
     */
    private Listener listener;
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (AppCache.getLoans() != null)
            showLoans(AppCache.getLoans());
        else new ApiTasks.GetLoansTask(this).execute();
        return view;
    }

    private void showLoans(List<LoanDetails> loans) {
        // The click looks up the loan by its index in this same list, so positions must match the
        // adapter's order.
        LoanAdapter adapter = new LoanAdapter(loans, getContext())
                .setListener((accountNo, index) -> openLoan(loans.get(index)));
        recyclerView.setAdapter(adapter);
        // The text is set on every call but is visible only when the list is empty.
        emptyText.setText(getString(R.string.fa_no_loans));
        emptyText.setVisibility(loans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openLoan(LoanDetails loan) {
        Intent intent = new Intent(getActivity(), LoanActivity.class);
        intent.putExtra("loan_no", loan.getLoanNo());
        // The loans listed are the client's own, so he is their owner.
        intent.putExtra("loan_owner", AppSession.displayName);
        startActivity(intent);
    }

    @Override
    public void onLoansLoaded(ApiResponse response, List<LoanDetails> loans) {
        if (!response.isSuccess()) {
            // On failure the empty message is hidden so it does not claim there are no loans; the
            // adapter shown before, if any, stays.
            emptyText.setVisibility(View.GONE);
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        // Cached even when the view is gone, so the next onCreateView shows this list without a
        // request.
        AppCache.setLoans(loans);
        if (getView() != null)
            showLoans(loans);
        if (listener != null)
            listener.onLoanListChanged();
    }

    @Override
    public void onAction(String action) {
        // Any action string reloads, and the cached list is replaced only when the answer
        // succeeds.
        new ApiTasks.GetLoansTask(this).execute();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onLoanListChanged();
    }
}
