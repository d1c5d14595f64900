/*
 * Builds a plain-text ACTION_SEND intent with the app name as its subject and the store link as
 * its text.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dradalia.camerafi.smarteye.MenuActivity;
import com.dradalia.camerafi.smarteye.R;

/**
 * Shares the app's store link as text through a chooser.
 */
public class ShareAppClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public ShareAppClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        String appName = this.activity.getResources().getString(R.string.app_name);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        intent.putExtra(Intent.EXTRA_TEXT, "market://details?id=com.dradalia.camerafi.smarteye");
        // The chooser is titled with the app name and asks the user to pick a target app each time
        // instead of using a stored default.
        this.activity.startActivity(Intent.createChooser(intent, appName));
    }
}
