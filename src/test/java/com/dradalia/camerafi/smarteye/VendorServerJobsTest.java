package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.Record;
import unnamed.SerialKeyChecker;
import vendor.VendorServer;

/** The jobs that talk to the vendor's servers, through the stand-in server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class VendorServerJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private void serve(String version, boolean forced) throws Exception {
        File config = tmp.newFile("app_config");
        Files.write(config.toPath(), String.format("<app_config>\n<new_version>%s</new_version>\n<notify_update>true"
                + "</notify_update>\n<force_update>%b</force_update>\n</app_config>\n", version, forced).getBytes());
        System.setProperty("vendor.config", config.getPath());
        VendorServer.start(443, "target/stub-server.p12", "changeit");
    }

    @After
    public void stopServer() {
        VendorServer.stop();
        System.clearProperty("vendor.config");
    }

    private IntroActivity intro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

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
        assertFalse(prompt.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void sameVersionOrServerDownGoesOnWithoutPrompt() throws Exception {
        serve("1.0.0.0", false);
        IntroActivity intro = intro();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainAfterDelay(intro);
        VendorServer.stop();
        ShadowAlertDialog.reset();
        intro = intro();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMainAfterDelay(intro);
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
        StandInHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != couponDialog);
        assertEquals("Coupon registration failed (code: 401).",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Record record = new Record();
        SerialKeyChecker.loadRecord(main, record);
        assertFalse(record.enabled);
        assertFalse(main.isRegular);
    }
}
