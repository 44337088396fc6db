package app.loan.core;

/**
 * Holds the session's expired flag, shared by every screen.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();
    /**
     * Starts false. There is one instance for the whole process, made when the class loads.
     */
    private boolean expired;

    public static SessionManager getInstance() {
        return instance;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
