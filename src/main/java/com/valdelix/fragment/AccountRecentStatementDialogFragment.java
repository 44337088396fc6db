/*
 * Shows the recent statements of one account in a blurred dialog. onCreateView reads the account
 * number from the arguments and inflates the shared dialog layout. initViews then places an
 * AccountStatementListFragment in the container with only that number, with no date or count
 * filter. Back dismisses the dialog.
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

public class AccountRecentStatementDialogFragment extends MyBlurDialogFragment {

    private TextView titleLabel;
    private ImageButton shareButton, backButton, saveButton;

    private String accountNo;

    private void loadArguments() {
        if (getArguments() != null) {
            // Stays null when the arguments lack account_no, and is passed on unchanged.
            accountNo = getArguments().getString("account_no");
        }
    }

    private void initViews(View view) {
        titleLabel = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        titleLabel.setText(getString(R.string.account_recent_statements));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
        showStatements();
    }

    /**
     * The list replaces the container without being added to the back stack. The back button
     * dismisses the whole dialog.
     */
    private void showStatements() {
        Fragment fragment = new AccountStatementListFragment();
        String tag = AccountStatementListFragment.TAG;
        Bundle args = new Bundle();
        args.putString("account_no",accountNo);
        fragment.setArguments(args);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment, tag);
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
}
