/*
 * Handles the three buttons of the menu's feedback dialog. Neutral (bug report) and positive
 * (feature suggestion) both compose an email through EmailSender and differ only in subject
 * keyword and body. Negative opens this package's market details page with an ACTION_VIEW intent
 * so the user can rate the app.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.MenuActivity;
import com.dradalia.camerafi.smarteye.R;

public class FeedbackDialogListener implements DialogInterface.OnClickListener{
    final MenuActivity activity;

    public FeedbackDialogListener(MenuActivity act) {
        this.activity=act;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button value does nothing.
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_POSITIVE:
                // Report a bug or suggest a feature.
                String templateKeyword = (which == DialogInterface.BUTTON_NEUTRAL)? this.activity.getResources().getString(R.string.report_a_bug) : this.activity.getResources().getString(R.string.suggest_a_feature);
                // The subject has the form [keyword][app name vVersion]. Only the bug report
                // attaches system info, built from the connected camera info stored in
                // CameraInfoPrefs; a feature suggestion sends an empty body.
                String subject = String.format("[%s][%s v%s]", templateKeyword, this.activity.getResources().getString(R.string.app_name), CameraFi.getVersionName());
                String body = (which == DialogInterface.BUTTON_NEUTRAL) ? EmailSender.buildSystemInfo(CameraInfoPrefs.getConnectedCameraInfo(this.activity)) : "";
                EmailSender.sendEmail(this.activity, subject, body);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Rate application.
                Intent ratingIntent = new Intent(Intent.ACTION_VIEW);
                ratingIntent.setData(Uri.parse("market://details?id=com.dradalia.camerafi.smarteye"));
                this.activity.startActivity(ratingIntent);
                break;
        }
    }
}
