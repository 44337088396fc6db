/*
 * One form serves both directions: the fixed side comes from the arguments and the spinner offers
 * the other side. That side is the session's accounts, or the open loans from AppCache, which are
 * loaded with GetLoansTask when the cache is empty. Choosing an item sets loanNo or accountNo and
 * updates the shown installment or available balance. pay checks the amount and starts
 * PayInstallmentTask. onResult shows the outcome, dismisses the parent dialog and, on success,
 * asks a RefreshListener activity to reload.
 */
package com.valdelix.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.valdelix.models.Account;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.AppCache;
import app.loan.core.DialogHelper;
import app.loan.listeners.RefreshListener;
import app.loan.ui.AccountAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pays a loan installment from an account. open_type 1 (loan screen): the loan is given and the
 * paying account is chosen; open_type 2 (account screen): the account is given and the loan is
 * chosen. The amount may not exceed the account's available balance.
 */
public class LoanInsuranceFragment extends Fragment implements ApiTasks.ResultListener, ApiTasks.LoansListener {

    public static final String TAG = LoanInsuranceFragment.class.getSimpleName();

    /**
     * The pair sent with the payment. One comes from the arguments and the other is set when a
     * spinner item is chosen.
     */
    private String loanNo, accountNo;
    /**
     * The installment given for open type 1; open type 2 takes it from the chosen loan instead.
     */
    private long insAmount;
    /**
     * A missing open_type defaults to 1, the loan-screen layout.
     */
    private int openType;

    private Spinner spinner;
    private TextView insAmountText, availableText;
    private EditText amountText;
    private Button payButton;

    /** Choices of the spinner: accounts for open type 1, loans for open type 2. */
    private List<Account> accounts;
    private List<LoanDetails> loans;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        loanNo = args.getString("loan_no");
        accountNo = args.getString("account_no");
        insAmount = args.getLong("loan_ins_amount");
        openType = args.getInt("open_type", 1);

