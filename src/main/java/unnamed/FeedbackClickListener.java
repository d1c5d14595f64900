/*
 * Forwards a click to MenuActivity.onFeedbackClicked, passing the activity it was built with.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MenuActivity;

public class FeedbackClickListener implements View.OnClickListener {
    final MenuActivity activity;
    public FeedbackClickListener(MenuActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        MenuActivity.onFeedbackClicked(activity);
    }
}
