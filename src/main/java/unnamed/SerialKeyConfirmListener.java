/*
 * Confirm handler for the coupon dialog. It reads the typed key, passes it through
 * SerialKeyChecker.encode and normalize, and takes the email from the spinner. If the result is 19
 * characters long and an email is selected, it hands the key, email and dialog to a new
 * SerialKeyChecker. Otherwise it shows an alert asking for both, and the dialog stays open.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;

public class SerialKeyConfirmListener implements View.OnClickListener {
    final MainActivity activity;
    private final LinearLayout layout;
    private final Spinner spinner;
    private final AlertDialog dialog;

    public SerialKeyConfirmListener( MainActivity activity,LinearLayout layout,Spinner spinner, AlertDialog dialog) {
        this.activity=activity;
        this.layout=layout;
        this.spinner=spinner;
        this.dialog=dialog;
    }

    @Override
    public void onClick(View v) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        String
                couponNumber;
        String email;
        couponNumber = ((EditText)layout.findViewById(R.id.editTextSerialkey)).getText().toString();
        // The length test below applies to the key after encode and normalize, not to the raw
        // input.
        couponNumber= SerialKeyChecker.encode("005","005", couponNumber);
        couponNumber= SerialKeyChecker.normalize(couponNumber);

        // A null selection becomes an empty email for logging only; the check below rejects that
        // case anyway.
        if(spinner.getSelectedItem()==null)
        {
            email="";
        }else{
            email= spinner.getSelectedItem().toString();
        }
        DebugTrace.logMessage(DebugTrace.getMethodName(),"serialkey length : %d", couponNumber.length());
        DebugTrace.logMessage(DebugTrace.getMethodName(),"email : "+ email);

        if (couponNumber.length() == 19 && spinner.getSelectedItem()!=null) {

            // The object is created only for its constructor's effects, and no reference is kept.
            // It uses MainActivity.instance rather than the activity field.
            new SerialKeyChecker(MainActivity.instance, couponNumber ,
                    email ,dialog, true);
        } else {
            new AlertDialog.Builder( MainActivity.instance)
                    .setMessage(R.string.enter_coupon_email)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            DebugTrace.logMessage(DebugTrace.getMethodName(),"Please enter your coupon and e-mail");
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }


}
