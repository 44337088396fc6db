/*
 * Binds LoanDetails into cards showing the number, amount, remaining balance, installment, type, a
 * status colour and an optional sub-level amount. Each bind attaches a click listener that reports
 * the account number set through setAccountNo and the row position to the OnLoanClickListener. It
 * also attaches a touch listener that flattens the card while it is pressed. The pre-press
 * elevation is kept in one static field shared by every card and every instance, so the value
 * saved on the most recent ACTION_DOWN of any card is the one restored.
 */
package app.loan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.LoanDetails;
import com.valdelix.utilities.AppUtils;
import com.valdelix.views.AccStatusIndicator;
import com.fahalang.mobilebank.R;

import java.util.List;

public class LoanAdapter extends RecyclerView.Adapter<LoanAdapter.LoanViewHolder> {
    /**
     * Static, so it is shared by all cards of all adapters; each ACTION_DOWN overwrites it with
     * the pressed card's elevation.
     */
    private static float savedElevation;
    OnLoanClickListener listener;
    /**
     * Passed unchanged to every click; it stays null until setAccountNo is called.
     */
    private String accountNo;
    private List<LoanDetails> loans;

    public LoanAdapter(List<LoanDetails> items, Context context) {
        this.loans = items;
    }

    @Override
    public LoanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_loan_layout, parent, false);
        return new LoanViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LoanViewHolder holder, int position) {
        LoanDetails item = this.loans.get(position);
        // A fully repaid loan is shown flat; other loans get the card's default elevation back, so a
        // recycled holder does not stay flat.
        if (item.getRemain() == 0)
            holder.cardView.setCardElevation(0);
        else
            holder.cardView.setCardElevation(holder.cardView.getResources().getDimension(R.dimen.cardview_default_elevation));
        holder.loanNo.setText(item.getLoanNo());
        holder.loanAmount.setText(AppUtils.formatAmount(item.getAmount(), false));
        holder.loanRemain.setText(AppUtils.formatAmount(item.getRemain(), false));
        holder.insAmount.setText(AppUtils.formatAmount(item.getInstallmentAmount(), false));
        holder.loanType.setText(item.getLoanType());
        // setColor receives a colour resource id: gray for a closed loan, turquoise otherwise.
        holder.statusIndicator.setColor(item.isClosed() ? R.color.gray : R.color.turquoise);
        if (item.hasSubLevel()) {
            holder.subLevelLayout.setVisibility(View.VISIBLE);
            holder.subLevelText.setText(AppUtils.formatAmount(item.getSubLevel(), false));
        } else {
            // INVISIBLE rather than GONE keeps the sub-level row's space, and the zero text
            // overwrites any amount left from a recycled holder.
            holder.subLevelLayout.setVisibility(View.INVISIBLE);
            holder.subLevelText.setText(AppUtils.formatAmount(0L, false));
        }
        // The listener reports the bound position and the adapter's account number rather than the
        // LoanDetails object.
        holder.cardView.setOnClickListener(v -> dispatchClick(position, v));
        // Flattens the card while it is pressed and restores its elevation afterwards
        holder.cardView.setOnTouchListener((v, event) -> {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A card that is already flat because its remaining amount is 0 saves 0 here,
                    // so it is restored to 0 afterwards.
                    savedElevation = holder.cardView.getCardElevation();
                    holder.cardView.setCardElevation(0);
                    break;
                case MotionEvent.ACTION_UP:
                    holder.cardView.setCardElevation(savedElevation);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    holder.cardView.setCardElevation(savedElevation);
                    break;
                // Moves after a press keep the card flat; any other action leaves the elevation as
                // it is.
                case MotionEvent.ACTION_MOVE:
                    holder.cardView.setCardElevation(0);
                    break;
            }
            // Forwarding the event to the card's own onTouchEvent keeps its press state and click
            // handling, so the click listener above still fires on ACTION_UP; returning true marks
            // every event as consumed.
            holder.cardView.onTouchEvent(event);
            return true;
        });
    }

    private void dispatchClick(int index, View view) {
        if (listener != null) {
            listener.onLoanClick(accountNo, index);
        }
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public LoanAdapter setListener(OnLoanClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public interface OnLoanClickListener {
        void onLoanClick(String accountNo, int index);
    }


    public class LoanViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView loanNo;
        public TextView loanAmount;
        public TextView loanType;
        public TextView loanRemain;
        public TextView subLevelText;
        public LinearLayout subLevelLayout;
        public TextView insAmount;
        public AccStatusIndicator statusIndicator;

        public LoanViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            loanNo = view.findViewById(R.id.lblLoanNo);
            loanAmount = view.findViewById(R.id.lblLoanAmount);
            loanRemain = view.findViewById(R.id.lblLoanRemain);
            loanType = view.findViewById(R.id.lblLoanType);
            insAmount = view.findViewById(R.id.lbl_loan_ins_amount);
            statusIndicator = view.findViewById(R.id.acc_status_indicator);
            subLevelText = view.findViewById(R.id.lblLoanSubLevel);
            subLevelLayout = view.findViewById(R.id.layoutLoanSubLevel);
        }
    }
}
