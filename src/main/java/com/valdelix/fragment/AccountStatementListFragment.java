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
 * Statement rows of one account, by date range or by the last N transactions. Given only the
 * account number it shows the last 10.
 */
public class AccountStatementListFragment extends Fragment implements ApiTasks.StatementListener {

    public static final String TAG = AccountStatementListFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private TextView emptyText;
    private ApiTasks.StatementTask loadTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_statement_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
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
        if (getView() == null)
            return;
        if (!response.isSuccess() || transactions == null) {
            emptyText.setVisibility(View.GONE);
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        recyclerView.setAdapter(new RowAdapter(transactions));
        emptyText.setText(getString(R.string.fa_no_transactions));
        emptyText.setVisibility(transactions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * One row per transaction: date, title, amount (debit peach, credit turquoise) and remain.
     */
    private class RowAdapter extends RecyclerView.Adapter<RowAdapter.Holder> {
        private final List<Transaction> transactions;

        RowAdapter(List<Transaction> transactions) {
            this.transactions = transactions;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_statement, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Transaction t = transactions.get(position);
            boolean isDebit = t.getDebit() > 0;
            holder.dateText.setText(String.format("%s %s", AppUtils.formatDate(t.getDate()),
                    AppUtils.formatTime(t.getDate(), true)));
            holder.titleText.setText(t.getTitle());
            holder.amountText.setText(String.format("%s%s", isDebit ? "-" : "+",
                    AppUtils.formatAmount(isDebit ? t.getDebit() : t.getCredit(), false)));
            holder.amountText.setTextColor(getResources().getColor(isDebit ? R.color.peach : R.color.turquoise));
            holder.remainText.setText(getString(R.string.fa_remain, AppUtils.formatAmount(t.getRemain(), true)));
        }

        @Override
        public int getItemCount() {
            return transactions.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView dateText, titleText, amountText, remainText;

            Holder(View view) {
                super(view);
                dateText = view.findViewById(R.id.lblDate);
                titleText = view.findViewById(R.id.lblTitle);
                amountText = view.findViewById(R.id.lblAmount);
                remainText = view.findViewById(R.id.lblRemain);
            }
        }
    }
}
