/*
 * Reads the target number and its kind from the arguments, shows what is being paid, and on Pay
 * starts StartPaymentTask with the typed amount. On success, the returned StartPayment is passed
 * to ShetabActivity as start_payment. The host activity starts ShetabActivity for a result, and
 * then the parent dialog, if there is one, is dismissed. On failure, DialogHelper shows the error
 * and the dialog stays open.
 */
package com.valdelix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.activities.ShetabActivity;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.StartPayment;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.DialogHelper;

/**
 * Pays an amount into an account (is_account true) or a loan by card: the payment is started on
 * the server and the bank gateway page opens in ShetabActivity.
 */
public class InsurancePaymentFragment extends Fragment implements ApiTasks.StartPaymentListener {

    private String accountNo;
    private boolean isAccount;
    private EditText amountText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        accountNo = args.getString("account_no");
        // A missing is_account counts as an account payment, so a loan payment has to pass false.
        isAccount = args.getBoolean("is_account", true);

        // The label shows the account-number string plus the number for accounts, or
        // AppUtils.getLoanTitle of the number for loans.
        View view = inflater.inflate(R.layout.fragment_insurance_payment, container, false);
        ((TextView) view.findViewById(R.id.lblPaymentFor)).setText(getString(R.string.fa_payment_for,
                isAccount ? getString(R.string.account_no) + " " + accountNo : AppUtils.getLoanTitle(accountNo)));
        amountText = view.findViewById(R.id.txtAmount);
        view.findViewById(R.id.btnPay).setOnClickListener(v -> pay());
        return view;
    }

    private void pay() {
        // Empty or unparseable text gives 0, which is refused along with negatives; no upper limit
        // is checked here.
        long amount = AppUtils.parseLong(amountText.getText().toString().trim(), 0);
        if (amount <= 0) {
            Toast.makeText(getContext(), getString(R.string.fa_error_null_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        new ApiTasks.StartPaymentTask(this, accountNo, isAccount, amount).execute();
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(getActivity(), getString(R.string.fa_payment_starting));
    }

    @Override
    public void onPaymentStarted(ApiResponse response, StartPayment payment) {
        // Hidden first, so the progress goes away on success and on failure alike.
        DialogHelper.hideProgress(getActivity());
        if (getActivity() == null)
            return;
        if (!response.isSuccess()) {
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        Intent intent = new Intent(getActivity(), ShetabActivity.class);
        intent.putExtra("start_payment", payment);
        // Started from the activity rather than the fragment, so the result for request code 1 is
        // delivered to the activity's onActivityResult.
        getActivity().startActivityForResult(intent, 1);
        // The instanceof check lets the fragment also be used outside a dialog.
        if (getParentFragment() instanceof DialogFragment)
            ((DialogFragment) getParentFragment()).dismiss();
    }
}
