/*
 * Finishes the upgrade purchase flow. It ignores results that arrive after the billing helper is
 * gone, and reports failures or purchases that fail isPurchaseValid. For the regular-upgrade SKU
 * it thanks the user, sets isFullVersion and refreshes the version status. Each error path and the
 * success path call onBillingChanged(false) to undo the state set when the flow was launched.
 */
package unnamed;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class PurchaseFinishedListener implements CameraEventListener {
    final MainActivity activity;

    public PurchaseFinishedListener(MainActivity act) {
        // Handles a result of 'purchase'
        this.activity=act;
    }

    /**
     * Callback that notifies when a purchase is finished.
     */
    @Override
    public void onPurchaseFinished(BillingResult result, BillingPurchase purchase) {
        DebugTrace.logMessage(DebugTrace.getMethodName(),"Purchase finished: " + result + ", purchase: " + purchase);
        // If we were disposed of in the meantime, quit.
        if (this.activity.billingHelper == null) return;

        if (result.isFailure()) {
            this.activity.reportError("Error purchasing: " + result);
            this.activity.onBillingChanged(false);
            return;
        }
        if (!this.activity.isPurchaseValid(purchase)) {
            this.activity.reportError("Error purchasing. Authenticity verification failed.");
            this.activity.onBillingChanged(false);
            return;
        }
        DebugTrace.logMessage(DebugTrace.getMethodName(),"Purchase successful.");

        // Only this SKU changes state. isFullVersion is set in memory here; InventoryQueryListener
        // writes the local record on a later successful inventory query.
        if (purchase.getSku().equals("smarteye_regular")) {
            // bought regular upgrade
            DebugTrace.logMessage(DebugTrace.getMethodName(),"Purchase is regular upgrade. Congratulating user.");
            this.activity.showAlert("Thank you for upgrading to regular version!");
            this.activity.isFullVersion=true;
            this.activity.updateVersionStatus();
            this.activity.onBillingChanged(false);
        }
    }
};
