/*
 * Shows a summary of a transfer and runs it when the confirm button is pressed. onCreateView reads
 * the arguments into fields and fills the labels. A click builds a TransferRequest: type 0 goes
 * through SandughTransferTask, and every other type goes either straight to OnlineTransferTask or
 * to OnlineTransferRequestTask, as the ActiveOnlineTransferRequest config decides. Each task
 * reports back through this fragment's listener callbacks, which hide the progress dialog and open
 * a ResultDialogFragment with a receipt list or an error. On the first onStart the destination can
 * be saved as a contact, and a successful insert then reloads permissions.
 */
package com.valdelix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valdelix.models.Account;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.ConfigValue;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInfo;
import com.valdelix.models.ContactInsert;
import com.valdelix.models.TransferRequest;
import com.valdelix.models.TransferResponse;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;

import app.loan.core.ApiTasks;
import app.loan.core.ConfigStore;
import app.loan.core.DialogHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransferSummaryFragment extends Fragment
        implements View.OnClickListener, ApiTasks.SandughTransferListener, ApiTasks.OnlineTransferRequestListener,
        ApiTasks.InsertContactListener, ApiTasks.PermissionsListener, ApiTasks.OnlineTransferListener {

    public static final String TAG = AccountTransferFragment.class.getSimpleName();

    /**
     * Captured in readArguments during onCreateView. onTransferRequestResult and showErrorDialog
     * use it, so they rely on onCreateView having run first.
     */
    private FragmentActivity hostActivity;

    /**
     * destinationCardOrSheba is the destination number as sent to the server: normalized by
     * AppUtils.normalizeCardNo for type 3 and equal to destinationAccountNo for every other type.
     */
    private String sourceAccountNo, destinationAccountNo, destinationCardOrSheba, destinationOwnerName, destinationOwnerFamily,
            sourceComment, destinationComment, bankTitle;
    /**
     * debitAmount is shown as the source amount, and debitAmount minus transferAmount as the final
     * figure; only transferAmount goes into the request.
     */
    private long transferAmount, debitAmount;

    /**
     * Each submit method replaces its task only when none exists or the last one has FINISHED, so
     * clicks while that task is pending or running are ignored.
     */
    private ApiTasks.OnlineTransferTask transferTask;
    private ApiTasks.OnlineTransferRequestTask onlineRequestTask;
    private ApiTasks.SandughTransferTask sandughTransferTask;

    private Button confirmButton;

    /**
     * One list shared by all receipt callbacks. Each success starts a new list for its receipt.
     */
    private List<ShareItem<String, String>> receiptFields;

    /**
     * Selects both the route and the formatting. 0 goes through the sandugh transfer, 2 treats the
     * destination as a sheba, 3 as a card number and any other value as an account number.
     */
    private int transferType;

    private boolean saveContact;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // readArguments must run before bindViews, since the labels are filled from the fields it
        // sets.
        readArguments();
        View view = inflater.inflate(R.layout.fragment_account_transfer_summary, container, false);
        bindViews(view);
        return view;
    }

    /**
     * A Yes files a transfer request, as the question asks. It is reached only from the -122
     * branch when the config value is "1".
     */
    private void showConfirmDialog() {
        // Both buttons share confirmClickListener; onConfirmDialogResult tells them apart by the
        // which argument.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.online_transfer_req_ask))
                .setPositiveButton(getString(R.string.yes), confirmClickListener)
                .setNegativeButton(getString(R.string.no), confirmClickListener);

        builder.show();
    }

    private void readArguments() {
        hostActivity = getActivity();

        Bundle args = getArguments();
        // With no arguments every field keeps its default: transferType 0, so a click takes the
        // sandugh route, null strings and zero amounts. receiptFields is still created below.
        if (args != null) {
            transferType = args.getInt("TRANSFER_TYPE");

            sourceAccountNo = args.getString("source_account_no");

            destinationAccountNo = args.getString("destination_account_no");
            // Type 3 destinations are card numbers and pass through normalizeCardNo. Every other
            // type keeps the raw value.
            destinationCardOrSheba = transferType == 3 ? AppUtils.normalizeCardNo(destinationAccountNo) : destinationAccountNo;//destination sheba , card no

            debitAmount = args.getLong("debit");
            transferAmount = args.getLong("transfer_amount");
            destinationOwnerName = args.getString("destination_account_owner_name");
            destinationOwnerFamily = args.getString("destination_account_owner_family");
            // An empty family name keeps the owner label and the receipts, which join name and
            // family with a space, from ending in the text null.
            if (destinationOwnerFamily == null) {
                destinationOwnerFamily = "";
            }

            sourceComment = args.getString("source_comment");
            destinationComment = args.getString("destination_comment");

            bankTitle = args.getString("bank_title", getString(R.string.sandugh_title));

            saveContact = args.getBoolean("save_contact", false);
        }

        // Created even without arguments, so the field is never null once onCreateView has run.
        receiptFields = new ArrayList<>();
    }

    private void bindViews(View view) {
        TextView lblAccNo = view.findViewById(R.id.lblAccNo);
        TextView lblAccountDebit = view.findViewById(R.id.lblAccountDebit);
        TextView lblDesAccountNo = view.findViewById(R.id.lblDesAccountNo);
        TextView lblTransferAmount = view.findViewById(R.id.lblTransferAmount);
        TextView lblAccountOwner = view.findViewById(R.id.lblAccountOwner);
        TextView lblBankTitle = view.findViewById(R.id.lblBankTitle);
        TextView lblFinalDebit = view.findViewById(R.id.lblFinalDebit);
        TextView lblSourceComment = view.findViewById(R.id.lblSourceComment);
        TextView lblDesComment = view.findViewById(R.id.lblDesComment);

        confirmButton = view.findViewById(R.id.btnConfirm);

        lblAccNo.setText(Account.formatAccountNo(sourceAccountNo));
        lblAccountDebit.setText(AppUtils.formatAmount(debitAmount, true));

        // Type 2 shows the destination as given, type 3 through formatCardNo and any other type
        // through Account.formatAccountNo.
        lblDesAccountNo.setText(transferType == 2 ? destinationCardOrSheba :
                transferType == 3 ? AppUtils.formatCardNo(destinationCardOrSheba) : Account.formatAccountNo(destinationCardOrSheba));

        lblTransferAmount.setText(AppUtils.formatAmount(transferAmount, true));
        lblAccountOwner.setText(destinationOwnerName + " " + destinationOwnerFamily);

        lblBankTitle.setText(bankTitle);

        // Example: a debit of 5,000,000 and a transfer of 1,200,000 shows 3,800,000 here.
        lblFinalDebit.setText(AppUtils.formatAmount(debitAmount - transferAmount, true));

        confirmButton.setOnClickListener(this);

        lblSourceComment.setText(sourceComment);
        lblDesComment.setText(destinationComment);
    }

    /**
     * Held as a field so the same listener instance serves both dialog buttons.
     */
    private DialogInterface.OnClickListener confirmClickListener = this::onConfirmDialogResult;

    /**
     * A Yes starts a new OnlineTransferRequestTask with a request built from the current fields.
     * Any other result only closes the dialog.
     */
    private void onConfirmDialogResult(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                onlineRequestTask = new ApiTasks.OnlineTransferRequestTask(this, buildTransferRequest());
                onlineRequestTask.execute();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                // nothing to do
                break;
        }
    }

    /**
     * Built fresh from the current fields each time.
     */
    private TransferRequest buildTransferRequest() {
        TransferRequest transferRequest = TransferRequest.create();

        transferRequest.setUserId(AppSession.userId);
        transferRequest.setToken(AppSession.token);
        transferRequest.setSourceAccountNo(sourceAccountNo);
        // The normalized value is sent, not the display form, so a type 3 card number goes out
        // without formatCardNo applied.
        transferRequest.setDestinationAccountNo(destinationCardOrSheba);
        transferRequest.setDestinationOwnerName(destinationOwnerName);
        transferRequest.setDestinationOwnerFamily(destinationOwnerFamily);
        transferRequest.setAmount(transferAmount);
        transferRequest.setSourceComment(sourceComment);
        transferRequest.setDestinationComment(destinationComment);

        return transferRequest;
    }

    private void submitOnlineTransfer(TransferRequest transferRequest) {
        // Even the direct route is gated by onlineRequestTask's state, so while a request task is
        // pending or running, a click does nothing on either branch.
        if (onlineRequestTask == null || onlineRequestTask.getStatus() == AsyncTask.Status.FINISHED) {
            // A config value of 2 sends the transfer at once. A missing config or any other value
            // files a transfer request instead. Example: a value of 1 files a request here and
            // also enables the confirm dialog after a -122 failure.
            ConfigValue configValue = ConfigStore.getConfig("ActiveOnlineTransferRequest");
            boolean sendDirectly = false;
            if (configValue != null) {
                sendDirectly = configValue.getValue().equals("2");
            }

            if (sendDirectly) {
                // This branch builds a new request rather than using the one passed in; both come
                // from the same fields.
                submitTransfer(buildTransferRequest());
            } else {
                onlineRequestTask = new ApiTasks.OnlineTransferRequestTask(this, transferRequest);
                onlineRequestTask.execute();
            }
        }
    }

    private void submitTransfer(TransferRequest transferRequest) {
        if (transferTask == null || transferTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.transferTask = new ApiTasks.OnlineTransferTask(this, transferRequest);
            transferTask.execute();
        }
    }

    @Override
    public void onClick(View view) {
        TransferRequest transferRequest = buildTransferRequest();
        int viewId = view.getId();
        if (viewId == R.id.btnConfirm) {
            // Type 0 goes to the sandugh transfer. Every other type, including unknown ones, takes
            // the online route.
            if (transferType == 0)
                submitSandughTransfer(transferRequest);
            else
                submitOnlineTransfer(transferRequest);
        }
    }

    /**
     * A null errorMessage falls back to the generic error string, and a null messageTitle to the
     * error title string. The dialog title is a fixed string and success is false.
     */
    private void showErrorDialog(String messageTitle, String errorMessage) {
        ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "خطا");
        bundle.putBoolean("success", false);
        if (errorMessage == null)
            bundle.putString("error_message", hostActivity.getString(R.string.error_message));
        else
            bundle.putString("error_message", errorMessage);

        bundle.putString("message_title", messageTitle == null ? getString(R.string.error_title) : messageTitle);
        resultDialogFragment.setArguments(bundle);
        // Shown on the activity's fragment manager, so it is not a child of the parent dialog that
        // the result callbacks dismiss.
        resultDialogFragment.show(hostActivity.getSupportFragmentManager(), ResultDialogFragment.TAG);
    }

    private void submitSandughTransfer(TransferRequest transferRequest) {
        if (sandughTransferTask == null || sandughTransferTask.getStatus() == AsyncTask.Status.FINISHED) {
            sandughTransferTask = new ApiTasks.SandughTransferTask(this, transferRequest);
            sandughTransferTask.execute();
        }
    }

    @Override
    public void onSandughTransferResult(ApiResponse receiptResponse) {
        DialogHelper.hideProgress(getActivity());
        ((DialogFragment) getParentFragment()).dismiss();

        if (receiptResponse.isSuccess()) {
            ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
            Bundle bundle = new Bundle();
            String dialogTitle = getString(R.string.transfer_receipt);
            bundle.putString("dialog_title", dialogTitle);
            bundle.putBoolean("success", true);
            bundle.putString("message_title", AppUtils.formatAmount(transferAmount, true));

            receiptFields = new ArrayList<>();
            // Rows are value then label. This receipt uses the owner's given name only, a fixed
            // text in the serial row and the response's document id.
            receiptFields.add(new ShareItem<>("", getString(R.string.sandugh_title)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDigits(sourceAccountNo), getString(R.string.reciept_from_account)));
            receiptFields.add(new ShareItem<>(AppSession.getUser().getFullName(), getString(R.string.account_owner_name)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDigits(destinationCardOrSheba), getString(R.string.destination_acc_no)));
            receiptFields.add(new ShareItem<>(destinationOwnerName, getString(R.string.to_name)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDate(new Date()), getString(R.string.date)));
            receiptFields.add(new ShareItem<>(AppUtils.formatTime(new Date(), true), getString(R.string.time)));
            receiptFields.add(new ShareItem<>("تراکنش داخلی", getString(R.string.serialNo)));
            receiptFields.add(new ShareItem<>(String.valueOf(receiptResponse.getDocumentId()), getString(R.string.sanadNo)));

            if (destinationComment != null && destinationComment.length() > 0)
                receiptFields.add(new ShareItem<>(destinationComment, getString(R.string.destination_comment)));

            bundle.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            resultDialogFragment.setArguments(bundle);

            resultDialogFragment.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            String errorMessage = receiptResponse.getMessage();
            // The message counts as missing when it is null, blank or the text null in any case.
            // The error description is then used unless it is null or the text null, which gives
            // the generic string. Example: a message of "NULL" with a description of "Insufficient
            // balance" shows the description.
            if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                if (receiptResponse.getErrorDescription() == null || receiptResponse.getErrorDescription().equalsIgnoreCase("null"))
                    errorMessage = getString(R.string.error_message);
                else
                    errorMessage = receiptResponse.getErrorDescription();
            }

            showErrorDialog("خطا در انجام تراکنش", errorMessage);
        }
    }

    @Override
    public void onTransferRequestStarted() {
        DialogHelper.showProgress(hostActivity, "در حال ثبت درخواست انتقال...", 0);
    }

    @Override
    public void onTransferRequestResult(final TransferResponse transferResponse) {
        // Unlike the other two result callbacks, this one leaves the parent dialog open and uses
        // the activity captured in readArguments.
        DialogHelper.hideProgress(hostActivity);
        if (transferResponse.isSuccess()) {
            ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
            Bundle bundle = new Bundle();
            String dialogTitle = "درخواست انتقال وجه";
            bundle.putString("dialog_title", dialogTitle);
            bundle.putBoolean("success", true);
            bundle.putString("message_title", AppUtils.formatAmount(transferAmount, true));

            // Only the receipt shows the formatted number; the stored field stays as sent.
            String destination = destinationCardOrSheba;
            if (transferType == 3) {
                destination = AppUtils.formatCardNo(destinationCardOrSheba);
            }

            receiptFields = new ArrayList<>();
            receiptFields.add(new ShareItem<>("", hostActivity.getString(R.string.sandugh_title)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDigits(sourceAccountNo), hostActivity.getString(R.string.reciept_from_account)));
            receiptFields.add(new ShareItem<>(AppSession.getUser().getFullName(), hostActivity.getString(R.string.account_owner_name)));
            // Type 2 is labelled as a sheba, type 3 as a card number and every other type as an account number.
            receiptFields.add(new ShareItem<>(destination, hostActivity.getString(transferType == 2 ? R.string.account_sheba_no : transferType == 3 ? R.string.account_card_no : R.string.destination_acc_no)));
            receiptFields.add(new ShareItem<>(destinationOwnerName + " " + destinationOwnerFamily, hostActivity.getString(R.string.to_name)));
            // Time comes before date here and in the online receipt, while the sandugh receipt
            // lists the date first.
            receiptFields.add(new ShareItem<>(AppUtils.formatTime(new Date(), true), hostActivity.getString(R.string.time)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDate(new Date()), hostActivity.getString(R.string.date)));
            receiptFields.add(new ShareItem<>(bankTitle, hostActivity.getString(R.string.at_bank)));
            if (destinationComment != null && destinationComment.length() > 0)
                receiptFields.add(new ShareItem<>(destinationComment, hostActivity.getString(R.string.destination_comment)));
            // The note row always comes last, after the optional comment row.
            receiptFields.add(new ShareItem<>("تراکنش پس از تایید صندوق انجام خواهد شد", "نکته"));

            bundle.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            resultDialogFragment.setArguments(bundle);

            resultDialogFragment.show(hostActivity.getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else {
            String errorMessage = transferResponse.getMessage();
            // Same fallback order as the sandugh result: message, then error description, then the
            // generic string.
            if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                if (transferResponse.getErrorDescription() == null || transferResponse.getErrorDescription().equalsIgnoreCase("null"))
                    errorMessage = hostActivity.getString(R.string.error_message);
                else
                    errorMessage = transferResponse.getErrorDescription();
            }

            showErrorDialog("خطا در انجام تراکنش", errorMessage);
        }
    }

    @Override
    public void onOnlineTransferStarted() {
        DialogHelper.showProgress(getActivity(), "در حال ارسال درخواست برای انجام تراکنش", 0);
    }

    @Override
    public void onOnlineTransferResult(final TransferResponse transferResponse) {
        // The parent dialog is dismissed before any branch, including -122, so the confirm dialog
        // in that branch opens after the summary has closed.
        DialogHelper.hideProgress(getActivity());

        ((DialogFragment) getParentFragment()).dismiss();

        if (transferResponse.isSuccess()) {
            ResultDialogFragment resultDialogFragment = new ResultDialogFragment();
            Bundle bundle = new Bundle();
            String dialogTitle = "رسید انتقال وجه آنلاین";
            bundle.putString("dialog_title", dialogTitle);
            bundle.putBoolean("success", true);
            bundle.putString("message_title", AppUtils.formatAmount(transferAmount, true));

            String destination = destinationCardOrSheba;
            if (transferType == 3) {
                destination = AppUtils.formatCardNo(destinationCardOrSheba);
            }

            receiptFields = new ArrayList<>();
            receiptFields.add(new ShareItem<>("", getString(R.string.sandugh_title)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDigits(sourceAccountNo), getString(R.string.reciept_from_account)));
            receiptFields.add(new ShareItem<>(AppSession.getUser().getFullName(), getString(R.string.account_owner_name)));
            receiptFields.add(new ShareItem<>(destination, getString(transferType == 2 ? R.string.account_sheba_no : transferType == 3 ? R.string.account_card_no : R.string.destination_acc_no)));
            receiptFields.add(new ShareItem<>(destinationOwnerName + " " + destinationOwnerFamily, getString(R.string.to_name)));
            receiptFields.add(new ShareItem<>(AppUtils.formatTime(new Date(), true), getString(R.string.time)));
            receiptFields.add(new ShareItem<>(AppUtils.formatDate(new Date()), getString(R.string.date)));
            // Serial and document numbers come from the response, unlike the sandugh receipt's
            // fixed serial text.
            receiptFields.add(new ShareItem<>(transferResponse.getSerialNo(), getString(R.string.serialNo)));
            receiptFields.add(new ShareItem<>(String.valueOf(transferResponse.getDocumentNo()), getString(R.string.sanadNo)));
            receiptFields.add(new ShareItem<>(bankTitle, getString(R.string.at_bank)));
            if (destinationComment != null && destinationComment.length() > 0)
                receiptFields.add(new ShareItem<>(destinationComment, getString(R.string.destination_comment)));

            bundle.putSerializable("extra_field_value_list", (Serializable) receiptFields);

            resultDialogFragment.setArguments(bundle);

            resultDialogFragment.show(getActivity().getSupportFragmentManager(), ResultDialogFragment.TAG);
        } else if (transferResponse.getCode() == -122) {
            // over the allowed limit: with config "1" offer a transfer request, otherwise report the failure
            ConfigValue configValue = ConfigStore.getConfig("ActiveOnlineTransferRequest");
            // A missing config or any value other than 1 falls to the fixed limit error. A value
            // of 2, under which this transfer was sent directly, lands here too.
            if (configValue != null && configValue.getValue().equals("1")) {
                showConfirmDialog();
            } else {
                String messageTitle = "انجام تراکنش با شکست مواجه شده است";
                String errorMessage = "مبلغ تراکنش بیش از سقف مجاز می باشد";
                showErrorDialog(messageTitle, errorMessage);
            }
        } else {
            String errorMessage = transferResponse.getMessage();
            if (errorMessage == null || errorMessage.trim().length() == 0 || errorMessage.equalsIgnoreCase("null")) {
                if (transferResponse.getErrorDescription() == null || transferResponse.getErrorDescription().equalsIgnoreCase("null"))
                    errorMessage = getString(R.string.error_message);
                else
                    errorMessage = transferResponse.getErrorDescription();
            }

            showErrorDialog("خطا در انجام تراکنش", errorMessage);
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null list leaves the contacts already in AppSession untouched; a non-null one replaces
        // them.
        if (contacts != null) {
            AppSession.contacts = contacts;
        }
    }

    @Override
    public void onSandughTransferStarted() {
        DialogHelper.showProgress(getActivity(), "در حال ارسال درخواست برای انجام تراکنش...", 0);
    }

    @Override
    public void onContactInserted(ApiResponse apiResponse) {
        // Only a successful insert starts LoadPermissionsTask for the current client id. A failed
        // insert is dropped without any message.
        if (apiResponse.isSuccess()) {
            ApiTasks.LoadPermissionsTask loadPermissionsTask = new ApiTasks.LoadPermissionsTask(this, AppSession.getClientId());
            loadPermissionsTask.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on the first onStart only: the flag is cleared once the contact is sent. The client
        // id is narrowed to int, and the contact stores the raw destination number. Own-account and
        // inter-branch numbers (types 0 and 1) are saved as account contacts.
        if (saveContact) {
            saveContact = false;
            ContactInsert contactInsert = new ContactInsert()
                    .setClientID((int) AppSession.getClientId())
                    .setName(destinationOwnerName)
                    .setLastName(destinationOwnerFamily)
                    .setType(transferType == 1 ? ContactInfo.ContactInfoType.Account.ordinal() : transferType)
                    .setValue(destinationAccountNo);

            // The insert runs as a task and reports to onContactInserted; the transfer flow does
            // not wait for it.
            ApiTasks.InsertContactTask insertContactTask = new ApiTasks.InsertContactTask(this, contactInsert);
            insertContactTask.execute();
        }
    }
}
