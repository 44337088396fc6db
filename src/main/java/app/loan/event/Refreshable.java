package app.loan.event;

/**
 * A page that reacts to a toolbar action, e.g. "action_refresh".
 */
public interface Refreshable {
    /**
     * Called with the name of the chosen toolbar action.
     */
    void onAction(String action);
}
