/*
 * Form that takes a card number, checks it and sends it with LostCardTask. The fragment is the
 * task's listener: it shows a progress dialog when the request starts and a result dialog when it
 * ends. It sits inside a parent DialogFragment and closes it on success.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.models.ApiResponse;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;

/**
 * Reports a lost card so the server blocks it.
 */
public class LostCardFragment extends Fragment implements ApiTasks.ResultListener {

    private EditText txtCardNo;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lost_card, container, false);
        txtCardNo = view.findViewById(R.id.txtCardNo);
        view.findViewById(R.id.btnSubmit).setOnClickListener(v -> onSubmit());
        return view;
    }

    private void onSubmit() {
        // Persian digits become Latin, and spaces and dashes are removed, so "6037 9912-3456 7890"
        // becomes "6037991234567890". Any other character makes the check below fail.
        String cardNo = AppUtils.toLatinDigits(txtCardNo.getText().toString()).replaceAll("[ -]", "");
        if (!cardNo.matches("[0-9]{16}")) {
            Toast.makeText(getContext(), R.string.transfer_error_card, Toast.LENGTH_SHORT).show();
            return;
        }
        // The request is sent only once exactly 16 digits remain.
        new ApiTasks.LostCardTask(this, cardNo).execute();
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(getActivity(), getString(R.string.lost_card_waiting));
    }

    @Override
    public void onResult(ApiResponse response) {
        // The reply may arrive after the fragment is detached, when there is no activity to show a
        // dialog on.
        if (!isAdded())
            return;
        DialogHelper.showResult(getActivity(), response);
        // The cast needs the parent fragment to be a DialogFragment. Success closes the whole
        // dialog, while a failure leaves it open for another try.
        if (response.isSuccess())
            ((DialogFragment) getParentFragment()).dismiss();
    }
}
