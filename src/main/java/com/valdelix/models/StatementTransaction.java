/*
 * Wraps one Transaction as a row of a statement list.
 */
package com.valdelix.models;

/**
 * Statement row holding one transaction.
 */
public class StatementTransaction extends StatementEntry {
    private final Transaction transaction;

    public StatementTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    /**
     * Returns 1 to mark a transaction row, against 0 for a StatementHeader.
     */
    @Override
    public int getType() {
        return 1;
    }

    public Transaction getTransaction() {
        return transaction;
    }
}
