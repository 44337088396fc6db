package app.loan.core;

/**
 * Holds the session's expired flag, shared by every screen.
 */
public class SessionManager {

    private static SessionManager instance;
    private boolean expired;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
