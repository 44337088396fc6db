/*
 * show() opens an AlertDialog first and then reuses its message line for each outcome: no sensor,
 * no enrolled finger, a failed try or a system error. Listening to the sensor is tied to a
 * CancellationSignal kept in a field; dismiss() cancels it and closes the dialog, and both the
 * cancel button and a back-press route there. The listener must be set before a touch succeeds,
 * since success is reported only to the listener present at that moment.
 */
package core.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Asks for a fingerprint on the device's sensor and tells the listener once it is recognised.
 */
public class FingerprintDialog {

    public interface OnVerified {
        void onVerified();
    }

    private final Activity activity;
    private OnVerified listener;
    private AlertDialog dialog;
    private CancellationSignal cancellation;

    public FingerprintDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnVerified(OnVerified listener) {
        this.listener = listener;
    }

    /** Shows the dialog and listens to the sensor; without a sensor or a fingerprint it says so. */
    public void show() {
        // The dialog is shown before the sensor checks so that a failed check replaces its message
        // instead of returning with nothing on screen.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("ورود با اثر انگشت")
                .setMessage("انگشت خود را روی حسگر اثر انگشت قرار دهید.")
                .setNegativeButton("انصراف", (d, which) -> dismiss())
                .setOnCancelListener(d -> dismiss())
                .create();
        dialog.show();

        FingerprintManager manager = activity.getSystemService(FingerprintManager.class);
        if (manager == null || !manager.isHardwareDetected()) {
            dialog.setMessage("این دستگاه حسگر اثر انگشت ندارد.");
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            dialog.setMessage("هیچ اثر انگشتی روی این دستگاه ثبت نشده است.");
            return;
        }
        cancellation = new CancellationSignal();
        // No CryptoObject is passed, so success only means a fingerprint enrolled on this device
        // matched.
        manager.authenticate(null, cancellation, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Cleared so a later dismiss() does not cancel an operation that has already
                // ended.
                cancellation = null;
                if (listener != null)
                    listener.onVerified();
            }

            @Override
            public void onAuthenticationFailed() {
                dialog.setMessage("اثر انگشت شناسایی نشد، دوباره تلاش کنید.");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // dismiss() cancels the signal, which reports FINGERPRINT_ERROR_CANCELED; skipping
                // that code keeps a closing dialog from showing a cancel error.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                    dialog.setMessage(errString);
            }
        }, null);
    }

    /** Stops listening and closes the dialog. */
    public void dismiss() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
