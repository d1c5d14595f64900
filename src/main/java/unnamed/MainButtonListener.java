/*
 * One click handler for the main screen's buttons, switching on view id. It covers camera
 * selection, menu, capture mode toggle, shutter, purchase, focus reset, media list, the log
 * buttons, and the rotation/flip panel. Rotation and mirror values live in MainActivity statics
 * and are pushed to the shared camera after every change, so the statics and the preview stay in
 * step.
 */
package unnamed;

import android.view.View;

import com.dradalia.camerafi.TextLog;
import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;

public class MainButtonListener implements View.OnClickListener{
    final MainActivity activity;
    public MainButtonListener(MainActivity act){
        this.activity=act;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Destroys and clears any open UVC camera, then sets device location to -1 before
            // showing the device dialog, so no device is current while the user chooses.
            case R.id.imageViewSelectCamera:
                if (MainActivity.camera.getUVCCamera() != null) {
                    MainActivity.camera.getUVCCamera().destroy();
                    MainActivity.camera.setUVCCamera_null();
                }
                MainActivity.camera.setCurDeviceLocation(-1);
                UsbDeviceDialog.show(this.activity);
                break;
            case R.id.imageViewMenu:
                this.activity.openMenuActivity();
                break;
            case R.id.imageViewCaptureMode:
                // Capture mode 0 means still photos and 1 means recording, as the shot button
                // below shows. After toggling, the UI is refreshed.
                MainActivity.setCaptureMode(MainActivity.getCaptureMode() == 0 ? 1 : 0);
                MainActivity.callUpdateUi(this.activity);
                break;
            case R.id.imageViewShot:
                // In photo mode the flash feedback thread starts only when takePicture returns
                // true. In record mode the same button toggles recording and then refreshes the
                // UI.
                if (MainActivity.getCaptureMode() == 0) {
                    if (MainActivity.camera.takePicture()) {
                        this.activity.startCaptureThread();
                    }
                } else {
                    if (!MainActivity.isRecording(this.activity)) {
                        MainActivity.callStartRecording(this.activity);
                    } else {
                        MainActivity.callStopRecording(this.activity);
                    }
                    MainActivity.callUpdateUi(this.activity);
                }
                break;
            case R.id.imageViewPurchase:
                // enabled is cleared when billing setup fails, so in that case the purchase dialog
                // never opens.
                if(this.activity.enabled)
                    MainActivity.callShowPurchaseDialog(this.activity);
                break;
            case R.id.imageViewFocus:
                MainActivity.callSendDefaultControl(this.activity);
                break;
            case R.id.imageViewPreView:
                MainActivity.callOpenMediaList(this.activity);
                break;
            case R.id.buttonViewLog:
                TextLog.ViewLog();
                break;
            case R.id.buttonResetLog:
                TextLog.reset();
                break;
            case R.id.imageViewRotation:
                // Toggles the rotation panel and highlights its button; background resource 0
                // clears the highlight.
                if (MainActivity.getRotationLayout(this.activity).getVisibility() == View.VISIBLE) {
                    MainActivity.getRotationLayout(this.activity).setVisibility(View.INVISIBLE);
                    MainActivity.getRotationImageView(this.activity).setBackgroundResource(0);
                } else {
                    MainActivity.getRotationLayout(this.activity).setVisibility(View.VISIBLE);
                    MainActivity.getRotationImageView(this.activity).setBackgroundResource(R.drawable.ratation_background1);
                }
                break;
            case R.id.imageViewRotation1:
                // Adds 90 and then reduces modulo 360, so 270 + 90 = 360 becomes 0.
                MainActivity.setRotation(MainActivity.getRotation() + 90);
                MainActivity.setRotation(MainActivity.getRotation() % 360);
                MainActivity.camera.setRotation(MainActivity.getRotation());
                break;
            case R.id.imageViewRotation2:
                // Java's % keeps the sign of the dividend, so rotation can go negative: 0 - 90 =
                // -90, and -270 - 90 = -360 becomes 0. Stored values therefore range from -270 to
                // 270.
                MainActivity.setRotation(MainActivity.getRotation() - 90);
                MainActivity.setRotation(MainActivity.getRotation() % 360);
                MainActivity.camera.setRotation(MainActivity.getRotation());
                break;
            case R.id.imageViewRotation3:
                // Adds 180: 90 becomes 270, and 270 becomes 450, which reduces to 90.
                MainActivity.setRotation(MainActivity.getRotation() + 180);
                MainActivity.setRotation(MainActivity.getRotation() % 360);
                MainActivity.camera.setRotation(MainActivity.getRotation());
                break;
            case R.id.imageViewRotation4:
                // Math.abs lets negative angles pass the same test. At multiples of 180 (e.g. 0 or
                // -180) this button toggles scaleY; otherwise (e.g. 90 or -270) it toggles scaleX.
                // Each toggle switches between 1 and -1.
                if (Math.abs(MainActivity.getRotation()) % 180 == 0) {
                    MainActivity.setScaleY(MainActivity.getScaleY() == 1 ? -1 : 1);
                    MainActivity.camera.setScale(MainActivity.getScaleX(), MainActivity.getScaleY());
                } else {
                    MainActivity.setScaleX(MainActivity.getScaleX() == 1 ? -1 : 1);
                    MainActivity.camera.setScale(MainActivity.getScaleX(), MainActivity.getScaleY());
                }
                break;
            case R.id.imageViewRotation5:
                // The opposite axis choice from the previous button: scaleX at multiples of 180,
                // scaleY otherwise.
                if (Math.abs(MainActivity.getRotation()) % 180 == 0) {
                    MainActivity.setScaleX(MainActivity.getScaleX() == 1 ? -1 : 1);
                    MainActivity.camera.setScale(MainActivity.getScaleX(), MainActivity.getScaleY());
                } else {
                    MainActivity.setScaleY(MainActivity.getScaleY() == 1 ? -1 : 1);
                    MainActivity.camera.setScale(MainActivity.getScaleX(), MainActivity.getScaleY());
                }
                break;
        }

    }
}
