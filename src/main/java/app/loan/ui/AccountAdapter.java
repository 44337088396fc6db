/*
 * Supplies a list of LoanDetails to a Spinner-style widget: getView draws the closed state as just
 * the loan number, while getDropDownView draws each open-list row with the number, the formatted
 * amount, a selection indicator and a divider. Both methods inflate a row only when no recycled
 * view is given, then look up and refill its child views on every call, so all row content comes
 * from the LoanDetails at that position.
 */
package app.loan.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppUtils;
import com.valdelix.views.AccStatusIndicator;
import com.fahalang.mobilebank.R;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<LoanDetails> {
    Context context;
    private List<LoanDetails> loans;

    public AccountAdapter(Context context, List<LoanDetails> loans) {
        // The same list is handed to ArrayAdapter, so its getItem and the getCount here index the
        // same entries.
        super(context, 0, loans);
        this.context = context;
        this.loans = loans;
    }

    @Override
    public int getCount() {
        return loans.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_account, parent, false);
        }
        LoanDetails loan = loans.get(position);

        final TextView lblLoanNo = view.findViewById(R.id.lbl_account_no);
        final TextView lblDebit = view.findViewById(R.id.lbl_account_debit);
        final AccStatusIndicator accStatusIndicator = view.findViewById(R.id.acc_status_indicator);
        final View divider = view.findViewById(R.id.divider);
        lblLoanNo.setText(loan.getLoanNo());

        lblDebit.setText(AppUtils.formatAmount(loan.getAmount(), true));

        // The indicator marks the currently selected entry
        if (loan.getStatus() != null && loan.getStatus().equals("selected"))
            accStatusIndicator.setVisibility(View.VISIBLE);
        else
            accStatusIndicator.setVisibility(View.INVISIBLE);
        // The divider is hidden only on API 19 and below, and nothing here sets it back to
        // visible; this holds because the SDK level is the same for every row.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            divider.setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_item_simple, parent, false);
        }
        LoanDetails loan = loans.get(position);

        final TextView text1 = view.findViewById(R.id.text1);
        // The closed view shows only the loan number; the amount and the indicator appear in the
        // drop-down rows alone.
        text1.setText(loan.getLoanNo());

        return view;
    }

}
