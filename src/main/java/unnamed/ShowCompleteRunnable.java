/*
 * First half of the capture flash. On the UI thread it paints the completion overlay white and
 * makes it visible; HideCompleteRunnable later hides it.
 */
package unnamed;

import android.graphics.Color;
import android.widget.ImageView;

class ShowCompleteRunnable implements Runnable {
    final TakePictureCompleteThread owner;
    ShowCompleteRunnable(TakePictureCompleteThread owner){
        this.owner=owner;
    }
    @Override
    public void run() {
        owner.imageView.setBackgroundColor(Color.WHITE);
        owner.imageView.setVisibility(ImageView.VISIBLE);
    }
}