        View view = inflater.inflate(R.layout.fragment_loan_insurance, container, false);
        TextView spinnerTitle = view.findViewById(R.id.lblSpinnerTitle);
        spinner = view.findViewById(R.id.spinner);
        insAmountText = view.findViewById(R.id.lblInsAmount);
        availableText = view.findViewById(R.id.lblAvailable);
        amountText = view.findViewById(R.id.txtAmount);
        payButton = view.findViewById(R.id.btnPay);
        payButton.setOnClickListener(v -> pay());
        // Stays disabled until showAccounts or showLoans finds at least one item, so pay cannot
        // run with nothing chosen.
        payButton.setEnabled(false);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The spinner reports its first item once an adapter is set, which fills in the
                // first choice without a tap.
                onChoiceSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Open type 2 shows the given account's balance at once. The loans come from AppCache when
        // loaded, otherwise from GetLoansTask, whose answer arrives in onLoansLoaded.
        if (openType == 2) {
            spinnerTitle.setText(getString(R.string.fa_choose_loan));
            showAvailable(findAccount(accountNo));
            if (AppCache.getLoans() != null)
                showLoans(AppCache.getLoans());
            else new ApiTasks.GetLoansTask(this).execute();
        } else {
            spinnerTitle.setText(getString(R.string.fa_choose_account));
            // Open type 1 already knows its installment, and its account list comes straight from
            // the session.
            showInsAmount(insAmount);
            showAccounts();
        }
        return view;
    }

    private void showAccounts() {
        // A null session list counts as empty, which shows the no-account message and leaves pay
        // disabled.
        accounts = AppSession.accounts != null ? AppSession.accounts : new ArrayList<>();
        if (accounts.isEmpty()) {
            availableText.setText(getString(R.string.fa_no_account_to_pay));
            return;
        }
        List<String> numbers = new ArrayList<>();
        for (Account account : accounts)
            numbers.add(account.getAccountNo());
        // The spinner rows are the account numbers in the same order as accounts, so one position
        // indexes both.
        spinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item_simple, R.id.text1, numbers));
        payButton.setEnabled(true);
    }

    /**
     * Only open loans have installments to pay.
     */
    private void showLoans(List<LoanDetails> allLoans) {
        // The list is rebuilt on each call, so spinner positions index this filtered list, not
        // allLoans.
        loans = new ArrayList<>();
        for (LoanDetails loan : allLoans)
            if (!loan.isClosed())
                loans.add(loan);
        if (loans.isEmpty()) {
            // With no open loan, the message takes the place of the installment text and pay stays
            // disabled.
            insAmountText.setText(getString(R.string.fa_no_loan_to_pay));
            return;
        }
        spinner.setAdapter(new AccountAdapter(getContext(), loans));
        payButton.setEnabled(true);
    }

    private void onChoiceSelected(int position) {
        if (openType == 2) {
            // Only the chosen loan gets status selected and the others are cleared; choosing
            // position 1 of three leaves null, selected, null.
            LoanDetails chosen = loans.get(position);
            for (LoanDetails loan : loans)
                loan.setStatus(loan == chosen ? "selected" : null);
            loanNo = chosen.getLoanNo();
            showInsAmount(chosen.getInstallmentAmount());
        } else {
            accountNo = accounts.get(position).getAccountNo();
            showAvailable(accounts.get(position));
        }
    }

    private void showInsAmount(long amount) {
        insAmountText.setText(getString(R.string.fa_installment_amount, AppUtils.formatAmount(amount, true)));
        // A zero or negative installment leaves the amount empty for the user to type.
        amountText.setText(amount > 0 ? String.valueOf(amount) : null);
    }

    private void showAvailable(Account account) {
        // An account that is not found leaves the balance text as it was.
        if (account != null)
            availableText.setText(getString(R.string.fa_available_balance,
                    AppUtils.formatAmount(account.getAmountForTake(), true)));
    }

    private static Account findAccount(String accountNo) {
        // The session's accounts are searched before the cached ones. A null list or a null number
        // is skipped, and null is returned when neither list matches.
        for (List<Account> list : Arrays.asList(AppSession.accounts, AppCache.getAccounts())) {
            if (list == null || accountNo == null)
                continue;
            for (Account account : list)
                if (accountNo.equals(account.getAccountNo()))
                    return account;
        }
        return null;
    }

    private void pay() {
        // Empty or unparseable text reads as 0 and is refused together with negatives.
        long amount = AppUtils.parseLong(amountText.getText().toString().trim(), 0);
        if (amount <= 0) {
            Toast.makeText(getContext(), getString(R.string.fa_error_null_amount), Toast.LENGTH_SHORT).show();
            return;
        }
        Account account = findAccount(accountNo);
        // When the account is in neither list, the amount goes out without the balance check.
        if (account != null && amount > account.getAmountForTake()) {
            Toast.makeText(getContext(), getString(R.string.fa_error_amount_over_balance), Toast.LENGTH_SHORT).show();
            return;
        }
        new ApiTasks.PayInstallmentTask(this, accountNo, loanNo, amount).execute();
    }

    @Override
    public void onRequestStarted() {
        DialogHelper.showProgress(getActivity(), getString(R.string.fa_paying_installment));
    }

    @Override
    public void onResult(ApiResponse response) {
        // Read once so every later call uses the same activity; a detached fragment shows nothing.
        Activity activity = getActivity();
        if (activity == null)
            return;
        DialogHelper.showResult(activity, response);
        // The dialog is closed after the outcome is shown, whether the payment succeeded or not.
        if (getParentFragment() instanceof DialogFragment)
            ((DialogFragment) getParentFragment()).dismiss();
        // Only a successful payment triggers a reload, and only when the host activity implements
        // RefreshListener.
        if (response.isSuccess() && activity instanceof RefreshListener)
            ((RefreshListener) activity).onRefresh();
    }

    @Override
    public void onLoansLoaded(ApiResponse response, List<LoanDetails> loadedLoans) {
        // The answer may arrive after the view is gone; the loaded list is then neither cached nor
        // shown.
        if (getView() == null)
            return;
        // A null list is handled as a failure even when the response reports success.
        if (!response.isSuccess() || loadedLoans == null) {
            DialogHelper.showApiError(getActivity(), response);
            return;
        }
        // Cached so that later screens checking AppCache.getLoans skip the request.
        AppCache.setLoans(loadedLoans);
        showLoans(loadedLoans);
    }
}
