/*
 * FocusTouchListener posts this one second after a tap to hide the focus marker. Hiding the marker
 * also allows the next tap-to-focus, which only fires while the marker is invisible.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.smarteye.MainActivity;

class HideFocusRunnable implements Runnable {
    final FocusTouchListener owner;
    HideFocusRunnable(FocusTouchListener owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        MainActivity.getFocus2ImageView(owner.activity).setVisibility(View.INVISIBLE);
    }
}
