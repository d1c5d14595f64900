/*
 * Decides whether the app is unlocked once the billing inventory query returns. On a normal
 * success it checks the regular-upgrade purchase, sets isFullVersion, and writes an encrypted
 * record of the device MAC address to a local file, adding a PURCHASED marker if bought. On
 * response 6 it reads that file back instead. Both paths then refresh the version status and call
 * onBillingChanged(false).
 */
package unnamed;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class InventoryQueryListener implements QueryInventoryListener {
    final MainActivity activity;
    public InventoryQueryListener(MainActivity act) {
        this.activity=act;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, BillingInventory inventory) {

        DebugTrace.logMessage(DebugTrace.getMethodName(),"Query inventory finished.");

        // Have we been disposed of in the meantime? If so, quit.
        if (this.activity.billingHelper == null) return;

        // Response 6 is handled as a second non-error path. Any other failure only reports the
        // error and leaves isFullVersion and the local file unchanged.
        if (result.isFailure() && result.getResponse() != 6) {
            this.activity.reportError("Failed to query inventory: " + result);
        } else {
            String macAddress = this.activity.getMacAddress2(this.activity.getApplicationContext());
            String message;
            CipherHelper cipherHelper = new CipherHelper("CameraFiFoUSBCamera");

            if (result.getResponse() == 6) {
                // Fall back to the locally stored purchase record
                byte[] buff = this.activity.readFromFile("camerafi_purchase");
                // If the file is missing, isFullVersion keeps its previous value. The decrypted
                // record unlocks only when it contains both this device's MAC address and the
                // PURCHASED marker, so a record holding only the MAC address changes nothing.
                if (buff != null) {
                    message = cipherHelper.decrypt(buff);
                    int index = message.indexOf(macAddress);
                    int index2 = message.indexOf("PURCHASED");
                    if ((index != -1)&&(index2 != -1)) {
                        this.activity.isFullVersion = true;
                    }
                }
            } else {
                DebugTrace.logMessage(DebugTrace.getMethodName(),"Query inventory was successful.");

                // check purchase against our product ID
                BillingPurchase premiumPurchase = inventory.getPurchase("smarteye_regular");
                // Requires a purchase to exist and to pass isPurchaseValid; a purchase that is
                // found but invalid gives false.
                this.activity.isFullVersion = (premiumPurchase != null && this.activity.isPurchaseValid(premiumPurchase));

                DebugTrace.logMessage(DebugTrace.getMethodName(),"User is " + (this.activity.isFullVersion ? "PREMIUM" : "NOT PREMIUM"));

                // The file is rewritten on every successful query. A later non-purchase result
                // therefore replaces an earlier PURCHASED record with the MAC address alone.
                if (this.activity.isFullVersion) {
                    message = macAddress + ";" + "PURCHASED";
                    byte[] ciphertext = cipherHelper.encrypt(message);
                    this.activity.saveToFile("camerafi_purchase", ciphertext);
                } else {
                    message = macAddress;
                    byte[] ciphertext = cipherHelper.encrypt(message);
                    this.activity.saveToFile("camerafi_purchase", ciphertext);
                }
            }


            // Reached for both a successful query and response 6.
            this.activity.updateVersionStatus();
            this.activity.onBillingChanged(false);

            DebugTrace.logMessage(DebugTrace.getMethodName(),"Initial inventory query finished; enabling main UI.");
        }
    }
}
