/*
 * Handles the purchase dialog's confirm button by reading the checked row of its single-choice
 * list. Row 0 starts the regular-upgrade billing flow; any other row opens the serial/coupon
 * dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ListView;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class PurchaseChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    private final ListView listView;
    /**
     * Event listener when an item of the dialog is clicked
     */
    public PurchaseChoiceListener(MainActivity act,ListView listView) {
        this.activity=act;
        this.listView=listView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is checked,
        // and that value takes the coupon branch.
        int position = listView.getCheckedItemPosition();
        DebugTrace.logMessage(DebugTrace.getMethodName(),"position : %d",position);

        if(position == 0) {
            //Regular upgrade
            this.activity.onBillingChanged(true);
            // onBillingChanged(true) is called before the flow launches. PurchaseFinishedListener
            // calls onBillingChanged(false) on its error paths and on the regular-upgrade success
            // path.
            this.activity.billingHelper.launchPurchaseFlow(this.activity, "smarteye_regular", 10001, this.activity.cameraEventHandler, "");

        } else {//Redeem Coupon Selected
            MainActivity.callShowSerialDialog(this.activity);
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }
}
