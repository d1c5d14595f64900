/*
 * Robolectric tests of the screens reached from MainActivity while a camera is open: menu spinners
 * that are stored at once and applied on back, camera switching, the about, share and feedback
 * actions, volume keys and save prefixes, the save location with an added SD card folder, and the
 * system information mail. setUp builds the USB tree, attaches the camera, starts MainActivity,
 * gives its texture view a surface and waits until the registry has a current camera. tearDown
 * destroys the activity and puts back the statics of MainActivity, CameraFi and
 * MediaFileListActivity that the tests change. Screens are chained by building each activity from
 * the intent its parent started: openMenu does this for MenuActivity, and next goes one level
 * further.
 */
package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.file_list.MediaFileListActivity;
import com.dradalia.usb.UVCCamera;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import unnamed.IdRes;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Expected text of the share intent and data of the rate intent.
     */
    static final String STORE = "market://details?id=com.dradalia.camerafi.smarteye";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    ActivityController<MainActivity> ctl;
    /**
     * main comes from setUp; menu is only set once openMenu has run.
     */
    MainActivity main;
    MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        // as on a device: a spinner tells its listener of a selection when laid out, not in setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        CameraFi.DEBUG = true;
        StandInHost.writeUsbTree(tmp.newFolder("usb"));
        StandInHost.attachCamera(RuntimeEnvironment.getApplication());
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        main = ctl.get();
        // Lets the work posted during activity setup run before the surface becomes available.
        idle();
        StandInHost.makeSurfaceAvailable((UVCCameraTextureView) main.findViewById(R.id.UVCCameraTextureView1));
        StandInHost.await(() -> CameraFi.getCameraRegistry(MainActivity.camera).hasCurrentCamera());
    }

    @After
    public void tearDown() {
        ctl.pause().stop().destroy();
        // A fresh CameraFi keeps the next test from inheriting this test's settings and open
        // camera.
        MainActivity.camera = new CameraFi();
        // Puts back the volume that the menu test changes to 80.
        MainActivity.inputVolume = 50;
        MediaFileListActivity.configure(0, null, null, false, null);
        CameraFi.DEBUG = false;
        CameraFi.mIsExternal = false;
        CameraFi.bOnSurfaceTextureDestroyed = true;
        System.clearProperty("camerafi.usb.devices");
        // Cleared so the real-spinner behaviour set in setUp stays within this class.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void openMenu() {
        main.findViewById(R.id.imageViewMenu).performClick();
        // Builds MenuActivity from the intent MainActivity actually started, so it gets the same
        // extras a device would pass.
        menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    <T extends Activity> T next(Class<T> type, int viewId) {
        openMenu();
        menu.findViewById(viewId).performClick();
        // The same step one level down: the clicked menu row's intent builds the requested
        // activity.
        return Robolectric.buildActivity(type, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        // button takes the AlertDialog constants BUTTON_POSITIVE, BUTTON_NEGATIVE or
        // BUTTON_NEUTRAL; the idle runs whatever the click posts.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void menuStoresChoicesLetsFirstLayoutPassAndBackAppliesThem() throws Exception {
        CameraFi camera = MainActivity.camera;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // A copy, so the baseline cannot change along with the preferences.
        HashMap<String, ?> before = new HashMap<>(prefs.getAll());
        openMenu();
        // Spinner listeners fire on the first layout, and that pass must not write any preference.
        assertEquals(before, prefs.getAll());
        menu.videoSizeSpinner.setSelection(1);
        menu.viewModeSpinner.setSelection(1);
        menu.audioRecordingSpinner.setSelection(1);
        menu.sampleRateSpinner.setSelection(1);
        // With real spinner selection the listeners only run when this idle lays the spinners out.
        idle();
        // Each choice reaches camera at once, before back is pressed.
        assertEquals(1, camera.getCurDeviceLocation());
        assertEquals(1, camera.getViewMode());
        assertTrue(camera.getUseBuiltInMicrophone());
        assertEquals(1, camera.getCurAudioLocation());
        menu.volumeControlText.performClick();
        ((SeekBar) dialog().findViewById(R.id.seekBarAudioInputControl)).setProgress(80);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(80, MainActivity.inputVolume);

        // The video size is not applied yet: 640 × 480 = 307200 pixels until back reopens the
        // camera.
        assertEquals(640 * 480, (int) ReflectionHelpers.getField(camera, "resolution"));
        Object old = CameraFi.getCamera(camera);
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(menu.isFinishing());
        // Back must reopen the camera: getCamera returns a new object and the registry has a
        // current camera, after which the size is 1280 × 720 = 921600.
        StandInHost.await(() -> CameraFi.getCamera(camera) != old && CameraFi.getCameraRegistry(camera).hasCurrentCamera());
        assertEquals(1280 * 720, (int) ReflectionHelpers.getField(camera, "resolution"));
    }

    @Test
    public void menuCameraSpinnerShowsTheOpenCameraAndBackOpensThePickedOne() throws Exception {
        // A second device at 001/004 with product 0x2248; the test expects it at index 1 of
        // getUsbDevices, and opened() confirms this by product ID.
        StandInHost.attachCamera(main, "/dev/bus/usb/001/004", 0x2248);
        List devices = MainActivity.camera.getUSBMonitor().getUsbDevices();
        main.findViewById(R.id.imageViewSelectCamera).performClick();
        idle();
        ((Spinner) dialog().findViewById(R.id.spinner1)).setSelection(1);
        press(DialogInterface.BUTTON_POSITIVE);
        StandInHost.await(() -> opened(devices.get(1)));
        openMenu();
        // The menu spinner shows the camera that was opened from the main screen.
        assertEquals(1, menu.cameraSpinner.getSelectedItemPosition());
        menu.cameraSpinner.setSelection(0);
        idle();
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandInHost.await(() -> opened(devices.get(0)));
    }

    /** The preview start task has run for a camera newly opened on that device. */
    static boolean opened(Object device) {
        // True only when a UVCCamera exists, it is the registry's current camera by identity, and
        // its PID equals the device's product ID.
        UVCCamera camera = MainActivity.camera.getUVCCamera();
        return camera != null && camera == CameraFi.getCameraRegistry(MainActivity.camera).getCurrentCamera()
                && camera.getPID() == ((UsbDevice) device).getProductId();
    }

    @Test
    public void aboutShowsVersions() {
        openMenu();
        menu.findViewById(R.id.textViewAbout).performClick();
        String message = shadowOf(dialog()).getMessage().toString();
        assertTrue(message.contains("Version : " + CameraFi.getVersionName()));
        assertTrue(message.contains(MainActivity.camera.getLibraryVersion()));
        assertTrue(message.contains(MainActivity.camera.getJarVersion()));
    }

    @Test
    public void shareAndFeedbackStartTheirIntents() {
        openMenu();
        menu.findViewById(R.id.textView_share).performClick();
        // Share goes through a chooser whose wrapped SEND intent carries the store address as
        // text.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        menu.findViewById(R.id.textViewFeedback).performClick();
        // In the feedback dialog, the negative button opens the store page and the neutral button
        // starts a bug-report mail that includes the attached camera's VID and PID.
        press(DialogInterface.BUTTON_NEGATIVE);
        Intent rate = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
        menu.findViewById(R.id.textViewFeedback).performClick();
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent mail = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[" + menu.getString(R.string.report_a_bug) + "]"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("VID : 0x1b3f, PID : 0x2247"));
    }

    @Test
    public void moreSettingsStoreVolumeKeysAndPrefixes() {
        MoreCameraSettingsActivity more = next(MoreCameraSettingsActivity.class, R.id.textView_more_camera_settings);
        more.findViewById(R.id.linear_layout_volume_keys).performClick();
        AlertDialog keys = dialog();
        ListView list = keys.findViewById(R.id.listViewVolumeKeys);
        // Clicking row 1 stores volume key function 1 and dismisses the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, MainActivity.camera.getVolumeKeyFunction());
        assertFalse(keys.isShowing());
        // The array index is the prefix type given to getPrefix: 0 is image and 1 is video.
        int[] rows = { R.id.linear_layout_save_image_prefix, R.id.linear_layout_save_video_prefix };
        for (int type = 0; type < 2; type++) {
            more.findViewById(rows[type]).performClick();
            ((EditText) dialog().findViewById(R.id.editViewSavePrefix)).setText("P" + type);
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals("P" + type, MainActivity.camera.getPrefix(type));
        }
    }

    /** A second external files folder: the SD card. */
    @Implements(className = "android.app.ContextImpl")
    public static class SdCard extends ShadowContextImpl {
        /**
         * Set by the test before any activity asks for external folders; it is static because
         * Robolectric creates the shadow instance itself.
         */
        static File dir;

        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The second entry is the folder that save location 1 picks.
            return new File[] { getExternalFilesDir(type), dir };
        }
    }

    @Test
    @Config(shadows = SdCard.class)
    public void saveLocationLabelsAndMediaListFollowTheChoice() throws Exception {
        SdCard.dir = tmp.newFolder("sd");
        MoreCameraSettingsActivity more = next(MoreCameraSettingsActivity.class, R.id.textView_more_camera_settings);
        idle();
        TextView image = more.findViewById(R.id.textViewSelectSaveLocationImage);
        TextView video = more.findViewById(R.id.textViewSelectSaveLocationVideo);
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
        // With save location 0, the image label is the public DCIM path followed by /SmartEye.
        assertEquals(more.getString(R.string.image) + ":" + dcim + "/SmartEye", image.getText().toString());
        more.saveLocationSpinner.setSelection(1);
        idle();
        assertEquals(1, MainActivity.camera.getSaveLocation());
        // After choosing location 1, both labels move to the SD card folder; the video path is
        // built as SmartEYE/SmartEye_Video.
        assertEquals(more.getString(R.string.image) + ":" + SdCard.dir + "/SmartEye", image.getText().toString());
        assertEquals(more.getString(R.string.video) + ":" + SdCard.dir + "/SmartEYE/SmartEye_Video", video.getText().toString());

        // A file placed only on the SD card must show as the first row of the media list opened
        // from the preview button, so the list follows the chosen location.
        assertTrue(new File(SdCard.dir, "SmartEye").mkdir() && new File(SdCard.dir, "SmartEye/sd.jpg").createNewFile());
        main.findViewById(R.id.imageViewPreView).performClick();
        MediaFileListActivity media = Robolectric.buildActivity(MediaFileListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ListView rows = media.findViewById(IdRes.filelist);
        assertEquals("sd.jpg", ((TextView) rows.getChildAt(0).findViewById(IdRes.text)).getText().toString());
    }

    @Test
    public void systemInformationShowsAndMailsIt() {
        SystemInformationActivity info = next(SystemInformationActivity.class, R.id.textView_system_information);
        // The information text starts with the model and includes the attached camera's VID and
        // PID.
        String shown = ((TextView) info.findViewById(R.id.textView2)).getText().toString();
        assertTrue(shown.startsWith("Model : ") && shown.contains("VID : 0x1b3f, PID : 0x2247"));
        TextView option = info.findViewById(R.id.radio1);
        option.performClick();
        ((EditText) info.findViewById(R.id.editText1)).setText("typed");
        info.findViewById(R.id.buttonSendEmail).performClick();
        Intent mail = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject combines the app name, version and selected option text; the body is the
        // shown text, a newline, then what was typed.
        assertEquals("[SystemInformation][" + info.getString(R.string.app_name) + " v" + CameraFi.getVersionName() + "]["
                + option.getText() + "]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(shown + "\ntyped", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
