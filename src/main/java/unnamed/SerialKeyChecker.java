/*
 * Adapts SerialKeyAuth to MainActivity. The static helpers forward to the base class, and the
 * three callbacks update the activity's regular-version flag. A non-null dialog marks a coupon
 * registration the user started, which gets alerts. A null dialog marks a silent start-up check.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;

import com.dradalia.camerafi.smarteye.MainActivity;

/** The serial-key check against the licence server, with (coupon dialog) or without (start-up re-check) a dialog. */
public class SerialKeyChecker extends SerialKeyAuth {

    public SerialKeyChecker(Context ctx, String serialKey, String email, AlertDialog dialog, Boolean authenticated) {
        super(ctx, serialKey, email, dialog, authenticated);
    }

    public static void loadRecord(Context ctx, Record record) {
        loadAuthInfo(ctx, record);
    }

    public static String encode(String head, String tail, String body) {
        return joinSerialKey(head, tail, body);
    }

    public static String normalize(String serialKey) {
        return formatSerialKey(serialKey);
    }

    private MainActivity activity() {
        // The context passed in must be a MainActivity, or every callback fails with
        // ClassCastException.
        return (MainActivity) context;
    }

    @Override
    protected void onAuthSuccess() {
        activity().isRegular = true;
        activity().updateVersionStatus();
        // Success marks the activity regular in both cases; only the dialog case closes the dialog
        // and thanks the user.
        if (dialog != null) {
            dialog.dismiss();
            activity().showAlert("Your coupon is registered. Thank you for upgrading to regular version!");
        }
    }

    @Override
    protected void onAuthFail(String code) {
        if (dialog != null) {
            activity().showAlert("Coupon registration failed (code: " + code + ").");
        } else {
            // Only the silent check downgrades the version, so a failed coupon entry leaves the
            // current status unchanged.
            activity().isRegular = false;
            activity().updateVersionStatus();
            // the device-status thread starts the trial countdown once it sees the camera
            activity().startVaultThread();
        }
    }

    @Override
    protected void onAuthError() {
        if (dialog != null) {
            // A server error changes no state, and without a dialog nothing is shown.
            activity().showAlert("Cannot reach the registration server. Please try again later.");
        }
    }
}
