/*
 * Shows a short toast for messages whose what is 1, using msg.obj as the text and
 * MainActivity.instance as context. The toast appears only while the global show-toast switch is
 * on; other message codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugTrace;
import com.dradalia.camerafi.smarteye.MainActivity;

public class ToastHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        if (msg.what ==  1) {
            // show toast
            String toastText = (String) msg.obj;
            if ( CameraFi.mShowToastMessage) {
                Toast.makeText(MainActivity.instance, toastText, Toast.LENGTH_SHORT).show();
            }
        }
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }
}
