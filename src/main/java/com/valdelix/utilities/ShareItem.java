package com.valdelix.utilities;

import java.io.Serializable;

/**
 * A value with its title, e.g. a receipt row. Note the order: value first, title second.
 */
public class ShareItem<V, T> implements Serializable {
    private final V value;
    private final T title;

    /**
     * Value comes first and title second; swapping them still compiles when V and T match.
     */
    public ShareItem(V value, T title) {
        this.value = value;
        this.title = title;
    }

    public V getValue() {
        return value;
    }

    public T getTitle() {
        return title;
    }
}
