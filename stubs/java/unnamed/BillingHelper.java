// Stand-in for in-app billing through the phone's app store, which can't be had here.
// It answers unpaid: setup succeeds, the inventory owns nothing, every purchase flow fails.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingHelper {
    private static String ownedForTest;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public BillingHelper(Context context, String publicKey) {
    }

    /** Tests only: the next inventory queries own this sku (null owns nothing). */
    public static void setOwnedForTest(String sku) {
        ownedForTest = sku;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final SetupFinishedListener listener) {
        post(() -> listener.onSetupFinished(new BillingResult(0, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryListener listener) {
        final BillingInventory inventory = new BillingInventory(ownedForTest);
        post(() -> listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), inventory));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, final CameraEventListener listener, String extraData) {
        post(() -> listener.onPurchaseFinished(new BillingResult(3, "Billing unavailable"), null));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable callback) {
        mainHandler.post(() -> { if (!disposed) callback.run(); });
    }
}
