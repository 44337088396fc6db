package com.valdelix.models;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One deposit account of the client. Serializable, as it travels in intents and bundles.
 */
public class Account implements Serializable {
    private String accountNo;
    private String title;
    /** Current balance. */
    private long debit;
    /** Part of the balance that may be withdrawn or transferred. */
    private long amountForTake;
    private String paymentId;
    private String sheba;

    public static Account fromJson(JSONObject o) {
        Account a = new Account();
        // Missing text fields become "" and missing amounts become 0.
        a.accountNo = o.optString("accountNo", "");
        a.title = o.optString("title", "");
        a.debit = o.optLong("debit");
        a.amountForTake = o.optLong("amountForTake");
        a.paymentId = o.optString("paymentId", "");
        a.sheba = o.optString("sheba", "");
        return a;
    }

    /** Groups the digits in fours from the left: "1001234567" gives "1001-2345-67"; null gives "". */
    public static String formatAccountNo(String accountNo) {
        if (accountNo == null)
            return "";
        // Existing dashes and other non-digits are dropped first, so formatting an already
        // formatted number gives the same result.
        String digits = accountNo.replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dash goes before every fourth digit except the first, so "100123456789" gives
            // "1001-2345-6789" with no trailing dash.
            if (i > 0 && i % 4 == 0)
                sb.append('-');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getTitle() {
        return title;
    }

    public long getDebit() {
        return debit;
    }

    public long getAmountForTake() {
        return amountForTake;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getSheba() {
        return sheba;
    }
}
