/*
 * Handles the end of in-app billing setup for the main activity. A failed result turns purchasing
 * off and reports the error. Success starts an asynchronous inventory query whose callback is the
 * activity's shutterEventHandler. The billingHelper null check skips that query when the helper
 * was torn down before setup completed.
 */
package unnamed;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class BillingSetupListener implements SetupFinishedListener {

    final MainActivity activity;

    public BillingSetupListener(MainActivity act) {
        this.activity=act;
    }

    // Callback for when setup process finishes
    @Override
    public void onSetupFinished(BillingResult result) {
        DebugTrace.logMessage(DebugTrace.getMethodName(),"Starting IAB Setup finished.");

        // On failure the activity's enabled flag is cleared. MainButtonListener checks that flag
        // before opening the purchase dialog, so the purchase button does nothing for the rest of
        // this activity's life.
        if (!result.isSuccess()) {
            // There was a problem.
            this.activity.enabled = false;
            this.activity.reportError("Problem setting up in-app billing: " + result);
            return;
        }

        // Have we been disposed of in the meantime? If so, quit.
        if (this.activity.billingHelper == null) return;

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        DebugTrace.logMessage(DebugTrace.getMethodName(),"Setup successful. Querying inventory.");
        this.activity.billingHelper.queryInventoryAsync(this.activity.shutterEventHandler);
    }
};
