/*
 * Walks the app from IntroActivity to MainActivity inside Robolectric against VendorServer and
 * prints one block per step. run keeps the server up only for the length of launch. launch sets
 * the USB device path, attaches a camera and a Google account, answers an optional update prompt
 * and follows the intent the intro starts. It then makes the preview surface available and waits
 * for a current camera. show prints the dialogs and toast that appeared since the last step, plus
 * MainActivity's status icon and trial texts.
 */
package com.dradalia.camerafi.smarteye;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.widget.UVCCameraTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import vendor.VendorServer;

/**
 * The start: Robolectric hosts the app from IntroActivity to MainActivity with the stand-in
 * camera, USB tree and account and the stand-in vendor server, and prints what the screen shows at
 * each step. Surefire's default run leaves it out; the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * Counts of dialogs and toasts already printed, so each call to show prints only what is new.
     */
    private int dialogsShown = 0;
    private int toastsShown = 0;

    @Test
    public void run() throws Exception {
        VendorServer.start(443, "target/stub-server.p12", "changeit");
        try {
            launch();
        } finally {
            VendorServer.stop();
        }
    }

    private void launch() throws Exception {
        System.setProperty("camerafi.usb.devices", new File("stubs/usb-devices").getAbsolutePath());
        Application app = RuntimeEnvironment.getApplication();
        StandInHost.attachCamera(app);
        shadowOf(AccountManager.get(app)).addAccount(new Account("tester@example.com", "com.google"));

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show("intro", intro);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // An update prompt without a visible No button leaves no way forward but Yes, so the run
        // ends there.
        if (prompt != null && prompt.isShowing()) {
            View no = prompt.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (no == null || no.getVisibility() != View.VISIBLE) {
                System.out.println("[start] forced update: only Yes leads on; stopping here");
                return;
            }
            no.performClick();
            show("update prompt: No", intro);
        }
        // Three seconds of looper time lets the intro's delayed start fire before its started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(intro).getNextStartedActivity();
        System.out.println("[start] after 3 s the intro starts " + next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().resume().visible().get();
        show("main screen", main);
        StandInHost.makeSurfaceAvailable((UVCCameraTextureView) main.findViewById(R.id.UVCCameraTextureView1));
        // Polls up to 50 times at 100 ms, about 5 seconds in all, for a current camera, then
        // allows 1.5 seconds more before the final report.
        for (int i = 0; i < 50 && !CameraFi.getCameraRegistry(MainActivity.camera).hasCurrentCamera(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1500);
        show("preview surface available", main);
        System.out.println("[start] camera open: " + (CameraFi.getCamera(MainActivity.camera) != null)
                + ", streaming: " + CameraFi.getCameraRegistry(MainActivity.camera).hasCurrentCamera());
    }

    private void show(String step, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[start] == " + step + " (" + activity.getClass().getSimpleName() + ")");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            if (dialog instanceof AlertDialog) {
                System.out.println(("[start] dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | "
                        + shadowOf((AlertDialog) dialog).getMessage()).replace('\n', ' '));
            }
        }
        // Only the latest toast text is printed, even if several appeared since the last step.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity instanceof MainActivity) {
            ImageView status = activity.findViewById(R.id.imageViewCamera);
            int icon = shadowOf(status.getDrawable()).getCreatedFromResId();
            // A hidden status icon is reported as hubs and camera all present; otherwise the
            // resource name of its drawable is printed.
            System.out.println("[start] status icon: " + (status.getVisibility() == View.VISIBLE
                    ? activity.getResources().getResourceEntryName(icon) : "hidden (hubs and camera all there)"));
            System.out.println("[start] trial texts: " + text(activity, R.id.textViewTrialVersion1) + " / "
                    + text(activity, R.id.textViewTrialVersion2));
        }
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Visible texts are quoted so that empty ones stay noticeable.
        return view.getVisibility() == View.VISIBLE ? "\"" + view.getText() + "\"" : "(hidden)";
    }
}
