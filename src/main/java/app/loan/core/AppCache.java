package app.loan.core;

import com.valdelix.models.Account;
import com.valdelix.models.LoanDetails;

import java.util.List;

/**
 * Accounts and loans loaded in this session, kept so the lists need not be fetched again.
 */
public class AppCache {

    /**
     * Null until set, and again after reset; a caller treats null as not loaded yet. Lists are
     * kept as given, not copied.
     */
    private static List<Account> accounts;
    private static List<LoanDetails> loans;

    public static List<Account> getAccounts() {
        return accounts;
    }

    public static void setAccounts(List<Account> accounts) {
        AppCache.accounts = accounts;
    }

    public static List<LoanDetails> getLoans() {
        return loans;
    }

    public static void setLoans(List<LoanDetails> loans) {
        AppCache.loans = loans;
    }

    /** Forgets everything loaded, so the lists are fetched again. */
    public static void reset() {
        accounts = null;
        loans = null;
    }
}
