/*
 * Shows the client's accounts as clickable cards and keeps AppCache and AppSession.accounts
 * filled. On view creation the cached list is shown if present; otherwise GetAccountsTask loads it
 * and calls back onAccountsLoaded or onAccountsError. onAction, the Refreshable hook, starts the
 * same task. After each successful load the optional Listener is told the list changed, and
 * tapping a card starts AccountActivity with the account as an extra.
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

import com.valdelix.activities.AccountActivity;
import com.valdelix.models.Account;
import com.valdelix.models.ApiResponse;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.AppCache;
import app.loan.core.DialogHelper;
import app.loan.event.Refreshable;

import java.util.List;

/**
 * Main page 0: the client's accounts as cards; a tap opens the account. The list is kept in
 * AppCache and reloaded on the toolbar's refresh.
 */
public class AccountListFragment extends Fragment implements Refreshable, ApiTasks.AccountsListener {

    /**
     * Set by the owner through setListener. It may stay null, in which case loads are simply not
     * reported.
     */
    private Listener listener;
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_list, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyText = view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A cached list skips the task, so newer data appears only after a refresh.
        if (AppCache.getAccounts() != null)
            showAccounts(AppCache.getAccounts());
        else new ApiTasks.GetAccountsTask(this).execute();
        return view;
    }

    private void showAccounts(List<Account> accounts) {
        recyclerView.setAdapter(new AccountCardAdapter(accounts));
        // The empty text is shown only for an empty list. onAccountsError hides it instead, so a
        // failed load does not read as having no accounts.
        emptyText.setText(getString(R.string.fa_no_accounts));
        emptyText.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openAccount(Account account) {
        Intent intent = new Intent(getActivity(), AccountActivity.class);
        intent.putExtra("account", account);
        startActivity(intent);
    }

    @Override
    public void onAccountsLoaded(List<Account> accounts) {
        // A null result changes nothing: the caches, the screen and the listener keep their
        // previous state.
        if (accounts == null)
            return;
        // Both caches get the same list, and the transfer form's source spinner reads
        // AppSession.accounts.
        AppCache.setAccounts(accounts);
        AppSession.accounts = accounts;
        // The task can finish after the view is destroyed. The caches are still updated, but the
        // views are not touched.
        if (getView() != null)
            showAccounts(accounts);
        if (listener != null)
            listener.onAccountListChanged();
    }

    @Override
    public void onAccountsError(ApiResponse response) {
        emptyText.setVisibility(View.GONE);
        DialogHelper.showApiError(getActivity(), response);
    }

    @Override
    public void onAction(String action) {
        // The action string is ignored, and any action runs GetAccountsTask regardless of what
        // AppCache holds.
        new ApiTasks.GetAccountsTask(this).execute();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onAccountListChanged();
    }

    /** One card per account: title, number and balance. */
    private class AccountCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Account> accounts;

        AccountCardAdapter(List<Account> accounts) {
            this.accounts = accounts;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is created. Each view is
            // looked up again on every bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_account_card, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Account account = accounts.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.lblAccountTitle)).setText(account.getTitle());
            ((TextView) view.findViewById(R.id.lblAccountNo)).setText(Account.formatAccountNo(account.getAccountNo()));
            ((TextView) view.findViewById(R.id.lblAccountBalance)).setText(AppUtils.formatAmount(account.getDebit(), true));
            // The listener captures this position's account and is replaced on every bind, so a
            // recycled card opens the account it currently shows.
            view.setOnClickListener(v -> openAccount(account));
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }
    }
}
