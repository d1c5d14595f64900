// Stand-in for in-app billing through the phone's app store, which can't be had here.
package unnamed;

public interface SetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
