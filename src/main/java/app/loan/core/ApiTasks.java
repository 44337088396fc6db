/*
 * Wraps each server endpoint in an AsyncTask subclass that POSTs a JSON body and hands the result
 * to a listener interface. ApiTask holds the shared path: onPreExecute runs the start callback on
 * the main thread, doInBackground builds the Body and calls post, and onPostExecute turns the
 * reply into an ApiResponse before the subclass's done picks out its data with data, list, model
 * or transfer. post reads AppSession.token for the header and sets AppSession.loginRequired on
 * errorCode -401. The login tasks share AppSession.waiting, and the credential tasks write
 * AppSession.userName and password only after a successful reply.
 */
package app.loan.core;

import android.os.AsyncTask;

import com.valdelix.models.Account;
import com.valdelix.models.AccountLimits;
import com.valdelix.models.ApiResponse;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.ClientInfo;
import com.valdelix.models.ConfigValue;
import com.valdelix.models.Contact;
import com.valdelix.models.ContactInsert;
import com.valdelix.models.InsuranceInfo;
import com.valdelix.models.LoanDetails;
import com.valdelix.models.OtpInfo;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ResetPasswordDTO;
import com.valdelix.models.StartPayment;
import com.valdelix.models.Transaction;
import com.valdelix.models.TransferRequest;
import com.valdelix.models.TransferResponse;
import com.valdelix.models.TransferTotals;
import com.valdelix.models.UpdateContact;
import com.valdelix.models.User;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import core.shared.util.ApiConfig;

/**
 * The app's calls to the bank server. Each call is a task that POSTs a JSON body to
 * {@code ApiConfig.getBaseUrl() + name} with the session token in the Authorization header and
 * hands the reply {"success","message","errorCode","data"} to its listener on the main thread.
 */
public class ApiTasks {
    /**
     * Log tag for AppLogger; each logged line is prefixed with the endpoint name as well.
     */
    private static final String TAG = ApiTasks.class.getSimpleName();
    /**
     * Message of the failure response built when post returns null, paired with code -1 in both
     * ApiResponse and TransferResponse.
     */
    private static final String NETWORK_ERROR = "خطا در برقراری ارتباط با سرور. لطفا اتصال اینترنت را بررسی کنید.";

    /**
     * Null-safe. cancel(true) may interrupt the worker thread. After cancellation AsyncTask calls
     * onCancelled instead of onPostExecute, so done and the listener's result method are not
     * reached; only ResetPasswordTask reports the cancel.
     */
    public static void cancelTask(AsyncTask task) {
        if (task != null)
            task.cancel(true);
    }

