package app.loan.listeners;

/**
 * A screen that reloads its data when asked, e.g. after a service dialog changed it.
 */
public interface RefreshListener {
    /**
     * Called when the screen's data may have changed and must be loaded again.
     */
    void onRefresh();
}
