package bankserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bank's server. Every API call is {@code POST /api/{name}} with a JSON body and
 * answers {"success","message","errorCode","data"}; the session token travels in the
 * Authorization header. It also serves the update file (/download/app.apk) and a plain card
 * payment gateway page (/gateway). State comes from data.json and lives in memory.
 */
public final class BankServer {
    private static final String DONE = "عملیات با موفقیت انجام شد";
    private static final long DAY = 86400000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static JSONObject db;
    /** token -> {user, lastUse} */
    private static Map<String, JSONObject> sessions;
    /** nationalCode -> last OTP issued {id, code, expires, used} */
    private static Map<String, JSONObject> otps;
    /** payment id -> {id, no, isAccount, amount, status} */
    private static Map<Long, JSONObject> payments;
    /** clientId -> {day, online, shaparak} */
    private static Map<Long, JSONObject> totals;
    private static long serial;

    private BankServer() {
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Bank server stand-in: POST http://127.0.0.1:" + port + "/api/{name}, update file /download/app.apk, gateway /gateway");
        for (JSONObject u : items(db.getJSONArray("users")))
            System.out.println("  user " + u.optString("userName") + " (national code " + u.optString("nationalCode") + ")");
    }

    /** Loads data.json (system property bankserver.data, default stubs/bank-server/data.json), lists the installments a seed loan leaves out, and listens on 127.0.0.1:port. */
    public static synchronized void start(int port) throws IOException, JSONException {
        stop();
        String file = System.getProperty("bankserver.data", "stubs/bank-server/data.json");
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (JSONObject u : items(db.getJSONArray("users")))
            u.put("passwordHash", hash(encode(u.getString("userName")), encode((String) u.remove("password"))));
        for (JSONObject l : items(db.getJSONArray("loans"))) {
            JSONArray list = l.getJSONArray("installments");
            long amount = l.getLong("installmentAmount");
            for (int n = list.length() + 1; n <= l.getInt("installmentCount"); n++)
                list.put(new JSONObject().put("no", n).put("dueDate", l.getLong("startDate") + n * 30 * DAY).put("amount", amount)
                        .put("paid", n * amount <= l.getLong("amount") - l.getLong("remain")).put("delayDays", 0));
        }
        shiftDates(db, (System.currentTimeMillis() / DAY) * DAY - db.getLong("dateBase"));
        sessions = new HashMap<>();
        otps = new HashMap<>();
        payments = new HashMap<>();
        totals = new HashMap<>();
        serial = 700000;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", BankServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    // ---------------------------------------------------------------- accessors for tests

    /** The last OTP code sent to the user with this national code, or null. */
    public static synchronized String lastOtp(String nationalCode) {
        JSONObject otp = otps.get(nationalCode);
        return otp == null ? null : otp.optString("code");
    }

    /** Balance (debit) of an account, or -1 when unknown. */
    public static synchronized long balance(String accountNo) {
        JSONObject a = find("accounts", "accountNo", accountNo);
        return a == null ? -1 : a.optLong("debit");
    }

    /** Remain of a loan, or -1 when unknown. */
    public static synchronized long loanRemain(String loanNo) {
        JSONObject l = find("loans", "loanNo", loanNo);
        return l == null ? -1 : l.optLong("remain");
    }

    /** Live state of a user (e.g. put("active", false)), found by user name. */
    public static synchronized JSONObject user(String userName) {
        return find("users", "userName", userName);
    }

    /** The whole live state, keyed as in data.json (e.g. state().getJSONObject("branchInfo").put("version", "1.72")). */
    public static synchronized JSONObject state() {
        return db;
    }

    public static synchronized void setConfig(String name, String value) throws JSONException {
        find("configs", "key", name).put("value", value);
    }

    /** Filed online transfer requests. */
    public static synchronized JSONArray transferRequests() {
        return db.optJSONArray("transferRequests");
    }

    /** Contacts of a client. */
    public static synchronized JSONArray contacts(long clientId) throws JSONException {
        return clientContacts(clientId);
    }

    /** A payment started through startPayment: {id, no, isAccount, amount, status}. */
    public static synchronized JSONObject payment(long id) {
        return payments.get(id);
    }

    /** Ends every session: the next call with a token answers -401. */
    public static synchronized void expireSessions() {
        sessions.clear();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        String type = "text/html; charset=utf-8";
        int code = 200;
        String out;
        synchronized (BankServer.class) {
            try {
                if (path.startsWith("/api/")) {
                    type = "application/json; charset=utf-8";
                    JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                    out = api(path.substring(5), in, ex.getRequestHeaders().getFirst("Authorization"), host).toString();
                } else if (path.equals("/download/app.apk")) {
                    type = "application/vnd.android.package-archive";
                    out = "APK stand-in of version " + db.getJSONObject("branchInfo").getString("version") + "\n";
                } else if (path.equals("/gateway") || path.equals("/gateway/pay")) {
                    Map<String, String> p = form(ex.getRequestURI().getRawQuery() + "&" + body);
                    out = path.equals("/gateway") ? gatewayPage(p) : gatewayPay(p);
                } else {
                    code = 404;
                    out = "Not found";
                }
            } catch (Exception e) {
                type = "application/json; charset=utf-8";
                out = "{\"success\":false,\"message\":" + JSONObject.quote("خطای سرور: " + e) + ",\"errorCode\":-500,\"data\":null}";
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JSONObject api(String path, JSONObject in, String token, String host) throws Exception {
        String name = path.isEmpty() ? path : Character.toLowerCase(path.charAt(0)) + path.substring(1);
        switch (name) {
            case "branchInfo": {
                JSONObject b = copy(db.getJSONObject("branchInfo"));
                return ok(b.put("downloadUrl", host + b.getString("downloadUrl")));
            }
            case "releaseNotes":
                return ok(db.getJSONArray("releaseNotes"));
            case "login":
                return login(in);
            case "requestOtp":
                return requestOtp(in);
            case "resetPassword":
                return resetPassword(in);
            case "lostCard": // reported from the login screen, before any session
                return lostCard(in.optString("cardNo").replaceAll("[^0-9]", ""));
        }
        JSONObject s = token == null ? null : sessions.get(token);
        long timeout = db.getLong("sessionMinutes") * 60000;
        if (s == null || System.currentTimeMillis() - s.getLong("lastUse") > timeout) {
            sessions.remove(token);
            return fail(-401, "نشست شما منقضی شده است، لطفا دوباره وارد شوید");
        }
        s.put("lastUse", System.currentTimeMillis());
        JSONObject user = s.getJSONObject("user");
        long client = user.getLong("clientId");
        switch (name) {
            case "userInfo":
                return ok(publicUser(user, token));
            case "clientInfo":
                return clientInfo(s, in);
            case "permissions":
                return ok(new JSONObject().put("branch", db.getJSONArray("branchPermissions")).put("user", db.getJSONArray("userPermissions")));
            case "contacts":
                return ok(clientContacts(client));
            case "accounts":
                return ok(ofClient("accounts", client));
            case "accountInfo": {
                JSONObject a = own(in.optString("accountNo"), client);
                return a == null ? fail(-4, "حساب یافت نشد") : ok(a);
            }
            case "statement":
                return statement(in, client);
            case "loans": {
                JSONArray loans = new JSONArray();
                for (JSONObject l : items(ofClient("loans", client)))
                    loans.put(loanView(l));
                return ok(loans);
            }
            case "loanDetails":
            case "insuranceInfo":
            case "loanTransactions": {
                JSONObject l = find("loans", "loanNo", in.optString("loanNo"));
                if (l == null)
                    return fail(-4, "وام یافت نشد");
                if (name.equals("insuranceInfo"))
                    return ok(new JSONObject().put("loanNo", l.get("loanNo")).put("type", in.optInt("type")).put("amount", l.getLong("installmentAmount")));
                if (name.equals("loanTransactions"))
                    return ok(newestFirst(l.getJSONArray("transactions"), Integer.MAX_VALUE));
                return ok(loanView(l));
            }
            case "limits":
                return ok(db.getJSONObject("limits"));
            case "totals":
                return ok(totals(client));
            case "sandughTransfer":
                return transfer(user, in, false);
            case "onlineTransfer":
                return transfer(user, in, true);
            case "transferRequest":
                return fileRequest(user, in);
            case "insertContact":
            case "addContact":
            case "updateContact":
            case "deleteContact":
                return contact(name, in, clientContacts(client));
            case "startPayment":
                return startPayment(in, client, host);
            case "payInstallment":
                return payInstallment(in, client);
            case "changePassword":
                if (!user.getString("passwordHash").equals(in.optString("currentPassword")))
                    return fail(-2, "کلمه عبور فعلی صحیح نیست");
                user.put("passwordHash", in.getString("newPassword"));
                return ok(null);
            case "changeUserName": {
                if (!user.getString("passwordHash").equals(in.optString("password")))
                    return fail(-2, "کلمه عبور صحیح نیست");
                JSONObject other = find("users", "userName", in.optString("newUserName"));
                if (in.optString("newUserName").isEmpty() || (other != null && other != user))
                    return fail(-11, "این نام کاربری قابل استفاده نیست");
                user.put("userName", in.getString("newUserName")).put("passwordHash", in.getString("newPassword"));
                return ok(publicUser(user, token));
            }
            default:
                return fail(-404, "سرویس یافت نشد");
        }
    }

    // ---------------------------------------------------------------- login and password recovery

    private static JSONObject login(JSONObject in) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : items(db.getJSONArray("users")))
            if (encode(u.getString("userName")).equals(in.optString("userName")))
                user = u;
        if (user == null || !user.getString("passwordHash").equals(in.optString("password")))
            return fail(-2, "نام کاربری یا کلمه عبور اشتباه است");
        if (!user.optBoolean("active", true))
            return fail(-3, "دسترسی این کاربر مسدود شده است");
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        sessions.put(token.toString(), new JSONObject().put("user", user).put("sessionId", ++serial).put("lastUse", System.currentTimeMillis()));
        return ok(publicUser(user, token.toString()));
    }

    private static JSONObject clientInfo(JSONObject session, JSONObject in) throws JSONException {
        JSONObject user = session.getJSONObject("user");
        if (in.optLong("userId") != user.getLong("userId"))
            return fail(-14, "اطلاعات مشتری یافت نشد");
        return ok(publicUser(user, null).put("sessionId", session.getLong("sessionId")).put("configs", db.getJSONArray("configs")));
    }

    private static JSONObject requestOtp(JSONObject in) throws JSONException {
        JSONObject user = null;
        for (JSONObject u : items(db.getJSONArray("users")))
            if (u.getString("nationalCode").equals(in.optString("nationalCode").trim()) && u.getString("mobile").equals(in.optString("mobile").trim()))
                user = u;
        if (user == null)
            return fail(-8, "کاربری با این کد ملی و شماره همراه یافت نشد");
        int life = db.getInt("otpLifeTimeMinute");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject otp = new JSONObject().put("id", ++serial).put("code", code).put("expires", System.currentTimeMillis() + life * 60000L).put("used", false);
        otps.put(user.getString("nationalCode"), otp);
        System.out.println("[SMS to " + user.getString("mobile") + "] کد بازیابی کلمه عبور: " + code);
        JSONObject data = new JSONObject().put("user", new JSONObject().put("userName", user.get("userName")).put("displayName", user.get("displayName")))
                .put("otp", new JSONObject().put("id", otp.getLong("id")).put("lifeTimeMinute", life));
        return ok(data).put("message", "کد تایید به شماره همراه شما ارسال شد");
    }

    private static JSONObject resetPassword(JSONObject in) throws JSONException {
        JSONObject otp = otps.get(in.optString("nationalCode"));
        String value = in.optString("otpValue");
        if (!value.matches("\\d{6}"))
            value = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8).trim();
        if (otp == null || otp.getBoolean("used") || otp.getLong("id") != in.optLong("otpId") || !otp.getString("code").equals(value))
            return fail(-9, "کد تایید صحیح نیست");
        if (System.currentTimeMillis() > otp.getLong("expires"))
            return fail(-10, "کد تایید منقضی شده است");
        JSONObject user = null;
        for (JSONObject u : items(db.getJSONArray("users")))
            if (u.getString("nationalCode").equals(in.optString("nationalCode")) && u.getString("mobile").equals(in.optString("mobile")))
                user = u;
        if (user == null)
            return fail(-8, "کاربری با این کد ملی و شماره همراه یافت نشد");
        JSONObject other = find("users", "userName", in.optString("userName"));
        if (in.optString("userName").isEmpty() || (other != null && other != user))
            return fail(-11, "این نام کاربری قابل استفاده نیست");
        otp.put("used", true);
        user.put("userName", in.getString("userName")).put("passwordHash", in.getString("password"));
        final JSONObject reset = user;
        sessions.values().removeIf(s -> s.optJSONObject("user") == reset);
        return ok(publicUser(user, null)).put("message", "کلمه عبور با موفقیت تغییر کرد");
    }

    // ---------------------------------------------------------------- accounts, statements, transfers

    private static JSONObject statement(JSONObject in, long client) throws JSONException {
        JSONObject a = own(in.optString("accountNo"), client);
        if (a == null)
            return fail(-4, "حساب یافت نشد");
        JSONArray all = db.getJSONObject("transactions").optJSONArray(a.getString("accountNo"));
        if (!in.optBoolean("byDate"))
            return ok(newestFirst(all, in.optInt("count") > 0 ? in.optInt("count") : 10));
        all = newestFirst(all, Integer.MAX_VALUE);
        long from = day(in.optString("fromDate")), to = day(in.optString("toDate")) + DAY;
        JSONArray list = new JSONArray();
        for (JSONObject t : items(all))
            if (t.getLong("date") >= from && t.getLong("date") < to)
                list.put(t);
        return ok(list);
    }

    private static JSONObject transfer(JSONObject user, JSONObject in, boolean online) throws JSONException {
        long client = user.getLong("clientId");
        long amount = in.optLong("amount");
        JSONObject src = own(in.optString("sourceAccountNo"), client);
        String destNo = in.optString("destinationAccountNo").trim();
        boolean card = online && destNo.replaceAll("[^0-9]", "").length() == 16 && !destNo.toUpperCase().startsWith("IR");
        JSONObject dest = destination(destNo);
        if (src == null)
            return fail(-4, "حساب مبدا یافت نشد");
        if (dest == null && (!online || destNo.isEmpty()))
            return fail(-5, "حساب مقصد یافت نشد");
        if (dest == src)
            return fail(-7, "حساب مبدا و مقصد یکسان است");
        if (amount <= 0)
            return fail(-6, "مبلغ نامعتبر است");
        JSONObject t = totals(client);
        String key = card ? "shaparak" : "online";
        if (online && t.getLong(key) + amount > db.getJSONObject("limits").getLong(key + "Max"))
            return fail(-122, "مبلغ تراکنش بیش از سقف مجاز می باشد");
        if (src.getLong("amountForTake") < amount)
            return fail(-3, "موجودی قابل برداشت کافی نیست");
        if (online)
            t.put(key, t.getLong(key) + amount);
        long doc = ++serial;
        String kind = online ? (card ? "انتقال کارت به کارت" : "انتقال آنلاین") : "انتقال داخلی";
        post(src, -amount, "انتقال به " + destNo, in.optString("sourceComment"), doc, kind);
        if (dest != null)
            post(dest, amount, "انتقال از " + src.getString("accountNo"), in.optString("destinationComment"), doc, kind);
        JSONObject data = new JSONObject().put("serialNo", String.valueOf(doc)).put("documentNo", doc);
        return ok(data).put("documentId", doc);
    }

    private static JSONObject fileRequest(JSONObject user, JSONObject in) throws JSONException {
        JSONObject src = own(in.optString("sourceAccountNo"), user.getLong("clientId"));
        if (src == null)
            return fail(-4, "حساب مبدا یافت نشد");
        if (in.optLong("amount") <= 0 || in.optString("destinationAccountNo").trim().isEmpty())
            return fail(-6, "اطلاعات درخواست نامعتبر است");
        if (src.getLong("amountForTake") < in.optLong("amount"))
            return fail(-3, "موجودی قابل برداشت کافی نیست");
        long id = ++serial;
        JSONObject r = new JSONObject().put("id", id).put("date", System.currentTimeMillis()).put("clientId", user.getLong("clientId")).put("status", "pending");
        for (String k : new String[]{"sourceAccountNo", "destinationAccountNo", "destinationOwnerName", "destinationOwnerFamily", "amount", "sourceComment", "destinationComment"})
            r.put(k, in.opt(k));
        db.getJSONArray("transferRequests").put(r);
        JSONObject data = new JSONObject().put("serialNo", String.valueOf(id)).put("documentNo", id);
        return ok(data).put("documentId", id)
                .put("message", "درخواست انتقال وجه ثبت شد و پس از تایید صندوق انجام خواهد شد");
    }

    private static JSONObject totals(long client) throws JSONException {
        String today = LocalDate.now().toString();
        JSONObject t = totals.get(client);
        if (t == null || !t.getString("day").equals(today))
            totals.put(client, t = new JSONObject().put("day", today).put("online", 0L).put("shaparak", 0L));
        return t;
    }

    private static JSONObject lostCard(String cardNo) throws JSONException {
        for (JSONObject a : items(db.getJSONArray("accounts")))
            for (JSONObject card : items(a.getJSONArray("cards"))) {
                if (!card.getString("cardNo").equals(cardNo))
                    continue;
                if (card.getBoolean("blocked"))
                    return fail(-13, "این کارت قبلا مسدود شده است");
                card.put("blocked", true);
                return ok(null).put("message", "کارت " + cardNo + " مسدود شد");
            }
        return fail(-12, "کارت یافت نشد");
    }

    // ---------------------------------------------------------------- payments and installments

    private static JSONObject startPayment(JSONObject in, long client, String host) throws JSONException {
        boolean isAccount = in.optBoolean("isAccount");
        String no = in.optString("accountOrLoanNo");
        JSONObject target = isAccount ? own(no, client) : find("loans", "loanNo", no);
        long amount = in.optLong("amount");
        if (target == null)
            return fail(-4, isAccount ? "حساب یافت نشد" : "وام یافت نشد");
        if (amount <= 0 || (!isAccount && (target.getBoolean("closed") || amount > target.getLong("remain"))))
            return fail(-6, "مبلغ نامعتبر است");
        long id = ++serial;
        payments.put(id, new JSONObject().put("id", id).put("no", no).put("isAccount", isAccount).put("amount", amount).put("status", "started"));
        String page = "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + host + "/gateway\">"
                + "<input type=\"hidden\" name=\"id\" value=\"" + id + "\"/><noscript><input type=\"submit\" value=\"ادامه\"/></noscript></form></body></html>";
        return ok(new JSONObject().put("paymentId", id).put("amount", amount).put("bankUrl", host + "/gateway?id=" + id).put("dynamicRedirectionPage", page));
    }

    private static String gatewayPage(Map<String, String> p) throws JSONException {
        JSONObject pay = payments.get(parse(p.get("id")));
        if (pay == null)
            return page("پرداخت یافت نشد.");
        return page("درگاه پرداخت (نمونه)<br/>مبلغ: " + pay.getLong("amount") + " ریال<br/>"
                + "<form method=\"post\" action=\"/gateway/pay\"><input type=\"hidden\" name=\"id\" value=\"" + pay.getLong("id") + "\"/>"
                + "<input type=\"submit\" name=\"pay\" value=\"پرداخت\"/> <input type=\"submit\" name=\"cancel\" value=\"انصراف\"/></form>");
    }

    private static String gatewayPay(Map<String, String> p) throws JSONException {
        JSONObject pay = payments.get(parse(p.get("id")));
        if (pay == null || !pay.getString("status").equals("started"))
            return page("این پرداخت قابل انجام نیست.");
        if (p.containsKey("cancel")) {
            pay.put("status", "cancelled");
            return back("پرداخت لغو شد.");
        }
        long doc = ++serial;
        if (pay.getBoolean("isAccount"))
            post(find("accounts", "accountNo", pay.getString("no")), pay.getLong("amount"), "واریز از درگاه پرداخت", "", doc, "واریز کارتی");
        else
            payLoan(find("loans", "loanNo", pay.getString("no")), pay.getLong("amount"), doc);
        pay.put("status", "done").put("documentNo", doc);
        return back("پرداخت با موفقیت انجام شد.<br/>شماره پیگیری: " + doc);
    }

    /** The gateway's last page leads back to the app: an intent: URL that ShetabActivity reads. */
    private static String back(String text) {
        String r = "intent:#Intent;package=com.fahalang.mobilebank;B.launched_from_browser=true;end";
        return page(text + "<meta http-equiv=\"refresh\" content=\"0;url=" + r + "\"/><br/><a href=\"" + r + "\">بازگشت به برنامه</a>");
    }

    private static JSONObject payInstallment(JSONObject in, long client) throws JSONException {
        JSONObject a = own(in.optString("accountNo"), client);
        JSONObject loan = find("loans", "loanNo", in.optString("loanNo"));
        long amount = in.optLong("amount");
        if (a == null || loan == null)
            return fail(-4, a == null ? "حساب یافت نشد" : "وام یافت نشد");
        if (amount <= 0 || loan.getBoolean("closed") || amount > loan.getLong("remain"))
            return fail(-6, "مبلغ نامعتبر است");
        if (a.getLong("amountForTake") < amount)
            return fail(-3, "موجودی قابل برداشت کافی نیست");
        long doc = ++serial;
        post(a, -amount, "پرداخت قسط وام " + loan.getString("loanNo"), "", doc, "پرداخت قسط");
        payLoan(loan, amount, doc);
        return ok(null).put("documentId", doc);
    }

    /** Lowers the loan's remain, marks the installments the amount covers as paid and records a transaction. */
    private static void payLoan(JSONObject loan, long amount, long doc) throws JSONException {
        long now = System.currentTimeMillis(), left = amount;
        int delay = 0;
        for (JSONObject i : items(loan.getJSONArray("installments"))) {
            if (i.getBoolean("paid") || left < i.getLong("amount"))
                continue;
            left -= i.getLong("amount");
            delay = (int) Math.floorDiv(now - i.getLong("dueDate"), DAY);
            i.put("paid", true).put("delayDays", delay);
        }
        loan.put("closed", loan.getLong("remain") == amount).put("remain", loan.getLong("remain") - amount);
        loan.getJSONArray("transactions").put(new JSONObject().put("date", now).put("title", "پرداخت قسط").put("debit", 0).put("credit", amount)
                .put("remain", loan.getLong("remain")).put("comment", "").put("sanadNo", doc).put("transactionType", "پرداخت قسط").put("delayDays", delay));
    }

    /** A loan as the app sees it: no statement lines, with paid and delayed counts and the overdue debt (subLevel). */
    private static JSONObject loanView(JSONObject loan) throws JSONException {
        JSONObject v = copy(loan);
        v.remove("transactions");
        int paid = 0, delayed = 0;
        long overdue = 0;
        for (JSONObject i : items(loan.getJSONArray("installments"))) {
            boolean late = !i.getBoolean("paid") && i.getLong("dueDate") < System.currentTimeMillis();
            paid += i.getBoolean("paid") ? 1 : 0;
            delayed += late || (i.getBoolean("paid") && i.getInt("delayDays") > 0) ? 1 : 0;
            overdue += late ? i.getLong("amount") : 0;
        }
        return v.put("paidCount", paid).put("delayedCount", delayed).put("subLevel", overdue);
    }

    // ---------------------------------------------------------------- contacts

    private static JSONObject contact(String name, JSONObject in, JSONArray list) throws JSONException {
        if (name.equals("deleteContact") || name.equals("updateContact")) {
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getLong("id") != in.optLong("id"))
                    continue;
                if (name.equals("deleteContact"))
                    list.remove(i);
                else
                    list.put(i, newContact(in, in.getLong("id")));
                return ok(null);
            }
            return fail(-15, "مخاطب یافت نشد");
        }
        if (in.optString("name").trim().isEmpty())
            return fail(-6, "نام مخاطب وارد نشده است");
        if (name.equals("addContact")) {
            list.put(newContact(in, ++serial));
            return ok(null);
        }
        // insertContact: one number saved from a transfer, added to the contact of that name
        JSONObject info = new JSONObject().put("id", ++serial).put("type", in.optInt("type")).put("value", in.optString("value"));
        for (JSONObject c : items(list)) {
            if (c.getString("name").equals(in.optString("name")) && c.optString("lastName").equals(in.optString("lastName"))) {
                for (JSONObject e : items(c.getJSONArray("contactInfoList")))
                    if (e.getString("value").equals(info.getString("value")))
                        return ok(null);
                c.getJSONArray("contactInfoList").put(info);
                return ok(null);
            }
        }
        list.put(new JSONObject().put("id", ++serial).put("name", in.getString("name")).put("lastName", in.optString("lastName"))
                .put("contactInfoList", new JSONArray().put(info)));
        return ok(null);
    }

    private static JSONObject newContact(JSONObject in, long id) throws JSONException {
        JSONArray infos = new JSONArray();
        JSONArray given = in.optJSONArray("contactInfoList");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject e = given.getJSONObject(i);
            infos.put(new JSONObject().put("id", e.optLong("id") > 0 ? e.getLong("id") : ++serial).put("type", e.optInt("type")).put("value", e.optString("value")));
        }
        return new JSONObject().put("id", id).put("name", in.optString("name")).put("lastName", in.optString("lastName")).put("contactInfoList", infos);
    }

    private static JSONArray clientContacts(long clientId) throws JSONException {
        JSONObject all = db.getJSONObject("contacts");
        if (!all.has(String.valueOf(clientId)))
            all.put(String.valueOf(clientId), new JSONArray());
        return all.getJSONArray(String.valueOf(clientId));
    }

    // ---------------------------------------------------------------- helpers

    /** Adds amount (negative to take) to an account's balances and records a statement line. */
    private static void post(JSONObject account, long amount, String title, String comment, long doc, String kind) throws JSONException {
        account.put("debit", account.getLong("debit") + amount).put("amountForTake", account.getLong("amountForTake") + amount);
        JSONObject all = db.getJSONObject("transactions");
        String no = account.getString("accountNo");
        if (!all.has(no))
            all.put(no, new JSONArray());
        all.getJSONArray(no).put(new JSONObject().put("date", System.currentTimeMillis()).put("title", title).put("debit", Math.max(0, -amount))
                .put("credit", Math.max(0, amount)).put("remain", account.getLong("debit")).put("comment", comment).put("sanadNo", doc)
                .put("transactionType", kind).put("delayDays", 0));
    }

    /** An account of the bank found by account number, sheba or card number. */
    private static JSONObject destination(String no) throws JSONException {
        String digits = no.replaceAll("[^0-9]", "");
        for (JSONObject a : items(db.getJSONArray("accounts"))) {
            if (a.getString("accountNo").equals(no) || a.getString("sheba").equalsIgnoreCase(no.replace(" ", "")))
                return a;
            for (JSONObject c : items(a.getJSONArray("cards")))
                if (digits.length() == 16 && c.getString("cardNo").equals(digits))
                    return a;
        }
        return null;
    }

    private static JSONObject own(String accountNo, long client) throws JSONException {
        JSONObject a = find("accounts", "accountNo", accountNo);
        return a != null && a.getLong("clientId") == client ? a : null;
    }

    private static JSONObject find(String list, String key, String value) {
        for (JSONObject o : items(db.optJSONArray(list)))
            if (o.optString(key).equals(value))
                return o;
        return null;
    }

    private static JSONArray ofClient(String list, long client) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : items(db.getJSONArray(list)))
            if (o.getLong("clientId") == client)
                out.put(o);
        return out;
    }

    private static JSONArray newestFirst(JSONArray list, int count) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = list == null ? -1 : list.length() - 1; i >= 0 && out.length() < count; i--)
            out.put(list.get(i));
        return out;
    }

    private static JSONObject publicUser(JSONObject user, String token) throws JSONException {
        JSONObject u = copy(user);
        u.remove("passwordHash");
        return token == null ? u : u.put("token", token);
    }

    /** Moves every seed date by offset, so that the seed's dateBase falls on today. */
    private static void shiftDates(Object o, long offset) throws JSONException {
        if (o instanceof JSONArray)
            for (int i = 0; i < ((JSONArray) o).length(); i++)
                shiftDates(((JSONArray) o).get(i), offset);
        if (!(o instanceof JSONObject))
            return;
        JSONObject j = (JSONObject) o;
        for (Iterator<String> keys = j.keys(); keys.hasNext(); ) {
            String k = keys.next();
            if (k.equals("date") || k.endsWith("Date"))
                j.put(k, j.getLong(k) + offset);
            else
                shiftDates(j.get(k), offset);
        }
    }

    /** A date sent by the app: epoch millis, or yyyy/MM/dd (Gregorian, or Jalali when the year is below 1700). */
    private static long day(String s) {
        String[] p = s.trim().split("[/-]");
        if (p.length != 3)
            return parse(s);
        int y = Integer.parseInt(p[0]), m = Integer.parseInt(p[1]), d = Integer.parseInt(p[2]);
        if (y >= 1700)
            return LocalDate.of(y, m, d).toEpochDay() * DAY;
        long jy = y + 1595;
        return (-355668 + 365 * jy + (jy / 33) * 8 + (jy % 33 + 3) / 4 + d + (m < 7 ? (m - 1) * 31 : (m - 7) * 30 + 186) - 719528) * DAY;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty() && !kv[0].equals("null"))
                map.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static String page(String body) {
        return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"/></head><body>" + body + "</body></html>";
    }

    private static List<JSONObject> items(JSONArray a) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++)
            list.add(a.optJSONObject(i));
        return list;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("success", true).put("message", DONE).put("errorCode", 0).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject fail(int code, String message) throws JSONException {
        return new JSONObject().put("success", false).put("message", message).put("errorCode", code).put("data", JSONObject.NULL);
    }

    /** AppUtils.encode: Base64 of the UTF-8 bytes. */
    static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /** AppUtils.encryptPassword: SHA-256 hex of userNameEnc + ":" + passwordEnc. */
    static String hash(String userNameEnc, String passwordEnc) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest((userNameEnc + ":" + passwordEnc).getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
