/*
 * Loads one account's statement with StatementTask as soon as the view is created and shows the
 * result as rows. The arguments choose the query: account_no, then either is_by_date with
 * from_date and to_date, or transaction_count. The task calls back onStatementLoaded and is
 * cancelled when the view is destroyed. A failure opens an API error dialog instead of a list.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.ApiResponse;
import com.valdelix.models.Transaction;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;

import java.util.List;

/**
 * Statement rows of one account, by date range or by the last N (10 when only the account is given).
 */
public class AccountStatementListFragment extends Fragment implements ApiTasks.StatementListener {

    public static final String TAG = AccountStatementListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Kept only so onDestroyView can cancel the request.
     */
    private ApiTasks.StatementTask loadTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_statement_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Missing keys fall back to count mode with 10 rows. The dates are passed as given, and
        // are null when absent.
        Bundle args = requireArguments();
        loadTask = new ApiTasks.StatementTask(this, args.getString("account_no"),
                args.getBoolean("is_by_date", false), args.getString("from_date"),
                args.getString("to_date"), args.getInt("transaction_count", 10));
        loadTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApiTasks.cancelTask(loadTask);
    }

    @Override
    public void onStatementLoaded(ApiResponse response, List<Transaction> transactions) {
        // Drops a result that arrives after the view is gone, in case cancellation came too late.
        if (getView() == null)
            return;
        // A failed response or a null list shows the error and hides the empty text, so no "no
        // transactions" message appears.
        if (!response.isSuccess() || transactions == null) {
            emptyText.setVisibility(View.GONE);
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        recyclerView.setAdapter(new RowAdapter(transactions));
        emptyText.setText(getString(R.string.fa_no_transactions));
        // For a successful but empty list the adapter is still set, and the empty text becomes
        // visible.
        emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** One row per transaction: date, title, amount (debit peach, credit turquoise) and remain. */
    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Transaction> transactions;

        RowAdapter(List<Transaction> transactions) {
            this.transactions = transactions;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_statement, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Transaction t = transactions.get(position);
            View row = holder.itemView;
            // Any positive debit marks the row as a debit; otherwise the credit is shown. For
            // example, debit 5000 gives "-" plus the formatted 5000 in peach, while debit 0 with
            // credit 5000 gives "+" in turquoise.
            boolean isDebit = t.getDebit() > 0;
            TextView amountText = row.findViewById(R.id.lblAmount);
            ((TextView) row.findViewById(R.id.lblDate)).setText(String.format("%s %s",
                    AppUtils.formatDate(t.getDate()), AppUtils.formatTime(t.getDate(), true)));
            ((TextView) row.findViewById(R.id.lblTitle)).setText(t.getTitle());
            amountText.setText(String.format("%s%s", isDebit ? "-" : "+",
                    AppUtils.formatAmount(isDebit ? t.getDebit() : t.getCredit(), false)));
            amountText.setTextColor(getResources().getColor(isDebit ? R.color.peach : R.color.turquoise));
            ((TextView) row.findViewById(R.id.lblRemain)).setText(getString(R.string.fa_remain,
                    AppUtils.formatAmount(t.getRemain(), true)));
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }
    }
}
