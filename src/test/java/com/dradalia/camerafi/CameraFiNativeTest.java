/*
 * Robolectric tests that drive CameraFi through MainActivity. Setup writes a USB tree, attaches a
 * camera, starts the activity, makes the texture surface available and waits for library work, so
 * every test starts with a created camera. The tests check stills, recordings, controls, device
 * info and failure paths. They do this through return codes, files under external storage, and the
 * picture results collected in heard. detach resets the static flags and the camera settings,
 * because these outlive one test.
 */
package com.dradalia.camerafi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.dradalia.camerafi.smarteye.MainActivity;
import com.dradalia.camerafi.smarteye.R;
import com.dradalia.camerafi.smarteye.StandInHost;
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
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraFiNativeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ActivityController<MainActivity> controller;
    private CameraFi camera;
    private final List<Boolean> heard = new ArrayList<>();
    private File dcim;

    @Before
    public void attachCamera() throws Exception {
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        CameraFi.DEBUG = true;
        // Each test gets its own temporary USB tree; detach clears camerafi.usb.devices, the
        // property UsbDeviceList reads for its root folder.
        StandInHost.writeUsbTree(tmp.newFolder("usb"));
        StandInHost.attachCamera(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the main looper runs the work posted during activity setup before the surface is
        // handed over.
        shadowOf(Looper.getMainLooper()).idle();
        StandInHost.makeSurfaceAvailable((UVCCameraTextureView) controller.get().findViewById(R.id.UVCCameraTextureView1));
        camera = MainActivity.camera;
        // Waits for an empty task submitted after the setup work on libraryExecutor, then idles
        // the main looper again for callbacks that work posted.
        CameraFi.libraryExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the camera's tampered field, so each test starts from the untampered state.
        ReflectionHelpers.setField(camera, "tampered", false);
        // Each picture result is appended to heard, so a test can assert both how many callbacks
        // came and what they reported.
        camera.setOnPictureTakeListener((access, ok) -> heard.add(ok));
    }

    @After
    public void detach() {
        camera.setOnPictureTakeListener(null);
        // Rotation, scale, listener and static flags are reset before the next test builds a new
        // activity.
        camera.setRotation(0);
        camera.setScale(1, 1);
        controller.destroy();
        CameraFi.DEBUG = false;
        CameraFi.mIsExternal = false;
        System.clearProperty("camerafi.usb.devices");
    }

    private static BufferedImage jpeg(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        // Checks the JPEG start-of-image marker FF D8 before decoding.
        assertTrue(b[0] == (byte) 0xFF && b[1] == (byte) 0xD8);
        return ImageIO.read(file);
    }

    /**
     * Returns the largest single colour channel over [x0,x1)×[y0,y1), reading blue, green and red;
     * e.g. a pure red pixel gives 255.
     */
    private static int brightest(BufferedImage b, int x0, int y0, int x1, int y1) {
        int max = 0;
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                for (int s = 0; s < 24; s += 8) max = Math.max(max, b.getRGB(x, y) >> s & 0xFF);
        return max;
    }

    @Test
    public void createLoadsLibrariesAndVersionAnswers() {
        assertNotNull(CameraFi.getTextureView(camera));
        assertTrue(camera.getLibraryVersion().contains("stand-in"));
    }

    @Test
    public void takePictureWritesRotatedScaledJpegUnderDcim() throws Exception {
        camera.setPrefix(0, "img_");
        camera.setRotation(90);
        camera.setScale(0.5f, 0.5f);
        // startPreview returns 0 on success, and a still needs a running preview, as
        // captureWhileNotStreaming shows.
        assertEquals(0, CameraFi.getCamera(camera).startPreview());
        assertTrue(camera.takePicture());
        File[] files = new File(dcim, "SmartEye").listFiles();
        assertEquals(1, files.length);
        // The name is the prefix, then two six-digit groups joined by an underscore, then .jpg.
        assertTrue(files[0].getName().matches("img_\\d{6}_\\d{6}\\.jpg"));
        BufferedImage shot = jpeg(files[0]);
        assertEquals(240, shot.getWidth());
        // A 640×480 frame rotated by 90 degrees becomes 480×640, and scaling by 0.5 gives 240×320.
        assertEquals(320, shot.getHeight());
        assertEquals(Arrays.asList(true), heard);
    }

    /** Legacy graphics keeps an unrotated frame's pixels and draws the placeholder watermark as a blank box. */
    @Test
    public void takePictureToNamedFileAndGetBitmapCarryFrameAndWatermark() throws Exception {
        assertEquals(0, CameraFi.getCamera(camera).startPreview());
        assertTrue(camera.takePicture("Shots", "one"));
        BufferedImage shot = jpeg(new File(Environment.getExternalStorageDirectory(), "Shots/one.jpg"));
        // The frame above row 420 has bright pixels, while the box x 224–416, y 432–480 stays near
        // black.
        assertTrue(brightest(shot, 0, 0, 640, 420) > 200);
        assertTrue(brightest(shot, 224, 432, 416, 480) < 40);
        Bitmap frame = camera.getBitmap();
        // In getBitmap, row 420 is opaque (alpha 0xFF) while the pixel at row 460, inside the box,
        // is fully transparent.
        assertEquals(0xFF, frame.getPixel(320, 420) >>> 24);
        assertEquals(0, frame.getPixel(320, 460));
        assertEquals(Arrays.asList(true), heard);
    }

    @Test
    public void recordingCreatesAndClosesPrefixedFileInVideoFolder() {
        // Sets the licence checker's valid field, so recording takes the licensed path.
        ReflectionHelpers.setField(CameraFi.getLicenseChecker(camera), "valid", true);
        camera.setPrefix(1, "vid_");
        assertEquals(0, camera.startRecording());
        // Recordings go under SmartEYE while stills go under SmartEye; the casing differs.
        File[] files = new File(dcim, "SmartEYE/SmartEye_Video").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("vid_\\d{6}_\\d{6}\\.mp4"));
        assertEquals(0, camera.stopRecording());
        // The size is checked only after stopRecording has closed the file.
        assertTrue(files[0].length() > 0);
    }

    @Test
    public void controlsExtensionMessagesAndStillResolutionsRoundTrip() {
        // Each set returns 0, and the matching get reads the value back, e.g. control 9 set to 150
        // reads 150.
        assertEquals(0, camera.SetCameraInputTerminalControl(9, 150));
        assertEquals(150, camera.GetCameraInputTerminalControl(9));
        assertEquals(0, camera.SetCameraProcessingUnitControl(0, 77));
        assertEquals(77, camera.GetCameraProcessingUnitControl(0));
        assertEquals(0, camera.sendExtensionMsg(new int[] { 1, 2, 3, 4 }, 4));
        int[] msg = new int[4];
        assertEquals(0, camera.recvExtensionMsg(msg, 4));
        // The extension message sent is received back unchanged.
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, msg);
        camera.setStillResolutionIdx(1, 1280, 720);
        int[] stills = new int[7];
        assertEquals(1, camera.getStillResolution(stills));
        // The array holds the count, then width and height pairs: 3 sizes, 640×480, 1280×720 and
        // 1920×1080. The return value 1 is the index just set.
        assertArrayEquals(new int[] { 3, 640, 480, 1280, 720, 1920, 1080 }, stills);
    }

    @Test
    public void devInfoListsVideoSizes() {
        int[] info = new int[1021];
        assertEquals(0, camera.getUVCDevInfo(info));
        camera.parseVaultDeviceInfo(info);
        // Each entry reads size, format and frame rate, and the MJPEG and YUYV modes are listed
        // separately.
        assertArrayEquals(new String[] { "640x480, MJPEG, 30fps", "1280x720, MJPEG, 30fps", "1920x1080, MJPEG, 30fps",
                "640x480, YUYV, 30fps", "1280x720, YUYV, 10fps" }, camera.getVideoSize());
    }

    @Test
    public void captureWhileNotStreamingFailsAndTellsListener() {
        // Without startPreview there is no frame, so the still fails, getBitmap is null and the
        // listener hears false once.
        assertFalse(camera.takePicture());
        assertNull(camera.getBitmap());
        assertEquals(Arrays.asList(false), heard);
    }

    @Test
    public void stillOnAFullDiskFailsAndTellsListener() throws Exception {
        File shots = new File(Environment.getExternalStorageDirectory(), "Shots");
        shots.mkdirs();
        // The target file is a symbolic link to /dev/full, so every write fails with no space
        // left.
        Files.createSymbolicLink(new File(shots, "full.jpg").toPath(), Paths.get("/dev/full"));
        assertEquals(0, CameraFi.getCamera(camera).startPreview());
        assertFalse(camera.takePicture("Shots", "full"));
        assertEquals(Arrays.asList(false), heard);
    }

    @Test
    public void stillTriggerIntoAnUnwritableFolderTellsListenerItFailed() throws Exception {
        dcim.mkdirs();
        // A plain file named SmartEye blocks creating the still folder, so saving fails.
        assertTrue(new File(dcim, "SmartEye").createNewFile());
        // Calls the static StillTriggerCallback directly with a three-byte buffer.
        CameraFi.StillTriggerCallback(new byte[] { 1, 2, 3 }, 3, 0);
        assertEquals(Arrays.asList(false), heard);
    }

    @Test
    public void recordingToUnwritablePathReturnsLibraryError() throws Exception {
        ReflectionHelpers.setField(CameraFi.getLicenseChecker(camera), "valid", true);
        dcim.mkdirs();
        // A plain file at SmartEYE blocks the video folder, and startRecording returns -2.
        assertTrue(new File(dcim, "SmartEYE").createNewFile());
        assertEquals(-2, camera.startRecording());
    }
}
