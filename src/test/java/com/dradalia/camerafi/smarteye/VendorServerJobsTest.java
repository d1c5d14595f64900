/*
 * Robolectric tests run IntroActivity and MainActivity against VendorServer, an HTTPS server
 * started in the test's own process on 127.0.0.1. It serves the update config from a file and
 * refuses every coupon with code 401. Each test calls serve (or starts the server itself), builds
 * an activity and steps the paused main looper until it reaches the state it checks. stopServer
 * then stops the server and resets the system properties and static flags, because those outlive a
 * single test. The intro tests cover the update prompt and the three-second hand-over to
 * MainActivity; the coupon tests cover a refusal entered by hand and one that arrives late for a
 * key stored before start.
 */
package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.widget.EditText;

import com.dradalia.camerafi.CameraFi;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import unnamed.Record;
import unnamed.SerialKeyChecker;
import vendor.VendorServer;

/** The jobs that talk to the vendor's servers, through the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes an app_config with version as new_version and forced as force_update (%b prints true
     * or false), with notify_update always true, then starts the server on port 443. Call it at
     * most once per test, since TemporaryFolder.newFile throws when app_config already exists.
     */
    private void serve(String version, boolean forced) throws Exception {
        File config = tmp.newFile("app_config");
        Files.write(config.toPath(), String.format("<app_config>\n<new_version>%s</new_version>\n<notify_update>true"
                + "</notify_update>\n<force_update>%b</force_update>\n</app_config>\n", version, forced).getBytes());
        // The server reads this property and the file on every request, so rewriting the file
        // later changes the next answer without a restart.
        System.setProperty("vendor.config", config.getPath());
        VendorServer.start(443, "target/stub-server.p12", "changeit");
    }

    @After
    public void stopServer() {
        // stop does nothing when no server runs, so a test that never called serve, or stopped the
        // server itself, still tears down without error.
        VendorServer.stop();
        // These values are process-wide and are set by serve and by other tests; clearing them,
        // along with CameraFi.DEBUG and the trial counter, keeps one test's setup out of the next.
        System.clearProperty("vendor.config");
        System.clearProperty("camerafi.usb.devices");
        CameraFi.DEBUG = false;
        MainActivity.setTrialElapsed(0);
    }

    /**
     * setup takes the activity through create, start and resume; idle then runs the tasks already
     * due without moving the looper clock, so delayed steps such as the move to MainActivity stay
     * pending.
     */
    private IntroActivity intro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /**
     * The intro hands over between 2900 and 3000 ms of looper time: nothing has started at 2900
     * ms, and 100 ms later MainActivity has. peek leaves the started intent in place, while
     * getNext takes it.
     */
    private static void assertMainAfterDelay(IntroActivity intro) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(intro).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newerVersionPromptsAndYesOpensTheStorePage() throws Exception {
        serve("1.0.1.0", false);
        IntroActivity intro = intro();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dradalia.camerafi.smarteye", store.getDataString());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void majorVersionTenIsNewerThanInstalledNine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.0.0.0";
        serve("10.0.0.0", false);
        intro();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void noOnThePromptGoesOnToTheMainScreen() throws Exception {
        serve("1.0.1.0", false);
        IntroActivity intro = intro();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMainAfterDelay(intro);
    }

    @Test
    public void forcedUpdateOffersNoNo() throws Exception {
        serve("1.0.1.0", true);
        intro();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // getButton returns the dialog's button view even when no No button was set, and that view
        // is then hidden, so isShown is checked rather than null.
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void sameVersionVersionlessConfigOrServerDownGoesOnWithoutPrompt() throws Exception {
        serve("1.0.0.0", false);
        IntroActivity intro = intro();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainAfterDelay(intro);
        // Rewrites the served file without new_version; the server rereads it on the next request,
        // so the second intro gets a config with no version.
        Files.write(Paths.get(System.getProperty("vendor.config")),
                "<app_config>\n<notify_update>true</notify_update>\n<force_update>false</force_update>\n</app_config>\n".getBytes());
        intro = intro();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainAfterDelay(intro);
        VendorServer.stop();
        // Clears the record of dialogs so the null check below sees only what the third intro
        // shows.
        ShadowAlertDialog.reset();
        intro = intro();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainAfterDelay(intro);
    }

    @Test
    public void stalledUpdateServerLetsTheIntroGoOnInTime() throws Exception {
        // A plain socket on port 443 with a backlog of 1: the system completes the TCP connect
        // into the backlog, but nothing ever accepts or answers, so a request sent here hangs
        // unless the app gives up.
        try (ServerSocket stalled = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread bound = new Thread(() -> {
                try {
                    // Closes the socket after 15 s in case the test hangs; interrupt below ends
                    // this sleep early, the empty catch swallows it, and try-with-resources does
                    // the closing.
                    Thread.sleep(15000);
                    stalled.close();
                } catch (Exception ended) {
                }
            });
            bound.start();
            long start = System.nanoTime();
            IntroActivity intro = intro();
            // 10_000_000_000 ns is 10 s, the longest building the intro may take while the request
            // stalls.
            assertTrue(System.nanoTime() - start < 10_000_000_000L);
            bound.interrupt();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertMainAfterDelay(intro);
        }
    }

    @Test
    public void couponIsRefusedByTheLicenceServer() throws Exception {
        serve("1.0.0.0", false);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("tester@example.com", "com.google"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.callShowSerialDialog(main);
        AlertDialog couponDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) couponDialog.findViewById(R.id.editTextSerialkey)).setText("ABC123DEF");
        couponDialog.findViewById(R.id.buttonAuthenticate).performClick();
        // The answer arrives asynchronously; the failure alert is the first dialog to replace the
        // coupon dialog as the latest.
        StandInHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != couponDialog);
        assertEquals("Coupon registration failed (code: 401).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal stores nothing, so the saved record stays disabled and the app stays in
        // trial.
        Record record = new Record();
        SerialKeyChecker.loadRecord(main, record);
        assertFalse(record.enabled);
        assertFalse(main.isRegular);
    }

    /** A slow network in front of the licence server on port 8443: the app's connection goes through once released. */
    private static ServerSocket slowNetwork(CountDownLatch released) throws IOException {
        // Listens on port 443 while the server runs only on 8443. The thread accepts one
        // connection and links it to 8443 at once, but moves no bytes until released, so the app's
        // exchange stalls until then; only the first connection is relayed.
        ServerSocket front = new ServerSocket(443, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket app = front.accept(); Socket server = new Socket("127.0.0.1", 8443)) {
                released.await();
                // One copy per direction: answer carries server to app while this thread carries
                // app to server, and join waits until both have ended; errors from closed sockets
                // end the relay quietly.
                Thread answer = new Thread(() -> pipe(server, app));
                answer.start();
                pipe(app, server);
                answer.join();
            } catch (Exception closed) {
            }
        }).start();
        return front;
    }

    /**
     * Copies until from reaches end of stream, then shuts down only the output side of to, so the
     * peer sees the request end while its answer can still come back; closing the socket would cut
     * both directions.
     */
    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException closed) {
        }
    }

    @Test
    public void storedCouponRefusedAtStartGoesBackToTheTrial() throws Exception {
        // The licence server listens only on 8443 and is reached through slowNetwork on 443, so
        // its refusal comes only after network is counted down.
        VendorServer.start(8443, "target/stub-server.p12", "changeit");
        CountDownLatch network = new CountDownLatch(1);
        try (ServerSocket slow = slowNetwork(network)) {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(AccountManager.get(app)).addAccount(new Account("tester@example.com", "com.google"));
            // A key stored as already authenticated, with its email, makes MainActivity start as a
            // regular user and then recheck the key.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("serialkey", "005-ABC-DEF-GHJ-005")
                    .putString("email", "tester@example.com").putBoolean("isKeyAuth", true).commit();
            CameraFi.DEBUG = true;
            StandInHost.writeUsbTree(tmp.newFolder("usb"));
            StandInHost.attachCamera(app);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            View preview = main.findViewById(R.id.UVCCameraTextureView1);
            StandInHost.makeSurfaceAvailable((TextureView) preview);
            // Waits up to 5 s for vaultThread; while the network is held the stored key still
            // counts, so the app is regular and the purchase button is hidden.
            main.vaultThread.join(5000);
            assertTrue(main.isRegular);
            assertFalse(main.findViewById(R.id.imageViewPurchase).isShown());
            // Releases the held connection; the 401 refusal then reaches the app and turns it back
            // to trial.
            network.countDown();
            StandInHost.await(() -> !main.isRegular);
            for (int id : new int[] {R.id.imageViewPurchase, R.id.textViewTrialVersion1, R.id.textViewTrialVersion2})
                assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
            assertEquals("This is Trial Version!", ShadowToast.getTextOfLatestToast());
            main.vaultThread.join(5000);
            // Advances looper time by 61 s; by then trial mode has hidden the camera preview.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertEquals(View.INVISIBLE, preview.getVisibility());
            controller.pause().stop().destroy();
        }
    }
}
