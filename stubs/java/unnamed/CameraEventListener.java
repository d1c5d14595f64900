// Stand-in for in-app billing through the phone's app store, which can't be had here.
// Purchase-finished listener (not com.dradalia.usb.CameraEventListener).
package unnamed;

public interface CameraEventListener {
    void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
}
