/*
 * Shows a brief white flash after a still capture. The constructor looks up the overlay view; run
 * posts ShowCompleteRunnable, sleeps 100 ms off the UI thread, then posts HideCompleteRunnable.
 * Both runnables reach the overlay through their owner's imageView field.
 */
package unnamed;

import android.widget.ImageView;

import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;

public class TakePictureCompleteThread extends Thread {
    final MainActivity activity;

    ImageView imageView;

    public TakePictureCompleteThread(MainActivity act) {
        super();
        this.activity=act;
        
        // The view is looked up once at construction, so run and both runnables use the same view.
        imageView  = (ImageView) this.activity.findViewById(R.id.imageViewTakePictureComplete);

    }

    @Override
    public void run() {
        super.run();
        DebugTrace.enterMethod("TakePictureCompleteThread " + DebugTrace.getMethodName());

        try {
            this.activity.runOnUiThread(new ShowCompleteRunnable(this));
            // If the sleep is interrupted, the hide step is skipped and the overlay stays visible.
            Thread.sleep(100);
            this.activity.runOnUiThread(new HideCompleteRunnable(this));
        } catch (Exception e) {
            DebugTrace.logMessage("TakePictureCompleteThread " + DebugTrace.getMethodName(),e.getMessage());
        }

        DebugTrace.exitMethod("TakePictureCompleteThread " + DebugTrace.getMethodName());

    }

}
