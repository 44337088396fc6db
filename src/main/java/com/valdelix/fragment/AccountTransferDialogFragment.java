/*
 * Hosts the transfer flow for one account in a blurred dialog: a balance screen first, then the
 * transfer form the user picks from it. The account number, debit amount and amount for take come
 * from the arguments and are passed to each form. Reading the arguments also starts a limits task,
 * whose success callback only stores the limits in AppSession.accountLimits. The child back stack
 * holds the balance screen with any chosen forms above it, and the back button pops one screen or
 * dismisses the dialog.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdelix.models.AccountLimits;
import com.valdelix.utilities.AppSession;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;

public class AccountTransferDialogFragment extends MyBlurDialogFragment
        implements AccountBalanceFragment.Listener, ApiTasks.LimitsCallback {

    private TextView titleLabel;
    private ImageButton shareButton, backButton, saveButton;

    private String accountNo;
    private long debitAmount;
    private long amountForTake;

    /**
     * Arguments must be present. A missing long key reads as 0.
     */
    private void loadArguments() {
        accountNo = getArguments().getString("account_no");
        debitAmount = getArguments().getLong("account_debit");
        amountForTake = getArguments().getLong("account_amount_for_take");
        // This runs from onCreateView, so a new limits task starts each time the view is created.
        ApiTasks.LimitsTask limitsTask = new ApiTasks.LimitsTask(this,
                (int) AppSession.getSessionId());
        limitsTask.execute();
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        titleLabel.setText(getString(R.string.account_transfer));
        shareButton.setVisibility(View.GONE);
        backButton.setOnClickListener(this::onBackClicked);
        saveButton.setVisibility(View.GONE);

        showInitialFragment();
    }

    /**
     * The balance screen is the bottom entry, so a count of 1 means only it is showing and back
     * dismisses. For example, balance plus self transfer gives 2: the form is popped and the title
     * goes back to the account-transfer title.
     */
    private void onBackClicked(View v) {
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            getChildFragmentManager().popBackStack();
            if (count == 2)
                titleLabel.setText(getString(R.string.account_transfer));
        } else
            dismiss();
    }

    private void showInitialFragment() {
        Fragment contentFragment = new AccountBalanceFragment();
        String tag = AccountBalanceFragment.TAG;
        // Copies every incoming argument so the balance fragment sees the same keys, then sets
        // account_no explicitly.
        Bundle args = new Bundle(getArguments());
        args.putString("account_no", accountNo);
        contentFragment.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, contentFragment, tag);
        // Adding the first screen makes the count 1, which onBackClicked treats as the floor.
        ft.addToBackStack(tag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        loadArguments();
        View view = inflater.inflate(R.layout.fragment_dialog_layout,
                container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onTypeSelected(int position) {
        Fragment fragment = null;
        String tag = null;
        Bundle args = new Bundle();
        switch (position) {
            case 0:
            case 1: {
                if (position == 1) {
                    titleLabel.setText(getString(R.string.inter_branch_transfer));
                    args.putBoolean("is_inter_branch", true);
                } else {
                    titleLabel.setText(getString(R.string.self_account_transfer));
                    args.putBoolean("is_inter_branch", false);
                }
                fragment = new AccountTransferFragment();
                tag = AccountTransferFragment.TAG;
                args.putString("account_no", accountNo);
                args.putLong("account_debit", debitAmount);
                args.putLong("account_amount_for_take", amountForTake);
                break;
            }
            case 2: {
                titleLabel.setText(getString(R.string.satna_paya_transfer));
                fragment = new SatnaTransferFragment();
                tag = SatnaTransferFragment.TAG;
                args.putString("account_no", accountNo);
                args.putLong("account_debit", debitAmount);
                args.putLong("account_amount_for_take", amountForTake);
                break;
            }
            case 3: {
                titleLabel.setText(getString(R.string.shetab_service_transfer_to_shetab_card));
                fragment = new ShetabTransferFragment();
                tag = ShetabTransferFragment.TAG;
                args.putString("account_no", accountNo);
                args.putLong("account_debit", debitAmount);
                args.putLong("account_amount_for_take", amountForTake);
                break;
            }
        }
        if (fragment != null) {
            fragment.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, tag);
            ft.addToBackStack(tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    @Override
    public void onLimitsLoaded(Long id, AccountLimits accountLimits) {
        // Only stores the limits on the session. This dialog shows nothing from them.
        AppSession.accountLimits = accountLimits;
    }

    @Override
    public void onLimitsError() {

    }
}
