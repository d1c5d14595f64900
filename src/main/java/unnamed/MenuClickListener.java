/*
 * Forwards every click, from whichever view it is attached to, to
 * MenuActivity.onMoreSettingsClicked for its activity.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MenuActivity;

public class MenuClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public MenuClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        MenuActivity.onMoreSettingsClicked(activity);
    }
}
