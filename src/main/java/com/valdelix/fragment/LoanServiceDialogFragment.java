/*
 * Shows one loan service in a blurred dialog: an installment payment form when loan_service is 0,
 * and the loan's transaction list when it is 1. onCreateView reads the arguments and the chosen
 * fragment gets only the keys it needs. That screen is the first entry on the child back stack, so
 * back pops anything pushed above it and otherwise dismisses.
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

public class LoanServiceDialogFragment extends MyBlurDialogFragment {

    public static final String TAG = LoanServiceDialogFragment.class.getSimpleName();

    private TextView titleLabel;
    private ImageButton shareButton, backButton, saveButton;

    private String loanNo, loanOwner;
    private long insAmount;
    private int loanService;
    private String accountNo;
    private int openType;

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            loanNo = args.getString("loan_no");
            loanOwner = args.getString("loan_owner");
            insAmount = args.getLong("loan_ins_amount");
            loanService = args.getInt("loan_service");
            accountNo = args.getString("account_no");
            // Defaults to 0 when absent and is passed unchanged to the installment form.
            openType = args.getInt("open_type", 0);
        }
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        // Title: 0 gives installment payment, any other value gives transactions.
        if (loanService == 0)
            titleLabel.setText(getString(R.string.loan_ins_payment));
        else titleLabel.setText(getString(R.string.service_loan_transactions));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count above 1 means a screen was pushed over the loan screen, so popping
                // returns to it. At 1 the dialog closes rather than leaving an empty container.
                if (getChildFragmentManager().getBackStackEntryCount() > 1)
                    getChildFragmentManager().popBackStack();
                else dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        // A recreated view finds the loan screen already restored on the back stack.
        if (getChildFragmentManager().getBackStackEntryCount() == 0)
            showLoanFragment();
    }

    private void showLoanFragment() {
        Fragment fragment = null;
        String tag = "";
        Bundle args = new Bundle();
        args.putString("loan_no", loanNo);
        // Case 0 adds the installment amount, an optional account number and open_type. Case 1
        // adds the owner. Any other value leaves fragment null and nothing is attached.
        switch (loanService) {
            case 0: {
                fragment = new LoanInsuranceFragment();
                tag = LoanInsuranceFragment.TAG;
                args.putLong("loan_ins_amount", insAmount);
                // A null account number is left out, so the key is absent rather than holding
                // null.
                if (accountNo != null)
                    args.putString("account_no", accountNo);
                args.putInt("open_type", openType);
                break;
            }
            case 1: {
                fragment = new LoanTransactionsFragment();
                args.putString("loan_owner", loanOwner);
                tag = LoanTransactionsFragment.TAG;
                break;
            }
        }
        if (fragment != null) {
            fragment.setArguments(args);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment, tag);
            // After this the count is 1, which both the back handler and initViews check.
            ft.addToBackStack(tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        loadArguments();
        View view = inflater.inflate(R.layout.fragment_dialog_layout, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
