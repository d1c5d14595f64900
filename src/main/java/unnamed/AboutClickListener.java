/*
 * Shows an About dialog with the app icon and name. It lists the app version from CameraFi and the
 * library and jar versions read from the shared MainActivity.camera.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.MenuActivity;
import com.dradalia.camerafi.smarteye.R;

public class AboutClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public AboutClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        // MainActivity.camera must already be set when the button is clicked, because both
        // versions are read from it.
        String message = String.format("Version : %s\nLibrary version : %s\nJar version : %s", CameraFi.getVersionName(),
                MainActivity.camera.getLibraryVersion(), MainActivity.camera.getJarVersion());
        new AlertDialog.Builder(activity)
            .setIcon(R.drawable.ic_launcher)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
