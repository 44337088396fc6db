package com.valdelix.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valdelix.activities.LoginActivity;
import com.valdelix.activities.MainActivity;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Formatting (amounts, Jalali dates, card numbers), password encoding, version checks, sharing
 * and the window/navigation helpers shared by the screens.
 */
public class AppUtils {
    /** Version of this build, as the screens show it. */
    private static final String INSTALLED_VERSION = "1.71.4000813.1";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus SUNDAY, so the order must start with Sunday and end
     * with Saturday.
     */
    private static final String[] DAY_NAMES = {"یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه"};

    /** Groups thousands with commas, e.g. 1200000 gives "1,200,000" or "1,200,000 ریال". */
    public static String formatAmount(long amount, boolean withRial) {
        // Locale.US keeps ASCII digits and the comma separator whatever the device locale; a
        // negative amount gives e.g. "-1,200".
        String text = String.format(Locale.US, "%,d", amount);
        return withRial ? text + " ریال" : text;
    }

    /** The Jalali (Persian calendar) date as yyyy/MM/dd, e.g. 20 March 2024 gives "1403/01/01". */
    public static String formatDate(Date date) {
        if (date == null)
            return "";
        // Uses the default time zone, so the Jalali day follows the device's local date.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are 0-based, while toJalali expects 1 to 12.
        int[] j = toJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%04d/%02d/%02d", j[0], j[1], j[2]);
    }

