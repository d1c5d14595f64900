/*
 * Exercises MainActivity's controls against an open camera: stills and recordings, audio levels,
 * rotation and mirroring, focus messages, layout in landscape, the volume key, camera selection,
 * USB status icons, detach, back-to-exit and the log buttons. setUp writes the USB tree, attaches
 * the camera and starts the activity. It then clears the tamper flag, marks the licence valid,
 * makes the preview surface available and waits until the registry has a current camera. Tests
 * read results from media-scanner paths, recorded files, view state and extension messages.
 * tearDown stops audio capture and resets the static capture mode, rotation, scale, exit flag and
 * camera.
 */
package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AudioCapturer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File usb;
    private UsbDevice camera;
    private ActivityController<MainActivity> ctl;
    private MainActivity a;
    private UVCCameraTextureView view;

    @Before
    public void setUp() throws Exception {
        CameraFi.DEBUG = true;
        usb = StandInHost.writeUsbTree(tmp.newFolder("usb"));
        camera = StandInHost.attachCamera(RuntimeEnvironment.getApplication());
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        idle();
        ReflectionHelpers.setField(MainActivity.camera, "tampered", false);
        ReflectionHelpers.setField(CameraFi.getLicenseChecker(MainActivity.camera), "valid", true);
        view = a.findViewById(R.id.UVCCameraTextureView1);
        StandInHost.makeSurfaceAvailable(view);
        StandInHost.await(() -> CameraFi.getCameraRegistry(MainActivity.camera).hasCurrentCamera());
    }

    @After
    public void tearDown() {
        // The AudioCapturer singleton and the audio source outlive the test, so capture is stopped
        // and both are cleared before the next one.
        AudioCapturer.getInstance(null).stopCapture();
        ReflectionHelpers.setStaticField(AudioCapturer.class, "instance", null);
        ShadowAudioRecord.clearSource();
        // Rotation and scale go back to defaults on the live camera before the activity is
        // destroyed, and again on MainActivity's static fields afterwards.
        MainActivity.camera.setRotation(0);
        MainActivity.camera.setScale(1, 1);
        ctl.pause().stop().destroy();
        MainActivity.camera = new CameraFi();
        MainActivity.setCaptureMode(0);
        MainActivity.setRotation(0);
        MainActivity.setScaleX(1);
        MainActivity.setScaleY(1);
        MainActivity.setExitPending(false);
        MainActivity.camera.setTouchFocus(0);
        CameraFi.DEBUG = false;
        CameraFi.mIsExternal = false;
        System.clearProperty("camerafi.usb.devices");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String scanned(String suffix) {
        // Returns the first path handed to the media scanner with the given ending, or null when
        // there is none.
        return ShadowMediaScannerConnection.getSavedPaths().stream().filter(p -> p.endsWith(suffix)).findFirst().orElse(null);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static int[] sent() {
        int[] msg = new int[8];
        // Fills eight ints through recvExtensionMsg with argument 4; tests compare them with the
        // controls an action should have produced.
        MainActivity.camera.recvExtensionMsg(msg, 4);
        return msg;
    }

    @Test
    public void shotInPhotoModeWritesStillAndFlashes() throws Exception {
        View flash = a.findViewById(R.id.imageViewTakePictureComplete);
        click(R.id.imageViewShot);
        assertTrue(new File(scanned(".jpg")).length() > 0);
        // The flash is finished on captureThread, so the test waits for that thread and then runs
        // what it posted to the main looper.
        a.captureThread.join();
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) flash.getBackground()).getColor());
        assertEquals(View.INVISIBLE, flash.getVisibility());
    }

    @Test
    public void captureModeThenShotRecordsWithRunningTimerAndScansFile() throws Exception {
        TextView time = a.findViewById(R.id.textViewRecordingTime);
        click(R.id.imageViewCaptureMode);
        click(R.id.imageViewShot);
        assertTrue(MainActivity.isRecording(a));
        // Real time and looper time both pass a second, so the recording timer has ticked past
        // 00:00:00 by either clock.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals("00:00:00", time.getText().toString());
        click(R.id.imageViewShot);
        assertFalse(MainActivity.isRecording(a));
        assertEquals(View.INVISIBLE, time.getVisibility());
        assertTrue(new File(scanned(".mp4")).length() > 0);
    }

    @Test
    public void peakSampleIsFoundAnywhereInTheBuffer() {
        byte[] pcm = new byte[64];
        // Read little-endian, the bytes at 40 and 41 form 0xD120, which is -12000. Its magnitude
        // is the expected peak, found far from the buffer's start.
        pcm[40] = 0x20;
        pcm[41] = (byte) 0xd1;
        assertEquals(12000, CameraFi.GetMaximumSampleValue(pcm, pcm.length, 16, 1));
    }

    @Test
    public void builtInMicrophoneToneSetsTheInputLevel() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // The byte index i advances 2 per sample, so the phase grows by pi/50 per
                    // sample and repeats every 100 samples. That gives 441 Hz at 44100 Hz with
                    // amplitude 12000.
                    short sample = (short) Math.round(12000 * Math.sin(Math.PI * i / 100)); // 441 Hz at 44100 Hz
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                return size;
            }
        });
        // Clearing the singleton makes the next capture build a new AudioCapturer over the source
        // just set.
        ReflectionHelpers.setStaticField(AudioCapturer.class, "instance", null);
        MainActivity.camera.clearAudioInputStregth();
        MainActivity.camera.setUseBuiltInMicrophone(true);
        Object old = MainActivity.camera.getUVCCamera();
        // Changing the microphone reopens the camera, so the test waits for a new UVCCamera object
        // that is also the registry's current one.
        MainActivity.camera.updateCameraSettings();
        StandInHost.await(() -> MainActivity.camera.getUVCCamera() != old
                && MainActivity.camera.getUVCCamera() == CameraFi.getCameraRegistry(MainActivity.camera).getCurrentCamera());
        click(R.id.imageViewCaptureMode);
        click(R.id.imageViewShot);
        StandInHost.await(() -> MainActivity.camera.getAudioInputStrength() == 36);
        click(R.id.imageViewShot);
    }

    @Test
    public void cameraAudioRecordingHoldsItsToneScaledByTheVolume() throws Exception {
        // A valid licence lets audio mode 2 be set, returning 0.
        assertEquals(0, MainActivity.camera.setAudioRecording(2));
        MainActivity.camera.setAudioVolume(100);
        click(R.id.imageViewCaptureMode);
        click(R.id.imageViewShot);
        StandInHost.await(() -> MainActivity.camera.getAudioInputStrength() == 48);
        MainActivity.camera.setAudioVolume(50);
        // Halving the volume from 100 to 50 halves the reported strength from 48 to 24.
        StandInHost.await(() -> MainActivity.camera.getAudioInputStrength() == 24);
        click(R.id.imageViewShot);
        List<Integer> peaks = audioPeaks(scanned(".mp4"));
        // The first audio record peaks at 16000 at full volume and the last at 8000 after the cut,
        // each within 1.
        assertEquals(16000, peaks.get(0), 1);
        assertEquals(8000, peaks.get(peaks.size() - 1), 1);
    }

    /** The peak of each 16-bit audio record in a stand-in recording, in order. */
    private static List<Integer> audioPeaks(String path) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
        // Skips the header line up to and including its newline byte.
        while (in.get() != '\n') {
        }
        List<Integer> peaks = new ArrayList<>();
        while (in.hasRemaining()) {
            byte tag = in.get();
            // Each record is a tag byte, a little-endian int length and that many payload bytes;
            // end is where the next record starts.
            int end = in.getInt() + in.position(), peak = 0;
            // Only records tagged 'A' are read as 16-bit samples; others are passed over by
            // jumping to end.
            while (tag == 'A' && in.position() < end)
                peak = Math.max(peak, Math.abs(in.getShort()));
            in.position(end);
            if (tag == 'A')
                peaks.add(peak);
        }
        return peaks;
    }

    @Test
    public void recordingErrorShowsItsName() {
        // A recording is started through the library before the UI starts one. Once stopped, the
        // alert message must end with the error code's name.
        assertEquals(0, MainActivity.camera.startRecording());
        click(R.id.imageViewCaptureMode);
        click(R.id.imageViewShot);
        MainActivity.camera.stopRecording();
        assertFalse(MainActivity.isRecording(a));
        String msg = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(msg, msg.endsWith("error code : CAMERAFI_ERR_MEMALOC"));
    }

    @Test
    public void rotationMenuReachesViewAndNextStill() {
        click(R.id.imageViewRotation);
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearLayoutRotation).getVisibility());
        // Each rotation button acts on the preview view: 1 gives 90 degrees, 4 mirrors X, 3 gives
        // 270 degrees and 5 mirrors Y.
        click(R.id.imageViewRotation1);
        assertEquals(90f, view.getRotation(), 0);
        click(R.id.imageViewRotation4);
        assertEquals(-1f, view.getScaleX(), 0);
        click(R.id.imageViewRotation3);
        assertEquals(270f, view.getRotation(), 0);
        click(R.id.imageViewRotation5);
        assertEquals(-1f, view.getScaleY(), 0);
        click(R.id.imageViewShot);
        // A 640 by 480 frame turned by 270 degrees is 480 pixels wide, and the mirroring reaches
        // CameraFi's static scaleY.
        assertEquals(480, BitmapFactory.decodeFile(scanned(".jpg")).getWidth());
        assertEquals(-1f, (float) ReflectionHelpers.getStaticField(CameraFi.class, "scaleY"), 0);
        click(R.id.imageViewRotation2);
        assertEquals(180f, view.getRotation(), 0);
    }

    @Test
    public void focusButtonAndTouchSendControls() {
        click(R.id.imageViewFocus);
        // The button's message and the touch message share their first four values and differ in
        // the last four, which the touch at (300, 700) fills in.
        assertArrayEquals(new int[] {0x21, 0x01, 0x0d00, 0x0500, 0, 0, 0, 0x25}, sent());
        MainActivity.camera.setTouchFocus(1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 700, 0));
        View mark = a.findViewById(R.id.imageViewFocus2);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertArrayEquals(new int[] {0x21, 0x01, 0x0d00, 0x0500, 0xbc, 0xc2, 0x12, 0x27}, sent());
        // The focus mark hides itself within a second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    private static int[] onScreen(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        return xy;
    }

    /**
     * At xhdpi the 640 by 360 dp landscape screen is 1280 by 720 pixels, which is the bound the
     * button column is checked against.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void previewCentredFocusMarkOnTouchAndButtonColumnOnScreen() {
        View container = a.findViewById(R.id.container);
        for (int mode = 0; mode < 2; mode++) {
            // View mode 0 must make the preview cover the container and mode 1 must fit it inside,
            // centred in both cases.
            MainActivity.camera.setViewMode(mode);
            MainActivity.camera.setAspectRatio();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int[] c = onScreen(container), v = onScreen(view);
            // Doubling the left edge and adding the width compares centres without halving,
            // allowing 1 pixel of rounding.
            assertEquals(2 * c[0] + container.getWidth(), 2 * v[0] + view.getWidth(), 1);
            assertEquals(2 * c[1] + container.getHeight(), 2 * v[1] + view.getHeight(), 1);
            int w = view.getWidth() - container.getWidth(), h = view.getHeight() - container.getHeight();
            assertTrue(w + "," + h, mode == 0 ? w >= 0 && h >= 0 : w <= 0 && h <= 0);
        }
        MainActivity.camera.setTouchFocus(1);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        View mark = a.findViewById(R.id.imageViewFocus2);
        int[] m = onScreen(mark);
        // The mark's centre must land on the touch point (300, 400).
        assertArrayEquals(new int[] {300, 400}, new int[] {m[0] + mark.getWidth() / 2, m[1] + mark.getHeight() / 2});
        ViewGroup column = (ViewGroup) a.findViewById(R.id.imageViewSelectCamera).getParent();
        // Every button in the column must end above the 720-pixel bottom edge.
        for (int i = 0; i < column.getChildCount(); i++)
            assertTrue(onScreen(column.getChildAt(i))[1] + column.getChildAt(i).getHeight() <= 720);
    }

    @Test
    public void volumeKeyShootsOrRecordsOnlyWithFunctionOne() {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        // With the default volume-key function the key is not consumed and no still is taken.
        assertFalse(a.onKeyDown(key.getKeyCode(), key));
        assertNull(scanned(".jpg"));
        MainActivity.camera.setVolumeKeyFunction(1);
        assertTrue(a.onKeyDown(key.getKeyCode(), key));
        assertNotNull(scanned(".jpg"));
        // In capture mode 1 each key press toggles recording.
        MainActivity.setCaptureMode(1);
        a.onKeyDown(key.getKeyCode(), key);
        assertTrue(MainActivity.isRecording(a));
        a.onKeyDown(key.getKeyCode(), key);
        assertFalse(MainActivity.isRecording(a));
    }

    @Test
    public void selectCameraDialogListsRefreshesAndAsksPermissionForChoice() {
        click(R.id.imageViewSelectCamera);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner1);
        assertEquals(1, spinner.getCount());
        // The single entry shows the vendor and product IDs in hex.
        assertEquals("Camera(0x1b3f:0x2247)", ((TextView) spinner.getAdapter().getView(0, null, spinner)).getText().toString());
        UsbDevice second = StandInHost.attachCamera(a, "/dev/bus/usb/001/004", 0x2248);
        // The neutral button rescans, picking up the second camera with product 0x2248.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(2, spinner.getCount());
        // The adapter's order is not assumed; the second camera is chosen wherever it appears.
        spinner.setSelection(spinner.getItemAtPosition(0) == second ? 0 : 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        String info = PreferenceManager.getDefaultSharedPreferences(a).getString("connected_camera_info", "");
        // Confirming saves the chosen camera's IDs under connected_camera_info.
        assertTrue(info, info.contains("VID : 0x1b3f, PID : 0x2248"));
    }

    @Test
    public void selectCameraOkOnTheOpenCameraStreamsAgainAtFirstSize() throws Exception {
        click(R.id.imageViewSelectCamera);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandInHost.await(() -> MainActivity.camera.getUVCCamera() != null && MainActivity.camera.getUVCCamera().IsRunning() == 1);
        // Reopening restarts the stream at 640 by 480, which is 307200 pixels.
        assertEquals(640 * 480, (int) ReflectionHelpers.getField(MainActivity.camera, "resolution"));
    }

    private void show(String entry, boolean shown) {
        // Renaming idVendor to off hides the entry from the USB tree, and renaming it back shows
        // it again. The assertion fails if the entry is already in the requested state.
        File on = new File(usb, entry + "/idVendor"), off = new File(usb, entry + "/off");
        assertTrue(shown ? off.renameTo(on) : on.renameTo(off));
    }

    private boolean showsStatus(int res) {
        ImageView icon = a.findViewById(R.id.imageViewCamera);
        // The icon must be visible and drawn from the given resource.
        return icon.isShown() && shadowOf(icon.getDrawable()).getCreatedFromResId() == res;
    }

    @Test
    public void statusIconsFollowHubAndCameraCountsAndStopWhenAllThere() throws Exception {
        View icon = a.findViewById(R.id.imageViewCamera);
        // With both entries hidden the monitor shows status1. Showing only 1-1.2 gives status2,
        // and showing only 1-1 gives status3. With both present the icon hides and the monitor
        // thread ends within 2 seconds.
        show("1-1", false);
        show("1-1.2", false);
        a.startVaultThread();
        StandInHost.await(() -> showsStatus(R.drawable.status1));
        show("1-1.2", true);
        StandInHost.await(() -> showsStatus(R.drawable.status2));
        show("1-1.2", false);
        show("1-1", true);
        StandInHost.await(() -> showsStatus(R.drawable.status3));
        show("1-1.2", true);
        StandInHost.await(() -> icon.getVisibility() == View.INVISIBLE);
        a.vaultThread.join(2000);
        assertFalse(a.vaultThread.isAlive());
    }

    @Test
    public void usbDetachShowsPreviewStopsRecordingAndRestartsMonitor() {
        click(R.id.imageViewCaptureMode);
        click(R.id.imageViewShot);
        assertTrue(MainActivity.isRecording(a));
        view.setVisibility(View.INVISIBLE);
        Thread monitor = a.vaultThread;
        // The device is removed from UsbManager before the broadcast, so the app no longer finds
        // it when handling the detach.
        shadowOf(a.getSystemService(UsbManager.class)).removeUsbDevice(camera);
        a.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(MainActivity.isRecording(a));
        // Detach must start a fresh monitor thread rather than keep the old one or leave the new
        // one unstarted.
        assertNotSame(monitor, a.vaultThread);
        assertNotEquals(Thread.State.NEW, a.vaultThread.getState());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        a.onBackPressed();
        TextView text = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(a.getString(R.string.press_back_again), text.getText().toString());
        // After 2000 ms the first press has expired, so the next press only warns again, and the
        // third, inside the window, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void logButtonsReachTextLog() {
        click(R.id.buttonViewLog);
        String log = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The log dialog shows the log's text, here a line written earlier in the run.
        assertTrue(log.contains("Creating IAB helper."));
        click(R.id.buttonResetLog);
        // Reset deletes camerafi_log.txt.
        assertFalse(new File(a.getFilesDir(), "camerafi_log.txt").exists());
    }
}
