/*
 * Runs a two-step statement flow in a blurred dialog: a filter form, then the list that matches
 * it. The filter fragment calls onFilterApplied, which reads its choices back through the child
 * fragment manager and opens the list with them. Both steps go on the child back stack, so back
 * returns from the list to the filter and otherwise dismisses the dialog.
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

import com.fahalang.mobilebank.R;

public class AccountStatementDialogFragment extends MyBlurDialogFragment
        implements AccountStatementFragment.Listener {

    private TextView titleLabel;
    private ImageButton shareButton;
    private ImageButton backButton, saveButton;

    private String accountNo;

    private void loadArguments() {
        // The dialog must be created with arguments. account_no is read here and later passed to
        // the list step.
        accountNo = getArguments().getString("account_no");
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        titleLabel.setText(getString(R.string.account_statements));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is found only after a filter was applied. Popping it returns to the
                // filter, whose entry is still on the back stack; from the filter, back closes the
                // dialog.
                if (getChildFragmentManager().findFragmentByTag(AccountStatementListFragment.TAG) != null)
                    getChildFragmentManager().popBackStack();
                else dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        showStep(0);
    }

    /**
     * Step 0 is the filter form and step 1 is the list built from it. Each one replaces the
     * container and is added to the back stack under its own tag.
     */
    private void showStep(int stepId) {
        Fragment fragment = null;
        String tag = null;
        switch (stepId) {
            case 0: {
                tag = AccountStatementFragment.TAG;
                fragment = new AccountStatementFragment();
                break;
            }
            case 1: {
                tag = AccountStatementListFragment.TAG;
                fragment = new AccountStatementListFragment();
                // Step 1 reads its values from the filter fragment, which must still be registered
                // under its tag.
                AccountStatementFragment accFragment = (AccountStatementFragment)
                        getChildFragmentManager().findFragmentByTag(AccountStatementFragment.TAG);
                Bundle args =  new Bundle();
                args.putString("account_no", accountNo);
                args.putBoolean("is_by_date", accFragment.isByDate());
                // A date filter sends from_date and to_date. Otherwise only transaction_count is
                // sent, so the list gets exactly one kind of filter.
                if (accFragment.isByDate()) {
                    args.putString("from_date", accFragment.getFromDate());
                    args.putString("to_date", accFragment.getToDate());
                }
                else args.putInt("transaction_count", accFragment.getTransactionCount());
                fragment.setArguments(args);
                break;
            }
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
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
    public void onFilterApplied() {
        // The filter fragment calls this once its values are set.
        showStep(1);
    }
}
