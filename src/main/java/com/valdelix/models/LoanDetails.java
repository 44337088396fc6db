/*
 * Holds one loan as parsed by fromJson: its number, type, amounts, installment counts, start date,
 * closed flag and overdue debt. It also holds a status string that the client sets. Every field
 * except status comes from the server, and a new object's status stays null until setStatus is
 * called.
 */
package com.valdelix.models;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

/**
 * One loan of the client. Serializable, as it travels in bundles (LoanPagerAdapter).
 */
public class LoanDetails implements Serializable {
    private String loanNo;
    private String loanType;
    private long amount;
    private long remain;
    private long installmentAmount;
    private int installmentCount;
    private int paidCount;
    private Date startDate;
    private boolean closed;
    /** Overdue debt (installments past due and their penalty); 0 when none. */
    private long subLevel;
    /** Set on the client only: "selected" marks the loan picked in a spinner. */
    private String status;

    /**
     * Missing numbers read as 0 and missing strings as empty. A missing startDate reads as 0
     * milliseconds, which is 1 January 1970 UTC, not null.
     */
    public static LoanDetails fromJson(JSONObject o) {
        LoanDetails l = new LoanDetails();
        l.loanNo = o.optString("loanNo", "");
        l.loanType = o.optString("loanType", "");
        l.amount = o.optLong("amount");
        l.remain = o.optLong("remain");
        l.installmentAmount = o.optLong("installmentAmount");
        l.installmentCount = o.optInt("installmentCount");
        l.paidCount = o.optInt("paidCount");
        l.startDate = new Date(o.optLong("startDate"));
        l.closed = o.optBoolean("closed");
        l.subLevel = o.optLong("subLevel");
        return l;
    }

    public String getLoanNo() {
        return loanNo;
    }

    public String getLoanType() {
        return loanType;
    }

    public long getAmount() {
        return amount;
    }

    public long getRemain() {
        return remain;
    }

    public long getInstallmentAmount() {
        return installmentAmount;
    }

    public int getInstallmentCount() {
        return installmentCount;
    }

    public int getPaidCount() {
        return paidCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * True only for a positive amount: 0 gives false, and so would a negative value.
     */
    public boolean hasSubLevel() {
        return subLevel > 0;
    }

    public long getSubLevel() {
        return subLevel;
    }

    public String getStatus() {
        return status;
    }

    /**
     * fromJson never sets this, so parsing a loan again gives a fresh object with status null.
     */
    public void setStatus(String status) {
        this.status = status;
    }
}
