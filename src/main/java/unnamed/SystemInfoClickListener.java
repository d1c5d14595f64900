/*
 * Forwards a click to MenuActivity.onSystemInfoClicked with the stored activity.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MenuActivity;

public class SystemInfoClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public SystemInfoClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        MenuActivity.onSystemInfoClicked(activity);
    }
}
