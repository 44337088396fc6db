/*
 * Lays out a loan statement as a mix of date headers and transaction cards, taking each row's
 * layout from StatementEntry.getType. A transaction card is coloured by its delay days, starts
 * collapsed and expands on tap to show details and a share button. The share button builds a
 * receipt from the texts currently shown on the card plus the owner name and account number given
 * to the constructor. Entries must have type 0 or 1, since creation treats 0 as a header and
 * binding treats 1 as a transaction. The context must be an Activity, because sharing casts it to
 * one.
 */
package app.loan.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.StatementHeader;
import com.valdelix.models.StatementTransaction;
import com.valdelix.models.StatementEntry;
import com.valdelix.models.Transaction;
import com.valdelix.utilities.AppUtils;
import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import app.loan.core.AnimationFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StatementEntry> entries;
    private Context context;
    /**
     * One factory serves every card, and a fresh appear animation is requested from it on each
     * expand.
     */
    private AnimationFactory animations;
    private String accountNumber;
    private String ownerName;


    public StatementAdapter(List<StatementEntry> items, String accountNumber, String ownerName, Context context) {
        this.entries = items;
        this.context = context;
        animations = new AnimationFactory(context);
        this.accountNumber = accountNumber;
        this.ownerName = ownerName;
    }

    /**
     * Late entries, with delayDays above zero, get the lightRed background, while on-time and
     * early ones, zero or below, get lightGreen; tintCard, setIcon and setAmountColor share this
     * one threshold.
     */
    private void tintCard(CardView card, int delayDays) {
        card.setCardBackgroundColor(delayDays > 0 ? context.getResources().getColor(R.color.lightRed) : context.getResources().getColor(R.color.lightGreen));
    }

    /**
     * The icon goes in the right-hand compound drawable slot and replaces any icon a recycled card
     * had there.
     */
    private void setIcon(TextView lbl, int delayDays) {
        lbl.setCompoundDrawablesWithIntrinsicBounds(null, null,
                delayDays > 0 ? context.getResources().getDrawable(R.drawable.ic_take) : context.getResources().getDrawable(R.drawable.ic_settle), null);
    }

    private void setAmountColor(TextView lbl, int delayDays) {
        lbl.setTextColor(context.getResources().getColor(delayDays > 0 ? R.color.peach : R.color.turquoise));
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        StatementEntry item = entries.get(position);
        // The type decides both the layout chosen in onCreateViewHolder and the holder cast made
        // in onBindViewHolder.
        return item.getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final StatementEntry entry = entries.get(position);
        if (entry.getType() == 1) {//Transaction Item
            final Transaction transaction = ((StatementTransaction) entry).getTransaction();
            final StatementViewHolder b = (StatementViewHolder) holder;
            // Collapsing on every bind stops a recycled card from opening already expanded for a
            // different transaction.
            b.expandableLayout.collapse();
            tintCard(b.card, transaction.getDelayDays());
            // The shown amount is the sum of debit and credit; with debit 0 and credit 2500000 it
            // is 2500000, then formatted by AppUtils.
            long amount = transaction.getDebit() + transaction.getCredit();
            b.amountText.setText(AppUtils.formatAmount(amount, true));
            setAmountColor(b.amountText, transaction.getDelayDays());
            b.transactionTitle.setText(transaction.getTitle());
            setIcon(b.transactionTitle, transaction.getDelayDays());
            b.dateText.setText(AppUtils.formatDate(transaction.getDate()));
            b.timeText.setText(AppUtils.formatTime(transaction.getDate(), true));
            b.time2Text.setText(AppUtils.formatTime(transaction.getDate(), true));
            b.transactionTypeText.setText(transaction.getTransactionType());
            String toRial = context.getResources().getString(R.string.rial);
            // The remaining balance is written with the R.string.rial text appended directly, with
            // no space between them.
            b.remainText.setText(String.format("%s%s", AppUtils.formatAmount(transaction.getRemain(), false), toRial));
            String delayDays;
            // A positive delay shows the day count, so 4 shows "4"; zero shows loan_on_time and a
            // negative value shows loan_early_pay.
            if (transaction.getDelayDays() > 0)
                delayDays = String.valueOf(transaction.getDelayDays());
            else if (transaction.getDelayDays() == 0)
                delayDays = context.getString(R.string.loan_on_time);
            else
                delayDays = context.getString(R.string.loan_early_pay);
            b.delayDaysText.setText(delayDays);
            b.sanadNoText.setText(String.valueOf(transaction.getSanadNo()));
            // replace removes every occurrence of the four letters "null", wherever they appear in
            // the comment.
            b.commentText.setText(transaction.getComment().replace("null", ""));
            b.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing also stops any running animation on the share button and hides
                    // it; expanding only starts the appear animation on it.
                    if (b.expandableLayout.isExpanded()) {
                        b.expandableLayout.collapse();
                        b.shareButton.clearAnimation();
                        b.shareButton.setVisibility(View.INVISIBLE);
                    } else {
                        b.expandableLayout.expand();
                        b.shareButton.startAnimation(animations.createAppearAnimation());
                    }
                }
            });

            b.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header pairs the amount text exactly as displayed on the card with the
                    // transaction title.
                    ShareItem<String, String> header = new ShareItem<String, String>(b.amountText.getText().toString(),
                            transaction.getTitle());

                    // Seven fields in a fixed order: the first two take literal titles and the
                    // rest take string resources, and the values are read back from the bound
                    // labels so the receipt matches what the card shows.
                    List<ShareItem<String, String>> fields = new ArrayList<>(7);

                    fields.add(new ShareItem<String, String>(ownerName, "نام صاحب وام"));
                    fields.add(new ShareItem<String, String>(accountNumber, "شماره وام"));
                    fields.add(new ShareItem<String, String>(b.dateText.getText().toString(), context.getString(R.string.date)));
                    fields.add(new ShareItem<String, String>(b.sanadNoText.getText().toString(), context.getString(R.string.sanadNo)));
                    fields.add(new ShareItem<String, String>(b.delayDaysText.getText().toString(), context.getString(R.string.loan_delay_days)));
                    fields.add(new ShareItem<String, String>(b.transactionTypeText.getText().toString(), context.getString(R.string.transaction_type)));
                    fields.add(new ShareItem<String, String>(b.commentText.getText().toString(), context.getString(R.string.comment)));
                    // Both calls cast the context to Activity; the view built by createReceiptView
                    // is passed with the same header and fields to shareReceipt.
                    View view = AppUtils.createReceiptView((Activity) context, header, fields);
                    AppUtils.shareReceipt((Activity) context, view, header, fields, "loan_reciept");
                }
            });
        } else {//Header
            // Header rows show the day name and the formatted date, joined by a space.
            Date date = ((StatementHeader) entry).getDate();
            ((HeaderViewHolder) holder).dateText.setText(String.format("%s %s",
                    AppUtils.getDayName(date), AppUtils.formatDate(date)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a date group header, every other type is a transaction card
        if (viewType == 0) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_statement_group_header_layout, parent, false);
            return new HeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_statement_loan_layout, parent, false);
            return new StatementViewHolder(itemView);
        }
    }

    public class StatementViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView dateText;
        public TextView timeText;
        public TextView time2Text;
        public TextView amountText;
        public TextView remainText;
        public TextView transactionTitle;
        public TextView sanadNoText;
        public TextView delayDaysText;
        public TextView transactionTypeText;
        public TextView commentText;
        /**
         * Collapsed on each bind and toggled by taps on the card.
         */
        public ExpandableRelativeLayout expandableLayout;
        public ImageButton shareButton;

        public StatementViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.card_view);
            expandableLayout = view.findViewById(R.id.expandableLayout);
            amountText = view.findViewById(R.id.lblAmount);
            transactionTitle = view.findViewById(R.id.lblTransactionTitle);
            timeText = view.findViewById(R.id.lblTime);
            dateText = view.findViewById(R.id.lblDate);
            time2Text = view.findViewById(R.id.lblTime2);
            remainText = view.findViewById(R.id.lblRemain);
            delayDaysText = view.findViewById(R.id.lblDelayDays);
            sanadNoText = view.findViewById(R.id.lblSanadNo);
            transactionTypeText = view.findViewById(R.id.lblTransactionType);
            commentText = view.findViewById(R.id.lblComment);
            shareButton = view.findViewById(R.id.btnShare);
            // The share button starts hidden for each new holder and is hidden again whenever its
            // card collapses.
            shareButton.setVisibility(View.INVISIBLE);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;


        public HeaderViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.lblDate);
        }
    }
}
