/*
 * Collects a transfer's destination, owner, amount and comments, checks them, and opens
 * TransferSummaryFragment with the details in the parent's fragment_container. The source account
 * comes from the arguments or, when account_no is absent, from a spinner over AppSession.accounts
 * whose selection rewrites the source fields. Subclasses adjust the form through the protected
 * hooks: the layout, the transfer type, the contact type used by the picker, and checkDestination,
 * which runs last in onContinue. Every subclass layout must contain each view id looked up in
 * onCreateView.
 */
package com.valdelix.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valdelix.models.Account;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Transfer form to a fund account (own or inter-branch). Without an account_no argument (opened
 * from TransferActivity) the source account is chosen from the session's accounts. A valid form
 * opens TransferSummaryFragment in the parent dialog. The satna and card forms extend it.
 */
public class AccountTransferFragment extends Fragment {

    public static final String TAG = AccountTransferFragment.class.getSimpleName();

    /**
     * Current source account. It is set from the arguments and, in spinner mode, replaced on each
     * selection; accountNo stays null until an account is known.
     */
    private String accountNo;
    private long debit, amountForTake;
    private boolean interBranch;
    private TextView lblAvailable;
    private EditText txtDestination, txtOwnerName, txtOwnerFamily, txtAmount, txtSourceComment, txtDestinationComment;
    private CheckBox chkSaveContact;

    protected int getLayoutId() {
        return R.layout.fragment_account_transfer;
    }

    /** TransferSummaryFragment's TRANSFER_TYPE: 0 own account, 1 inter-branch. */
    protected int getTransferType() {
        return interBranch ? 1 : 0;
    }

    /**
     * pickContact offers only contact entries whose type equals this value.
     */
    protected int getContactType() {
        return ContactInfo.ContactInfoType.Account.ordinal();
    }

