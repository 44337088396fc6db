package app.loan.listeners;

/**
 * Told by a running request that it is loading, or that it failed and may be retried.
 */
public interface OnActionListener {
    /**
     * onLoading marks the start of a request; onRetry marks its failure, with a chance to try
     * again.
     */
    void onLoading();

    void onRetry();
}