    /** POSTs body to the named endpoint; null when the server could not be reached or answered no JSON. */
    public static JSONObject post(String name, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            // The endpoint name is appended as is to the base URL, e.g. the base plus "login",
            // with no separator added here.
            conn = (HttpURLConnection) new URL(ApiConfig.getBaseUrl() + name).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // 15 s to connect and 30 s between reads; an expired timeout throws, which the catch
            // below turns into null and so into the network error message.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Without a token the request goes out with no Authorization header at all.
            if (AppSession.token != null)
                conn.setRequestProperty("Authorization", AppSession.token);
            // try-with-resources closes the output stream, finishing the request body, before
            // getResponseCode is asked for.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Codes of 400 and above read the error stream, so a 404 or 500 whose body is JSON
            // still reaches the listener as a parsed reply instead of a network failure.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            // in is checked first because getErrorStream can return null when there is no error
            // body; the loop then ends at once.
            for (int n; in != null && (n = in.read(chunk)) != -1; )
                buffer.write(chunk, 0, n);
            // A body that is not a JSON object makes the constructor throw JSONException, which
            // the catch turns into null.
            JSONObject reply = new JSONObject(buffer.toString("UTF-8"));
            // optInt gives 0 when errorCode is missing, so only an explicit -401 flags the
            // session; the reply is still returned so the listener sees the failure too.
            if (reply.optInt("errorCode") == -401)
                AppSession.loginRequired = true;
            return reply;
        } catch (Exception e) {
            AppLogger.error(TAG, name + ": " + e.getMessage());
            return null;
        } finally {
            // Runs on both the return and the exception path.
            if (conn != null)
                conn.disconnect();
        }
    }

    /** A request body, built on the worker thread when the call runs. */
    interface Body {
        /**
         * Declared to throw because org.json's put does; doInBackground catches it.
         */
        JSONObject build() throws JSONException;
    }

    /** One call: the body built on the worker thread, the reply handed to done() on the main thread. */
    abstract static class ApiTask extends AsyncTask<Void, Void, JSONObject> {
        /**
         * Endpoint name appended to the base URL in post.
         */
        private final String name;
        /**
         * Runs on the main thread in onPreExecute; a no-op for tasks that pass none.
         */
        private final Runnable started;
        /**
         * Kept unbuilt until doInBackground, so model toJson calls and lambda bodies run on the
         * worker thread.
         */
        private final Body body;

        /** Without a body the call sends an empty object. */
        ApiTask(String name) {
            // Chains with a no-op start callback and JSONObject::new, so the body sent is {}.
            this(name, () -> { });
        }

        ApiTask(String name, Runnable started) {
            // JSONObject::new fits Body because build takes no arguments and returns a JSONObject.
            this(name, started, JSONObject::new);
        }

        ApiTask(String name, Body body) {
            this(name, () -> { }, body);
        }

        /** @param started run on the main thread before the request, e.g. to show progress */
        ApiTask(String name, Runnable started, Body body) {
            this.name = name;
            this.started = started;
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            // Subclasses that override onPreExecute, as LoginTask does, skip this call and so
            // never run started.
            started.run();
        }

        /**
         * Called on the main thread; reply is null after a network or body failure, while response
         * is never null.
         */
        abstract void done(JSONObject reply, ApiResponse response);

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                // The body is built here, off the main thread, so hashing and toJson in task
                // constructors' lambdas never block the UI.
                return post(name, body.build());
            } catch (JSONException e) {
                // A body that fails to build is sent nowhere and reported the same way as a
                // network failure.
                AppLogger.error(TAG, name + ": " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject reply) {
            // For a null reply a failure response with NETWORK_ERROR and -1 is made, so done
            // always receives an ApiResponse to pass on.
            done(reply, reply != null ? ApiResponse.fromJson(reply) : new ApiResponse(false, NETWORK_ERROR, -1));
        }

        /** The reply's data object when the call succeeded, else null. */
        static JSONObject data(JSONObject reply, ApiResponse response) {
            // The success check comes first, so reply is read only for a successful response; a
            // success whose data is missing or not an object also gives null.
            return response.isSuccess() ? reply.optJSONObject("data") : null;
        }

        /** The reply's data array as models when the call succeeded, else null. */
        static <T> List<T> list(JSONObject reply, ApiResponse response, Function<JSONObject, T> parser) {
            // A success whose data is missing or not an array gives null like a failure, while an
            // empty array gives an empty list, so callers can tell no items from a failed call.
            JSONArray array = response.isSuccess() ? reply.optJSONArray("data") : null;
            if (array == null)
                return null;
            List<T> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                items.add(parser.apply(array.optJSONObject(i)));
            return items;
        }

        static <T> T model(JSONObject reply, ApiResponse response, Function<JSONObject, T> parser) {
            // Same null rules as data; the parser only runs on a present data object.
            JSONObject data = data(reply, response);
            return data != null ? parser.apply(data) : null;
        }

        /** A transfer reply; an I/O failure reads as an unsuccessful one with code -1. */
        static TransferResponse transfer(JSONObject reply) {
            // A non-null reply is parsed even when it reports failure, so the server's message and
            // error code, such as -122 for an online transfer over the limit, reach the listener.
            return reply != null ? TransferResponse.fromJson(reply) : new TransferResponse(false, NETWORK_ERROR, -1);
        }
    }

    /** The password hash the server keeps, as the login's. */
    private static String hash(String userName, String password) {
        // The user name takes part in the hash, so the same password under a different user name
        // gives a different value; ChangeUserNameTask relies on this and sends both.
        return AppUtils.encryptPassword(AppUtils.encode(userName), AppUtils.encode(password));
    }

    // =========================================================================================
    // Login
    // =========================================================================================

    public interface BranchInfoListener {
        void onBranchInfoLoaded(ApiResponse response, BranchInfo info);
    }

    public interface ReleaseNotesListener {
        /** @param notes null on failure */
        void onReleaseNotesLoaded(List<ReleaseNote> notes);
    }

    public interface LoginListener {
        void onRequestStarted();

        /** LoginTask's result: the user (plain user name, token, ids; password = the hash sent). */
        void onUserInfoLoaded(ApiResponse response, User user);

        /** LoadUserInfoTask's result, successful or not. */
        void onUserInfoError(ApiResponse response);
    }

    public interface ClientInfoListener {
        void onLoadingStarted();

        void onLoginResult(ApiResponse response, ClientInfo clientInfo);
    }

    public interface PermissionsListener {
        /** @param contacts the client's contacts, null on failure */
        void onContactsLoaded(List<Contact> contacts);
    }

    /**
     * Sends an empty body with no start callback; the listener gets null info on failure together
     * with the failure response.
     */
    public static class FetchBranchInfoTask extends ApiTask {
        private final BranchInfoListener listener;

        public FetchBranchInfoTask(BranchInfoListener listener) {
            super("branchInfo");
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onBranchInfoLoaded(response, model(reply, response, BranchInfo::fromJson));
        }
    }

    /**
     * Sends an empty body; the listener is told nothing but the list, so a failure and an
     * unreachable server look the same.
     */
    public static class FetchReleaseNotesTask extends ApiTask {
        private final ReleaseNotesListener listener;

        public FetchReleaseNotesTask(ReleaseNotesListener listener) {
            super("releaseNotes");
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onReleaseNotesLoaded(list(reply, response, ReleaseNote::fromJson));
        }
    }

    /** AppSession.waiting stays true from here until the login's last request ends or one fails. */
    public static class LoginTask extends ApiTask {
        private final LoginListener listener;
        private final User user;

        public LoginTask(LoginListener listener, User user) {
            // The body is the user's own toJson, built on the worker thread.
            super("login", user::toJson);
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // Replaces the base onPreExecute, so waiting is raised before the listener hears the
            // request started.
            AppSession.waiting = true;
            listener.onRequestStarted();
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // Non-null only for a successful reply with a data object.
            User loggedIn = model(reply, response, User::fromJson);
            // The user parsed from the reply gets the password of the user that was sent.
            if (loggedIn != null)
                loggedIn.setPassword(user.getPassword());
            else
                AppSession.waiting = false;
            // Falls back to the user that was sent, so the listener never receives a null user
            // even when the login failed.
            listener.onUserInfoLoaded(response, loggedIn != null ? loggedIn : user);
        }
    }

    /** Checks the session of a user already verified on this device. */
    public static class LoadUserInfoTask extends ApiTask {
        private final LoginListener listener;

        public LoadUserInfoTask(LoginListener listener, User user) {
            // The start callback is the listener's onRequestStarted; the body is {}, so only the
            // token header identifies the session.
            super("userInfo", listener::onRequestStarted);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // Only a failure ends the waiting state here; on success the login sequence is still
            // running.
            if (!response.isSuccess())
                AppSession.waiting = false;
            // Called for success and failure alike; the listener must check response.isSuccess
            // itself.
            listener.onUserInfoError(response);
        }
    }

    /** Loads the user's client and keeps the server settings that come with it in ConfigStore. */
    public static class LoadClientInfoTask extends ApiTask {
        private final ClientInfoListener listener;

        public LoadClientInfoTask(ClientInfoListener listener, long userId) {
            // The body carries only the userId, for example {"userId":42}.
            super("clientInfo", listener::onLoadingStarted, () -> new JSONObject().put("userId", userId));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            JSONObject data = data(reply, response);
            if (data != null) {
                List<ConfigValue> configs = new ArrayList<>();
                JSONArray array = data.optJSONArray("configs");
                // A missing configs array still yields an empty list, which ConfigStore then
                // receives.
                for (int i = 0; array != null && i < array.length(); i++)
                    configs.add(ConfigValue.fromJson(array.optJSONObject(i)));
                // The settings are stored before the listener runs, so its handler can already
                // read them from ConfigStore.
                ConfigStore.setConfigs(configs);
            } else {
                // A failure here ends the waiting state that LoginTask began.
                AppSession.waiting = false;
            }
            // ClientInfo is parsed from the same data object that held the configs.
            listener.onLoginResult(response, data != null ? ClientInfo.fromJson(data) : null);
        }
    }

    /** Reloads the session client's contacts (the server knows the client by the token). */
    public static class LoadPermissionsTask extends ApiTask {
        private final PermissionsListener listener;

        public LoadPermissionsTask(PermissionsListener listener, long ref) {
            // The body is {"ref": ref}; no start callback is passed.
            super("contacts", () -> new JSONObject().put("ref", ref));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // Cleared whatever the outcome, unlike the earlier login tasks, which clear it only on
            // failure.
            AppSession.waiting = false;
            listener.onContactsLoaded(list(reply, response, Contact::fromJson));
        }
    }

    // =========================================================================================
    // Password recovery and credentials
    // =========================================================================================

    public interface OtpRequestListener {
        /**
         * Default no-ops let a listener implement only the result method.
         */
        default void onRequestStarted() {
        }

        /** @param user user name and display name, null on failure; info the OTP's id and lifetime */
        void onOtpRequested(ApiResponse response, User user, OtpInfo info);
    }

    public interface OtpListener {
        default void onRequestStarted() {
        }

        /** @param user the user with the new user name, null on failure */
        void onPasswordReset(ApiResponse response, User user);

        default void onCancel() {
        }
    }

    public interface ResultListener {
        default void onRequestStarted() {
        }

        void onResult(ApiResponse response);
    }

    /** Asks the server to send an OTP by SMS to the user with this national code and mobile. */
    public static class RequestOtpTask extends ApiTask {
        private final OtpRequestListener listener;

        public RequestOtpTask(OtpRequestListener listener, String nationalCode, String mobile) {
            // Both values go as given, e.g. {"nationalCode":"…","mobile":"…"}; nothing is checked
            // or normalised here.
            super("requestOtp", listener::onRequestStarted,
                    () -> new JSONObject().put("nationalCode", nationalCode).put("mobile", mobile));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            JSONObject data = data(reply, response);
            // User and OTP info come from the "user" and "otp" objects inside data; both stay null
            // when the call failed.
            User user = data != null ? User.fromJson(data.optJSONObject("user")) : null;
            OtpInfo info = data != null ? OtpInfo.fromJson(data.optJSONObject("otp")) : null;
            listener.onOtpRequested(response, user, info);
        }
    }

    /** Sets a new user name and password with an OTP; the password travels as the login's hash. */
    public static class ResetPasswordTask extends ApiTask {
        private final OtpListener listener;

        public ResetPasswordTask(OtpListener listener, ResetPasswordDTO dto) {
            // The model's JSON is built first and its plain password then replaced: for
            // {"userName":"u1","password":"secret"} the body goes out with password =
            // hash("u1","secret"), computed on the worker thread.
            super("resetPassword", listener::onRequestStarted, () -> {
                JSONObject body = dto.toJson();
                // put on an existing key overwrites it, so the plain password is not sent.
                return body.put("password", hash(body.optString("userName"), body.optString("password")));
            });
            this.listener = listener;
        }

        @Override
        protected void onCancelled() {
            listener.onCancel();
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // The listener gets the user parsed from data, or null on failure.
            listener.onPasswordReset(response, model(reply, response, User::fromJson));
        }
    }

    /** Takes the plain current and new passwords; on success AppSession.password is the new hash. */
    public static class ChangePasswordTask extends ApiTask {
        private final ResultListener listener;
        /**
         * Kept so done can store the new hash in the session only after the server accepted it.
         */
        private final String newHash;

        public ChangePasswordTask(ResultListener listener, String currentPassword, String newPassword) {
            // AppSession.userName is read now, on the caller's thread, not when the request runs;
            // both hashes use the same current user name.
            this(hash(AppSession.userName, currentPassword), hash(AppSession.userName, newPassword), listener);
        }

        /** Both hashes taken when the task is made; the listener comes last to differ from the public signature. */
        private ChangePasswordTask(String currentHash, String newHash, ResultListener listener) {
            super("changePassword", listener::onRequestStarted,
                    () -> new JSONObject().put("currentPassword", currentHash).put("newPassword", newHash));
            this.listener = listener;
            this.newHash = newHash;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // The session keeps the old hash when the change fails.
            if (response.isSuccess())
                AppSession.password = newHash;
            listener.onResult(response);
        }
    }

    /**
     * Takes the plain password and new user name; the server gets the password hash under both
     * names. On success AppSession.userName and password follow.
     */
    public static class ChangeUserNameTask extends ApiTask {
        private final ResultListener listener;
        /**
         * Stored so the session follows the server only after a successful reply.
         */
        private final String newUserName, newHash;

        public ChangeUserNameTask(ResultListener listener, String password, String newUserName) {
            // Example: current name u1, new name u2, password p gives password = hash(u1, p) and
            // newPassword = hash(u2, p); the current name comes from AppSession at construction.
            this(listener, newUserName, hash(AppSession.userName, password), hash(newUserName, password));
        }

        /** Both hashes taken when the task is made. */
        private ChangeUserNameTask(ResultListener listener, String newUserName, String currentHash, String newHash) {
            // The argument count, four against three, keeps this constructor apart from the public
            // one.
            super("changeUserName", listener::onRequestStarted, () -> new JSONObject()
                    .put("password", currentHash).put("newUserName", newUserName).put("newPassword", newHash));
            this.listener = listener;
            this.newUserName = newUserName;
            this.newHash = newHash;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // Both session fields change together, so the stored hash always matches the stored
            // user name after success.
            if (response.isSuccess()) {
                AppSession.userName = newUserName;
                AppSession.password = newHash;
            }
            listener.onResult(response);
        }
    }

    // =========================================================================================
    // Accounts, loans and statements
    // =========================================================================================

    public interface AccountsListener {
        /** @param accounts null on failure, after onAccountsError */
        void onAccountsLoaded(List<Account> accounts);

        default void onAccountsError(ApiResponse response) {
        }
    }

    public interface AccountListener {
        void onAccountLoaded(ApiResponse response, Account account);
    }

    public interface LoansListener {
        void onLoansLoaded(ApiResponse response, List<LoanDetails> loans);
    }

    public interface LoanListener {
        void onLoanLoaded(ApiResponse response, LoanDetails loanDetails);
    }

    public interface InsuranceListener {
        void onInsuranceLoaded(ApiResponse response, InsuranceInfo info);
    }

    public interface StatementListener {
        void onStatementLoaded(ApiResponse response, List<Transaction> transactions);
    }

    public static class GetAccountsTask extends ApiTask {
        private final AccountsListener listener;

        public GetAccountsTask(AccountsListener listener) {
            super("accounts");
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            List<Account> accounts = list(reply, response, Account::fromJson);
            // An empty accounts array is a list, not null, so it does not trigger onAccountsError.
            if (accounts == null)
                listener.onAccountsError(response);
            // Runs in both cases, so on failure the listener hears onAccountsError first and then
            // onAccountsLoaded with null.
            listener.onAccountsLoaded(accounts);
        }
    }

    public static class AccountInfoTask extends ApiTask {
        private final AccountListener listener;

        public AccountInfoTask(AccountListener listener, String accountNo) {
            // The body is {"accountNo": accountNo}; no start callback.
            super("accountInfo", () -> new JSONObject().put("accountNo", accountNo));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onAccountLoaded(response, model(reply, response, Account::fromJson));
        }
    }

    public static class GetLoansTask extends ApiTask {
        private final LoansListener listener;

        public GetLoansTask(LoansListener listener) {
            super("loans");
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // The list is null on failure; an empty array gives an empty list.
            listener.onLoansLoaded(response, list(reply, response, LoanDetails::fromJson));
        }
    }

    public static class LoanDetailsTask extends ApiTask {
        private final LoanListener listener;

        public LoanDetailsTask(LoanListener listener, String loanNo) {
            // The body is {"loanNo": loanNo}; no start callback.
            super("loanDetails", () -> new JSONObject().put("loanNo", loanNo));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onLoanLoaded(response, model(reply, response, LoanDetails::fromJson));
        }
    }

    public static class InsuranceInfoTask extends ApiTask {
        private final InsuranceListener listener;

        public InsuranceInfoTask(InsuranceListener listener, String loanNo, int type) {
            // The type number is passed through unchanged next to the loan number.
            super("insuranceInfo", () -> new JSONObject().put("loanNo", loanNo).put("type", type));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onInsuranceLoaded(response, model(reply, response, InsuranceInfo::fromJson));
        }
    }

    /** An account's statement: a date range (yyyy/MM/dd) when byDate, else the last count lines. */
    public static class StatementTask extends ApiTask {
        private final StatementListener listener;

        public StatementTask(StatementListener listener, String accountNo, boolean byDate, String fromDate, String toDate, int count) {
            // All five fields are sent whatever byDate is; the server picks which ones to use.
            super("statement", () -> new JSONObject().put("accountNo", accountNo).put("byDate", byDate)
                    .put("fromDate", fromDate).put("toDate", toDate).put("count", count));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onStatementLoaded(response, list(reply, response, Transaction::fromJson));
        }
    }

    public static class LoanTransactionsTask extends ApiTask {
        private final StatementListener listener;

        public LoanTransactionsTask(StatementListener listener, String loanNo) {
            // Shares StatementListener with StatementTask, so both deliver Transaction lists the
            // same way.
            super("loanTransactions", () -> new JSONObject().put("loanNo", loanNo));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onStatementLoaded(response, list(reply, response, Transaction::fromJson));
        }
    }

    // =========================================================================================
    // Transfers, payments and cards
    // =========================================================================================

    public interface TotalsCallback {
        void onLoading();

        void onTotalsLoaded(Long id, TransferTotals totals);
    }

    public interface LimitsCallback {
        void onLimitsLoaded(Long id, AccountLimits limits);

        void onLimitsError();
    }

    public interface SandughTransferListener {
        void onSandughTransferStarted();

        void onSandughTransferResult(ApiResponse response);
    }

    public interface OnlineTransferListener {
        void onOnlineTransferStarted();

        void onOnlineTransferResult(TransferResponse response);
    }

    public interface OnlineTransferRequestListener {
        void onTransferRequestStarted();

        void onTransferRequestResult(TransferResponse response);
    }

    public interface StartPaymentListener {
        default void onRequestStarted() {
        }

        void onPaymentStarted(ApiResponse response, StartPayment payment);
    }

    /** Today's online and Shaparak transfer totals of the session's client. */
    public static class TotalsTask extends ApiTask {
        private final TotalsCallback callback;
        private final long id;

        /**
         * The int id is widened to long and later boxed as Long when handed back.
         */
        public TotalsTask(TotalsCallback callback, int id) {
            // onLoading runs on the main thread before the request; the body is {}.
            super("totals", callback::onLoading);
            this.callback = callback;
            this.id = id;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            TransferTotals totals = model(reply, response, TransferTotals::fromJson);
            // On failure the callback hears nothing after onLoading, so any loading state it shows
            // is left to the caller to clear.
            if (totals != null)
                callback.onTotalsLoaded(id, totals);
        }
    }

    /** The daily online and Shaparak transfer limits. */
    public static class LimitsTask extends ApiTask {
        private final LimitsCallback callback;
        private final long id;

        public LimitsTask(LimitsCallback callback, int id) {
            // No start callback here, unlike TotalsTask.
            super("limits");
            this.callback = callback;
            this.id = id;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            AccountLimits limits = model(reply, response, AccountLimits::fromJson);
            // Unlike TotalsTask, a failure is reported through onLimitsError, with the id passed
            // back only on success.
            if (limits != null)
                callback.onLimitsLoaded(id, limits);
            else
                callback.onLimitsError();
        }
    }

    /** A transfer inside the fund, to an account number; the receipt's document id is in the response. */
    public static class SandughTransferTask extends ApiTask {
        private final SandughTransferListener listener;

        public SandughTransferTask(SandughTransferListener listener, TransferRequest request) {
            // The request's toJson is the body, built on the worker thread; the listener gets only
            // the ApiResponse.
            super("sandughTransfer", listener::onSandughTransferStarted, request::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onSandughTransferResult(response);
        }
    }

    /** An online transfer to an account, sheba or card; over the daily limit it answers -122. */
    public static class OnlineTransferTask extends ApiTask {
        private final OnlineTransferListener listener;

        public OnlineTransferTask(OnlineTransferListener listener, TransferRequest request) {
            super("onlineTransfer", listener::onOnlineTransferStarted, request::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // The ApiResponse argument is not used; transfer parses the raw reply into a
            // TransferResponse instead.
            listener.onOnlineTransferResult(transfer(reply));
        }
    }

    /** Files an online transfer for the fund's approval instead of transferring at once. */
    public static class OnlineTransferRequestTask extends ApiTask {
        private final OnlineTransferRequestListener listener;

        public OnlineTransferRequestTask(OnlineTransferRequestListener listener, TransferRequest request) {
            super("transferRequest", listener::onTransferRequestStarted, request::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // Same as OnlineTransferTask: the listener gets a TransferResponse, with -1 and
            // NETWORK_ERROR when the server was unreachable.
            listener.onTransferRequestResult(transfer(reply));
        }
    }

    /** Opens a card payment into an account or a loan; the reply carries the gateway page. */
    public static class StartPaymentTask extends ApiTask {
        private final StartPaymentListener listener;

        public StartPaymentTask(StartPaymentListener listener, String accountOrLoanNo, boolean isAccount, long amount) {
            // isAccount tells the server whether accountOrLoanNo is an account or a loan number;
            // amount goes as a long.
            super("startPayment", listener::onRequestStarted, () -> new JSONObject()
                    .put("accountOrLoanNo", accountOrLoanNo).put("isAccount", isAccount).put("amount", amount));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            // The payment model is null on failure, together with the failure response.
            listener.onPaymentStarted(response, model(reply, response, StartPayment::fromJson));
        }
    }

    /** Pays a loan installment from an account. */
    public static class PayInstallmentTask extends ApiTask {
        private final ResultListener listener;

        public PayInstallmentTask(ResultListener listener, String accountNo, String loanNo, long amount) {
            // The body sends the paying account, the loan and the amount; the listener gets only
            // the result.
            super("payInstallment", listener::onRequestStarted,
                    () -> new JSONObject().put("accountNo", accountNo).put("loanNo", loanNo).put("amount", amount));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onResult(response);
        }
    }

    /** Blocks a lost card of the session's client. */
    public static class LostCardTask extends ApiTask {
        private final ResultListener listener;

        public LostCardTask(ResultListener listener, String cardNo) {
            // The body is {"cardNo": cardNo}; the client comes from the session token.
            super("lostCard", listener::onRequestStarted, () -> new JSONObject().put("cardNo", cardNo));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onResult(response);
        }
    }

    // =========================================================================================
    // Contacts
    // =========================================================================================

    public interface InsertContactListener {
        void onContactInserted(ApiResponse response);
    }

    public interface ContactAddListener {
        void onContactAdded(ApiResponse response);
    }

    public interface ContactEditListener {
        void onContactEdited(ApiResponse response);
    }

    public interface ContactDeleteListener {
        void onContactDeleted(ApiResponse response);
    }

    /** Saves one number from a transfer under the contact of that name (created when missing). */
    public static class InsertContactTask extends ApiTask {
        private final InsertContactListener listener;

        public InsertContactTask(InsertContactListener listener, ContactInsert contact) {
            // The body is the ContactInsert's toJson, built on the worker thread; no start
            // callback.
            super("insertContact", contact::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onContactInserted(response);
        }
    }

    public static class AddContactTask extends ApiTask {
        private final ContactAddListener listener;

        public AddContactTask(ContactAddListener listener, Contact contact) {
            // Sends the whole Contact's toJson; only the ApiResponse comes back to the listener.
            super("addContact", contact::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onContactAdded(response);
        }
    }

    /** Replaces a contact's names and numbers. */
    public static class UpdateContactTask extends ApiTask {
        private final ContactEditListener listener;

        public UpdateContactTask(ContactEditListener listener, UpdateContact contact) {
            // The body is the UpdateContact's toJson, built on the worker thread.
            super("updateContact", contact::toJson);
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onContactEdited(response);
        }
    }

    public static class DeleteContactTask extends ApiTask {
        private final ContactDeleteListener listener;

        public DeleteContactTask(ContactDeleteListener listener, long id) {
            // Only the contact id is sent.
            super("deleteContact", () -> new JSONObject().put("id", id));
            this.listener = listener;
        }

        @Override
        void done(JSONObject reply, ApiResponse response) {
            listener.onContactDeleted(response);
        }
    }
}
