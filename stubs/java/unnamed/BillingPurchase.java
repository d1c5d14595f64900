// Stand-in for in-app billing through the phone's app store, which can't be had here.
package unnamed;

public class BillingPurchase {
    private final String sku;

    public BillingPurchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "BillingPurchase(" + sku + ")";
    }
}
