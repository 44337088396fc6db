/*
 * Shows the app's standard dialogs on an activity, and skips any activity that is null or
 * finishing. Waiting and login-required dialogs are kept one per activity in weak-keyed maps, so
 * repeated calls reuse the dialog already shown or skip showing another. hideProgress drops the
 * waiting dialog, and showLoginRequired and showResult call it first. Error, message and result
 * dialogs are built anew on each call; showResult picks the message or error dialog by the
 * response's success flag. Toasts are posted to the main thread.
 */
package app.loan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdelix.models.ApiResponse;
import com.valdelix.utilities.AppSession;
import com.valdelix.utilities.AppUtils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's standard dialogs: waiting (one per activity), error, message, result, login required.
 */
public class DialogHelper {

    /**
     * One dialog per activity. hideProgress removes the entry, so the next showProgress builds a
     * new dialog.
     */
    private static final Map<Activity, ProgressDialog> progressDialogs = new WeakHashMap<>();
    private static final Map<Activity, AlertDialog> loginDialogs = new WeakHashMap<>();

    public static void showProgress(Activity activity, String message) {
        showProgress(activity, message, ProgressDialog.STYLE_SPINNER);
    }

    /** Shows the activity's waiting dialog (style: ProgressDialog's, 0 a spinner) or updates its message. */
    public static void showProgress(Activity activity, String message, int style) {
        if (activity == null || activity.isFinishing())
            return;
        // A dialog that already exists only gets new text, and a null message gives the default
        // waiting text. The style is applied only when the dialog is first built.
        ProgressDialog dialog = progressDialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(style);
            dialog.setIndeterminate(true);
            // Not cancelable, so back cannot dismiss it while a request runs; only hideProgress
            // ends it.
            dialog.setCancelable(false);
            progressDialogs.put(activity, dialog);
        }
        dialog.setMessage(message != null ? message : "لطفا صبر کنید...");
        if (!dialog.isShowing())
            dialog.show();
    }

    public static void hideProgress(Activity activity) {
        if (activity == null)
            return;
        // remove rather than get, so the next showProgress builds a fresh dialog, possibly in
        // another style.
        ProgressDialog dialog = progressDialogs.remove(activity);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /** Tells the user the session has ended (once per activity); OK returns to the login screen. */
    public static void showLoginRequired(final Activity activity) {
        if (activity.isFinishing())
            return;
        AlertDialog shown = loginDialogs.get(activity);
        // A login dialog already on screen is left as it is, so several expired requests show a
        // single dialog.
        if (shown != null && shown.isShowing())
            return;
        // The waiting dialog is closed first so it does not remain alongside the login dialog.
        hideProgress(activity);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("پایان نشست")
                .setMessage("نشست شما به پایان رسیده است. لطفا دوباره وارد شوید.")
                .setCancelable(false)
                .setPositiveButton("تایید", (d, which) -> {
                    // Drops the entry and clears the session's login-required flag before
                    // AppUtils.restart, so a later expiry can show the dialog again.
                    loginDialogs.remove(activity);
                    AppSession.loginRequired = false;
                    AppUtils.restart(activity, true);
                })
                .create();
        loginDialogs.put(activity, dialog);
        dialog.show();
    }

    /** @param finish when true, OK also closes the activity */
    public static void showError(final Activity activity, String message, final boolean finish) {
        if (activity == null || activity.isFinishing())
            return;
        // When finish is true the dialog cannot be cancelled, so the only way out is OK, which
        // closes the activity.
        new AlertDialog.Builder(activity)
                .setTitle("خطا")
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton("تایید", (d, which) -> {
                    if (finish)
                        activity.finish();
                })
                .show();
    }

    public static void showError(Activity activity, String message) {
        showError(activity, message, false);
    }

    public static void showApiError(Activity activity, ApiResponse response) {
        // Shows the response's message as a plain error and leaves the activity open.
        showError(activity, response.getMessage(), false);
    }

    public static void showMessage(Activity activity, String message) {
        if (activity == null || activity.isFinishing())
            return;
        new AlertDialog.Builder(activity)
                .setTitle("پیام")
                .setMessage(message)
                .setPositiveButton("تایید", null)
                .show();
    }

    /** Ends the wait and shows the outcome of a request. */
    public static void showResult(Activity activity, ApiResponse response) {
        hideProgress(activity);
        String message = response.getMessage();
        // A null or empty success message is replaced by a default success text. A failed response
        // shows its message as it is, even when null.
        if (response.isSuccess()) {
            showMessage(activity, message != null && message.length() > 0 ? message : "عملیات با موفقیت انجام شد.");
        } else {
            showError(activity, message);
        }
    }

    /** May be called from any thread. */
    public static void showToast(final Context context, final String message, final boolean longDuration) {
        // Posting to the main looper lets worker threads ask for a toast; the toast is made and
        // shown when the post runs.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
