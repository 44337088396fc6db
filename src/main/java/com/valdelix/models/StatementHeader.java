package com.valdelix.models;

import java.util.Date;

/**
 * Date header above the transactions of one day.
 */
public class StatementHeader extends StatementEntry {
    private final Date date;

    public StatementHeader(Date date) {
        this.date = date;
    }

    @Override
    public int getType() {
        // Must differ from the 1 of StatementTransaction.
        return 0;
    }

    public Date getDate() {
        return date;
    }
}
