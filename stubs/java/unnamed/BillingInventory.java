// Stand-in for in-app billing through the phone's app store, which can't be had here.
package unnamed;

public class BillingInventory {
    private final String ownedSku;

    BillingInventory(String ownedSku) {
        this.ownedSku = ownedSku;
    }

    public BillingPurchase getPurchase(String sku) {
        return sku.equals(ownedSku) ? new BillingPurchase(sku) : null;
    }
}
