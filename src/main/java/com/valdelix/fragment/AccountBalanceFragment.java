/*
 * Shows the balance and available amount of the account given in the arguments, then lists the
 * four transfer kinds. A tap forwards the row's position to the parent fragment through Listener.
 * The arguments are account_no, account_debit and account_amount_for_take.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.models.Account;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;


/**
 * First page of the account transfer dialog: the account's balance and available amount, and the
 * four transfer kinds. A tap hands the kind's position (0 own account, 1 inter-branch, 2 satna/paya,
 * 3 card) to the parent fragment.
 */
public class AccountBalanceFragment extends Fragment {

    public static final String TAG = AccountBalanceFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_balance, container, false);
        // account_no may be missing, but the two amounts below go through requireArguments, so a
        // Bundle must be present. An absent amount key reads as 0.
        String accountNo = getArguments() != null ? getArguments().getString("account_no") : null;

        TextView lblAccountNo = view.findViewById(R.id.lblAccountNo);
        TextView lblBalance = view.findViewById(R.id.lblBalance);
        TextView lblAvailable = view.findViewById(R.id.lblAvailableAmount);
        ListView typeList = view.findViewById(R.id.lstTransferTypes);

        lblAccountNo.setText(Account.formatAccountNo(accountNo));
        lblBalance.setText(getString(R.string.balance_format, AppUtils.formatAmount(requireArguments().getLong("account_debit"), true)));
        lblAvailable.setText(getString(R.string.balance_available_format, AppUtils.formatAmount(requireArguments().getLong("account_amount_for_take"), true)));

        // The order of this array fixes the positions passed to onTypeSelected, so reordering it
        // changes what each position means to the parent.
        String[] types = {getString(R.string.self_account_transfer), getString(R.string.inter_branch_transfer),
                getString(R.string.satna_paya_transfer), getString(R.string.shetab_service_transfer_to_shetab_card)};
        typeList.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, types));
        typeList.setOnItemClickListener((AdapterView<?> parent, View v, int position, long id) -> onTypeClicked(position));
        return view;
    }

    private void onTypeClicked(int position) {
        // If the parent does not implement Listener, or there is no parent fragment, the tap does
        // nothing.
        if (getParentFragment() instanceof Listener)
            ((Listener) getParentFragment()).onTypeSelected(position);
    }

    public interface Listener {
        void onTypeSelected(int position);
    }
}
