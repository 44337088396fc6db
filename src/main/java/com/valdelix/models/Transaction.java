package com.valdelix.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * One line of an account or loan statement. Only one of debit (taken) and credit (paid in) is
 * non-zero; for loan installments delayDays tells how late (positive) or early (negative) it was paid.
 */
public class Transaction implements Serializable {
    /**
     * Fields must stay Serializable for the object to pass in bundles.
     */
    private String title;
    private Date date;
    private long debit;
    private long credit;
    private long remain;
    private String transactionType;
    private int delayDays;
    private long sanadNo;
    private String comment;

    public static Transaction fromJson(JSONObject o) {
        Transaction t = new Transaction();
        t.title = o.optString("title", "");
        // Epoch milliseconds; a missing value gives a Date at 0 ms, never null.
        t.date = new Date(o.optLong("date"));
        // A missing debit or credit reads as 0, which fits only one side being non-zero.
        t.debit = o.optLong("debit");
        t.credit = o.optLong("credit");
        t.remain = o.optLong("remain");
        t.transactionType = o.optString("transactionType", "");
        // 0 for non-installment lines or a missing value, the same as paid on time.
        t.delayDays = o.optInt("delayDays");
        t.sanadNo = o.optLong("sanadNo");
        t.comment = o.optString("comment", "");
        return t;
    }

    public String getTitle() {
        return title;
    }

    public Date getDate() {
        return date;
    }

    public long getDebit() {
        return debit;
    }

    public long getCredit() {
        return credit;
    }

    public long getRemain() {
        return remain;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public int getDelayDays() {
        return delayDays;
    }

    public long getSanadNo() {
        return sanadNo;
    }

    /** Never null; a JSON null reads as the text "null", which the statement list strips. */
    public String getComment() {
        return comment;
    }
}