    /**
     * @return the destination as it is sent, or null after telling the user it is wrong
     */
    protected String checkDestination(String destination) {
        // The base form accepts any destination as typed. A null return makes onContinue stop
        // without a further message, so an override must show its own.
        return destination;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing boolean or long keys read as false and 0. With amountForTake at 0, every
        // positive amount fails the available check until a spinner selection replaces it.
        interBranch = args.getBoolean("is_inter_branch");
        accountNo = args.getString("account_no");
        debit = args.getLong("account_debit");
        amountForTake = args.getLong("account_amount_for_take");

        View view = inflater.inflate(getLayoutId(), container, false);
        Spinner spnSource = view.findViewById(R.id.spnSourceAccount);
        TextView lblSource = view.findViewById(R.id.lblSourceAccount);
        lblAvailable = view.findViewById(R.id.lblAvailableAmount);
        txtDestination = view.findViewById(R.id.txtDestination);
        txtOwnerName = view.findViewById(R.id.txtOwnerName);
        txtOwnerFamily = view.findViewById(R.id.txtOwnerFamily);
        txtAmount = view.findViewById(R.id.txtAmount);
        txtSourceComment = view.findViewById(R.id.txtSourceComment);
        txtDestinationComment = view.findViewById(R.id.txtDestinationComment);
        chkSaveContact = view.findViewById(R.id.chkSaveContact);
        view.findViewById(R.id.btnPickContact).setOnClickListener(v -> pickContact());
        view.findViewById(R.id.btnContinue).setOnClickListener(v -> onContinue());

        if (accountNo != null) {
            spnSource.setVisibility(View.GONE);
            lblSource.setText(Account.formatAccountNo(accountNo));
            showAvailable();
        } else {
            lblSource.setVisibility(View.GONE);
            // With no session accounts the spinner is empty and nothing gets selected, so
            // onContinue reports transfer_no_account.
            final List<Account> accounts = AppSession.accounts != null ? AppSession.accounts : new ArrayList<>();
            List<String> numbers = new ArrayList<>();
            for (Account account : accounts)
                numbers.add(Account.formatAccountNo(account.getAccountNo()));
            spnSource.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, numbers));
            // A Spinner also reports its initial selection, so the first account becomes the
            // source without a tap.
            spnSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // numbers was built in the same order as accounts, so one position indexes
                    // both lists.
                    Account account = accounts.get(position);
                    accountNo = account.getAccountNo();
                    debit = account.getDebit();
                    amountForTake = account.getAmountForTake();
                    showAvailable();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        return view;
    }

    private void showAvailable() {
        lblAvailable.setText(getString(R.string.balance_available_format, AppUtils.formatAmount(amountForTake, true)));
    }

    /**
     * Lists every saved number of this form's kind as "name family: number"; a choice fills the
     * destination and its owner.
     */
    private void pickContact() {
        // entries and labels are parallel: entry i holds the value, first name and last name
        // behind label i, and the dialog's which index relies on this.
        final List<String[]> entries = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (AppSession.contacts != null)
            for (Contact contact : AppSession.contacts)
                for (ContactInfo info : contact.getContactInfoList())
                    if (info.getType() == getContactType()) {
                        entries.add(new String[]{info.getValue(), contact.getName(), contact.getLastName()});
                        labels.add(contact.getName() + " " + contact.getLastName() + ": " + info.getValue());
                    }
        if (entries.isEmpty()) {
            Toast.makeText(getContext(), R.string.transfer_no_contact, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.transfer_contacts)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    String[] entry = entries.get(which);
                    txtDestination.setText(entry[0]);
                    txtOwnerName.setText(entry[1]);
                    txtOwnerFamily.setText(entry[2]);
                })
                .show();
    }

    private void onContinue() {
        String destination = txtDestination.getText().toString().trim();
        // Commas are stripped before parsing, so "1,250,000" gives 1250000. Text that does not
        // parse yields 0, which fails the empty check.
        long amount = AppUtils.parseLong(txtAmount.getText().toString().replace(",", "").trim(), 0);
        String ownerName = txtOwnerName.getText().toString().trim();
        String ownerFamily = txtOwnerFamily.getText().toString().trim();
        // The checks run in order and only the first failure is reported; 0 means none, since
        // resource ids are non-zero. The amount may equal amountForTake but not exceed it, and the
        // owner's family name is optional.
        int error = 0;
        if (accountNo == null)
            error = R.string.transfer_no_account;
        else if (destination.isEmpty() || amount <= 0)
            error = R.string.transfer_error_empty;
        else if (ownerName.isEmpty())
            error = R.string.transfer_error_owner;
        else if (amount > amountForTake)
            error = R.string.transfer_error_amount;
        if (error != 0) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The subclass check runs only after the common checks pass. Whatever it returns, possibly
        // reformatted, is the destination that gets sent.
        destination = checkDestination(destination);
        if (destination == null)
            return;

        // These keys are read by TransferSummaryFragment. bank_title is always the sandugh_title
        // string in this form.
        Bundle args = new Bundle();
        args.putInt("TRANSFER_TYPE", getTransferType());
        args.putString("source_account_no", accountNo);
        args.putString("destination_account_no", destination);
        args.putLong("debit", debit);
        args.putLong("transfer_amount", amount);
        args.putString("destination_account_owner_name", ownerName);
        args.putString("destination_account_owner_family", ownerFamily);
        args.putString("source_comment", txtSourceComment.getText().toString().trim());
        args.putString("destination_comment", txtDestinationComment.getText().toString().trim());
        args.putString("bank_title", getString(R.string.sandugh_title));
        args.putBoolean("save_contact", chkSaveContact.isChecked());
        // This needs a parent fragment whose child manager holds a fragment_container view.
        Fragment summary = new TransferSummaryFragment();
        summary.setArguments(args);
        // The summary takes this form's place in the parent dialog; back returns to the form.
        getParentFragment().getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, summary, TransferSummaryFragment.TAG)
                .addToBackStack(TransferSummaryFragment.TAG)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }
}
