/*
 * TakePictureCompleteThread posts this to the UI thread to hide the capture flash overlay after
 * its short display.
 */
package unnamed;

import android.widget.ImageView;

class HideCompleteRunnable implements Runnable {
    final TakePictureCompleteThread owner;
    HideCompleteRunnable(TakePictureCompleteThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        owner.imageView.setVisibility(ImageView.INVISIBLE);
    }
}
