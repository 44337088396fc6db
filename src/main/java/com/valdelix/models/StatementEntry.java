package com.valdelix.models;

/**
 * A row of a grouped statement list: a date header (type 0) or a transaction (type 1).
 */
public abstract class StatementEntry {
    /**
     * 0 for StatementHeader and 1 for StatementTransaction; a list adapter can use it as its view
     * type.
     */
    public abstract int getType();
}
