/*
 * Shows one account's details in a blurred dialog as swipeable pages with a page indicator.
 * onCreateView reads the Account from the arguments before building the views, because the pager
 * adapter is created with it. The back button dismisses the dialog, and the share and save buttons
 * are hidden.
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
import androidx.viewpager.widget.ViewPager;

import app.loan.ui.AccountDetailsPagerAdapter;
import com.valdelix.models.Account;
import com.fahalang.mobilebank.R;
import com.rd.PageIndicatorView;

public class AccountDetailsDialogFragment extends MyBlurDialogFragment {

    private ViewPager detailPager;
    private PageIndicatorView pagerIndicator;
    private ImageButton shareButton, backButton, saveButton;
    private TextView titleLabel;

    private Account account;

    private void loadArguments() {
        if (getArguments() != null) {
            // The account arrives serialized under "account". Without arguments it stays null and
            // is handed to the adapter as null.
            account = (Account) getArguments().getSerializable("account");
        }
    }

    private void initViews(View view) {
        detailPager = view.findViewById(R.id.detailFragmentsPager);
        pagerIndicator = view.findViewById(R.id.pager_indicator);
        titleLabel = view.findViewById(R.id.lblTitle);
        shareButton = view.findViewById(R.id.btnShare);
        backButton = view.findViewById(R.id.btnBack);
        saveButton = view.findViewById(R.id.btnSave);

        // The pages are child fragments of this dialog, so they use its child fragment manager.
        AccountDetailsPagerAdapter adapter = new AccountDetailsPagerAdapter(
                getChildFragmentManager(), account);
        detailPager.setAdapter(adapter);
        // The indicator follows the pager's pages and its current position.
        pagerIndicator.setViewPager(detailPager);

        titleLabel.setText(getString(R.string.account_details));
        shareButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveButton.setVisibility(View.INVISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        loadArguments();
        View view = inflater.inflate(R.layout.fragment_account_details, container, false);
        initViews(view);
        return view;
    }
}
