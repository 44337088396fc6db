/*
 * Lets the user filter a statement either by a from/to date range or by a last-N count, then
 * notifies the parent fragment. The radio group enables the date fields only in date mode. The
 * show button runs applyFilter, which validates the input, stores the result in fields and only
 * then calls the parent's Listener; the parent reads the result back with the getters.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import java.util.Date;
import java.util.Locale;

/**
 * Filter step of the statement dialog: a Jalali date range (yyyy/MM/dd) or the last 10, 20 or 50
 * transactions; the parent reads a valid choice back through the getters.
 */
public class AccountStatementFragment extends Fragment {

    public static final String TAG = AccountStatementFragment.class.getSimpleName();

    /**
     * Thirty days, 2,592,000,000 ms, used for the default start date.
     */
    private static final long MONTH_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private RadioGroup filterGroup;
    private EditText fromDateText, toDateText;

    /**
     * These are the defaults until the first successful apply: date mode and a count of 10.
     * applyFilter writes byDate and the dates before validating them, so a rejected attempt can
     * leave them changed even though the parent was not notified.
     */
    private boolean byDate = true;
    private String fromDate, toDate;
    private int transactionCount = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_statement, container, false);
        filterGroup = view.findViewById(R.id.rgFilter);
        fromDateText = view.findViewById(R.id.txtFromDate);
        toDateText = view.findViewById(R.id.txtToDate);

        // The last month, up to today, is offered first.
        Date now = new Date();
        fromDateText.setText(AppUtils.formatDate(new Date(now.getTime() - MONTH_MILLIS)));
        toDateText.setText(AppUtils.formatDate(now));
        filterGroup.setOnCheckedChangeListener((group, checkedId) -> updateDateFields(checkedId));
        // The change listener does not fire for the check already set in the layout, so the fields
        // are synced once by hand.
        updateDateFields(filterGroup.getCheckedRadioButtonId());
        view.findViewById(R.id.btnShowStatement).setOnClickListener(v -> applyFilter());
        return view;
    }

    private void updateDateFields(int checkedId) {
        fromDateText.setEnabled(checkedId == R.id.rbByDate);
        toDateText.setEnabled(checkedId == R.id.rbByDate);
    }

    private void applyFilter() {
        int checkedId = filterGroup.getCheckedRadioButtonId();
        byDate = checkedId == R.id.rbByDate;
        if (byDate) {
            fromDate = normalizeDate(fromDateText.getText().toString());
            toDate = normalizeDate(toDateText.getText().toString());
            if (fromDate == null || toDate == null) {
                showToast(R.string.fa_error_date_format);
                return;
            }
            // Zero-padded dates compare as text.
            if (fromDate.compareTo(toDate) > 0) {
                showToast(R.string.fa_error_date_order);
                return;
            }
        } else {
            // Any checked id other than the 50 or 20 buttons, including -1 for no check, gives 10.
            transactionCount = checkedId == R.id.rbLast50 ? 50 : checkedId == R.id.rbLast20 ? 20 : 10;
        }
        if (getParentFragment() instanceof Listener)
            ((Listener) getParentFragment()).onFilterApplied();
    }

    /** Checks a yyyy/M/d date and pads it to yyyy/MM/dd; null when it is not a date. */
    private static String normalizeDate(String text) {
        // Digits are converted to Latin first so locale digits parse. For example, "1402/1/5"
        // passes and becomes "1402/01/05", while "02/1/5" fails the four-digit year test.
        String[] parts = AppUtils.toLatinDigits(text).trim().split("/");
        if (parts.length != 3 || !parts[0].matches("\\d{4}") || !parts[1].matches("\\d{1,2}")
                || !parts[2].matches("\\d{1,2}"))
            return null;
        int month = Integer.parseInt(parts[1]), day = Integer.parseInt(parts[2]);
        // Day limits follow Jalali month lengths: months 1–6 allow 31 days and months 7–12 allow
        // 30. So 1402/07/31 is rejected, while 1402/12/30 passes in any year.
        if (month < 1 || month > 12 || day < 1 || day > (month <= 6 ? 31 : 30))
            return null;
        return String.format(Locale.US, "%s/%02d/%02d", parts[0], month, day);
    }

    private void showToast(int messageId) {
        Toast.makeText(getContext(), getString(messageId), Toast.LENGTH_SHORT).show();
    }

    public boolean isByDate() {
        return byDate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public int getTransactionCount() {
        return transactionCount;
    }

    public interface Listener {
        void onFilterApplied();
    }
}
