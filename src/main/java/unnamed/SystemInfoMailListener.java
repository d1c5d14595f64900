/*
 * Click handler that sends a support email from a SystemInformationActivity. It sets the
 * activity's subject from the app name, version and selected option. It then sends the activity's
 * body followed by a newline and the text typed into editText1.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.camerafi.smarteye.SystemInformationActivity;

public class SystemInfoMailListener implements View.OnClickListener {
    final SystemInformationActivity activity;

    public SystemInfoMailListener(final SystemInformationActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Overwrites the activity's subject field on every click.
        activity.subject = String.format("[SystemInformation][%s v%s][%s]",
                activity.getResources().getString(R.string.app_name),
                CameraFi.getVersionName(),
                activity.selectedOption);
        String messageString = String.format("\n%s",activity.editText1.getText().toString());

        EmailSender.sendEmail(activity, activity.subject, activity.body + messageString);

    }

}
