package app.loan.core;

/**
 * Remembers whether the one-time password of the current recovery has arrived.
 */
public class VerificationHelper {

    /**
     * Keeps its last value for the whole process; nothing here resets it between recoveries.
     */
    private static boolean otpReceived;

    public static boolean isOtpReceived() {
        return otpReceived;
    }

    public static void setOtpReceived(boolean otpReceived) {
        VerificationHelper.otpReceived = otpReceived;
    }
}