    public static String formatTime(Date date, boolean withSeconds) {
        if (date == null)
            return "";
        // A new formatter on each call, because SimpleDateFormat is not thread-safe and cannot be
        // shared.
        return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.US).format(date);
    }

    /** Persian name of the weekday, e.g. "شنبه". */
    public static String getDayName(Date date) {
        // The date must not be null here; formatDate is the one that accepts null.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return DAY_NAMES[c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

    /**
     * Gregorian to Jalali: {year, month, day}. Counts days from a fixed epoch and splits them into
     * 33-year, 4-year and 1-year cycles; the first six Jalali months have 31 days, the next five 30.
     */
    static int[] toJalali(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        // From March on, the current year's 29 February has already passed, so its leap day is
        // counted.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        // 12053 days make 33 Jalali years (33 * 365 + 8 leap days).
        int jy = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        // 1461 days make 4 years (4 * 365 + 1).
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        // Only the last year of a 4-year block has 366 days, so day 366 stays in it and is not
        // moved to a fifth year.
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
            days = (days - 1) % 365;
        }
        // 186 = 6 * 31 days of the first half; e.g. days 185 gives 6/31 and days 186 gives 7/1.
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{jy, jm, jd};
    }

    /** Writes the digits in Persian (۰ to ۹); null gives "". */
    public static String formatDigits(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray())
            sb.append(ch >= '0' && ch <= '9' ? (char) ('۰' + (ch - '0')) : ch);
        return sb.toString();
    }

    /** Turns Persian and Arabic-Indic digits into 0 to 9; null gives "". */
    public static String toLatinDigits(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            // Both Persian and Arabic-Indic digits are accepted; every other character is kept as
            // is.
            if (ch >= '۰' && ch <= '۹')
                ch = (char) ('0' + (ch - '۰'));
            else if (ch >= '٠' && ch <= '٩')
                ch = (char) ('0' + (ch - '٠'));
            sb.append(ch);
        }
        return sb.toString();
    }

    /** Groups a card number in fours, e.g. "6037991112345678" gives "6037-9911-1234-5678". */
    public static String formatCardNo(String cardNo) {
        String digits = normalizeCardNo(cardNo);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dash goes before every fourth digit but the first; a length that is not a multiple
            // of 4 leaves a short last group, and null or no digits give "".
            if (i > 0 && i % 4 == 0)
                sb.append('-');
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** Only the digits of a card number as typed or formatted, in 0 to 9. */
    public static String normalizeCardNo(String cardNo) {
        // toLatinDigits runs first so Persian digits survive the filter, and null becomes "".
        return toLatinDigits(cardNo).replaceAll("[^0-9]", "");
    }

    /** Seconds as hh:mm:ss, or hh:mm without seconds; e.g. 3725 gives "01:02:05". */
    public static String formatDuration(long seconds, boolean withSeconds) {
        // Hours do not wrap at 24: 90000 gives "25:00:00".
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        return withSeconds ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", h, m);
    }

    /** Parses a number (Persian digits allowed); anything else gives defaultValue. */
    public static long parseLong(String text, long defaultValue) {
        try {
            // Null, empty, grouped text like "1,200" and values beyond the long range all throw
            // NumberFormatException and return defaultValue.
            return Long.parseLong(toLatinDigits(text).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String getLoanTitle(String loanNo) {
        return "وام " + (loanNo == null ? "" : loanNo);
    }

    /** Base64 (standard alphabet, padded, no line breaks) of the UTF-8 bytes. */
    public static String encode(String text) {
        // NO_WRAP matters: the default flags add line breaks, which would change the value later
        // hashed by encryptPassword.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * One-way password hash sent at login: lowercase hex SHA-256 of the UTF-8 bytes of
     * userName + ":" + encodedPassword (both as passed, i.e. already Base64-encoded).
     */
    public static String encryptPassword(String userName, String encodedPassword) {
        try {
            // SHA-256 is required on every Java platform, so the catch below is not expected to
            // run.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((userName + ":" + encodedPassword).getBytes(StandardCharsets.UTF_8));
            // signum 1 keeps the number positive, and %064x puts back the leading zeros BigInteger
            // drops, so the result is always 64 characters.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when version other is later than current, comparing dotted numbers part by part
     * (missing parts count as 0): "1.71.4000813.1" vs "1.72.1" is true.
     */
    public static boolean isNewerVersion(String current, String other) {
        if (other == null || other.trim().isEmpty())
            return false;
        // A null current counts as all zeros, so any other with a non-zero part is newer.
        String[] a = current == null ? new String[0] : current.trim().split("\\.");
        String[] b = other.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A part that is not a number counts as 0; "1.2" and "1.2.0" are equal, so neither is
            // newer.
            long x = i < a.length ? parseLong(a[i], 0) : 0;
            long y = i < b.length ? parseLong(b[i], 0) : 0;
            if (x != y)
                return y > x;
        }
        return false;
    }

    public static String getInstalledVersion() {
        return INSTALLED_VERSION;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the APK file, when it is there, to the package installer after delayMillis. */
    public static void installApk(Context context, File file, long delayMillis) {
        if (!file.exists())
            return;
        // The authority must match a FileProvider declared in the manifest, or getUriForFile
        // throws. NEW_TASK lets a non-activity context start it; the grant lets the installer read
        // the file.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Posted on the main thread; the context is held until the delay has passed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.startActivity(intent), delayMillis);
    }

    /** Back to the main screen; when the session expired, it is forgotten and login starts a fresh task. */
    public static void restart(Activity activity, boolean expired) {
        Intent intent;
        if (expired) {
            // The session is cleared before login starts, and CLEAR_TASK removes every screen, so
            // Back cannot return to a signed-in one.
            AppSession.clear();
            intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(activity, MainActivity.class);
            // Finishes the screens above an existing main screen and reuses it instead of stacking
            // a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /** Closes every screen of the app; logout also forgets the session. */
    public static void exitApp(Activity activity, boolean logout) {
        if (logout)
            AppSession.clear();
        // Finishes the screens in this task with the same affinity; the process itself is not
        // stopped.
        activity.finishAffinity();
    }

    /** Keeps the screen out of screenshots, screen recording and the recent-apps preview. */
    public static void applyScreenSecurity(Activity activity) {
        // The mask equals the flag, so no other window flag changes.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /** Window setup before the content is set: keyboard hidden at start and resizing the screen. */
    public static void initWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        applyScreenSecurity(activity);
    }

    /** Hides the system bars until the user swipes them in. */
    public static void setImmersiveMode(Activity activity) {
        // The LAYOUT flags keep the content from jumping when the bars come and go; STICKY hides
        // them again after a swipe.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A field holding a number: one line, left to right, cursor at the end. */
    public static void setupEditText(EditText editText) {
        editText.setSingleLine(true);
        // Keeps the digits in order inside right-to-left layouts.
        editText.setTextDirection(View.TEXT_DIRECTION_LTR);
        // Call after the text is set; the cursor goes to the end of the current text.
        editText.setSelection(editText.getText().length());
    }

    /** Runs action on each item of a copy of the list, so the action may remove items. */
    public static <T> void forEach(List<T> list, Consumer<T> action) {
        // Items added by the action are not visited; removing from list cannot throw
        // ConcurrentModificationException.
        for (T item : new ArrayList<>(list))
            action.accept(item);
    }

    /** Shares "title: value" lines through the system chooser. */
    public static void shareItems(Activity activity, List<? extends ShareItem> items) {
        StringBuilder text = new StringBuilder();
        for (ShareItem item : items)
            appendLine(text, item);
        // trim drops the last line break.
        share(activity, null, text.toString().trim());
    }

    /** A receipt as a view: the header's title and value (e.g. the amount) over one row per field. */
    public static View createReceiptView(Activity activity, ShareItem<String, String> header, List<ShareItem<String, String>> fields) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, e.g. 32 at density 2.0.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(receiptText(activity, header.getTitle(), Gravity.CENTER, true));
        root.addView(receiptText(activity, header.getValue(), Gravity.CENTER, true));
        for (ShareItem<String, String> field : fields) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView title = receiptText(activity, field.getTitle(), Gravity.RIGHT, false);
            TextView value = receiptText(activity, field.getValue(), Gravity.LEFT, false);
            // Width 0 with weight 1 on both gives title and value half of the row each.
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row);
        }
        return root;
    }

    /** Shares the receipt as text (the view shows the same on screen); name is the subject. */
    public static void shareReceipt(Activity activity, View view, ShareItem<String, String> header,
                                    List<ShareItem<String, String>> fields, String name) {
        StringBuilder text = new StringBuilder();
        text.append(header.getTitle()).append('\n').append(header.getValue()).append('\n');
        for (ShareItem<String, String> field : fields)
            appendLine(text, field);
        // A null name shares without a subject.
        share(activity, name, text.toString().trim());
    }

    private static TextView receiptText(Context context, String text, int gravity, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(gravity);
        if (bold)
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        return tv;
    }

    /** "title: value", or the title alone when the value is empty. */
    private static void appendLine(StringBuilder text, ShareItem item) {
        Object value = item.getValue();
        text.append(item.getTitle());
        if (value != null && value.toString().length() > 0)
            text.append(": ").append(value);
        text.append('\n');
    }

    private static void share(Activity activity, String subject, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null)
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        // createChooser shows the app list on every share, with no remembered default.
        activity.startActivity(Intent.createChooser(send, "اشتراک‌گذاری"));
    }
}
