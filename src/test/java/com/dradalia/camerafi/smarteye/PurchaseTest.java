/*
 * Robolectric tests of MainActivity's licensing paths: trial versus regular startup, the upgrade
 * dialog, the owned-item record that is tied to the Wi-Fi MAC address, the trial countdown over a
 * live preview, and coupon and serial-key checks against device accounts. Each test starts
 * activities through start(), which records their controllers so reset() can destroy them and
 * restore the static state that later tests would otherwise inherit. The helpers click through
 * dialogs and then idle the main looper, so posted work has run before the newest dialog is read.
 */
package com.dradalia.camerafi.smarteye;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.BillingHelper;
import unnamed.BillingResult;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Every controller built by start(), in creation order, so that reset() can end each
     * activity's lifecycle.
     */
    final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @After
    public void reset() {
        for (ActivityController<MainActivity> c : started) c.pause().stop().destroy();
        started.clear();
        // BillingHelper, CameraFi and MainActivity keep this state in statics, so each test sets
        // it back here; the system property is the one StandInHost.writeUsbTree sets in
        // trialCountdown.
        BillingHelper.setOwnedForTest(null);
        System.clearProperty("camerafi.usb.devices");
        CameraFi.DEBUG = false;
        MainActivity.setTrialElapsed(0);
    }

    MainActivity start() {
        started.add(Robolectric.buildActivity(MainActivity.class).setup());
        // Idling runs the startup work posted to the main looper, such as the trial or regular
        // toast, before the caller inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return started.get(started.size() - 1).get();
    }

    static String alert() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Opens the upgrade list from the purchase image, checks the given row and presses OK, then
     * returns the newest dialog, which is the follow-up for that choice: row 0 leads to a purchase
     * error and row 1 to the serial-key dialog.
     */
    static AlertDialog choose(MainActivity a, int item) {
        a.findViewById(R.id.imageViewPurchase).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((ListView) d.findViewById(R.id.listViewUpgradeApplication)).setItemChecked(item, true);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startupAsksBilling() {
        MainActivity a = start();
        assertEquals("This is Trial Version!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewPurchase).getVisibility());
        // The owned item stays set for every later start() until reset() clears it.
        BillingHelper.setOwnedForTest("smarteye_regular");
        MainActivity b = start();
        assertEquals("This is Regular Version!", ShadowToast.getTextOfLatestToast());
        for (int id : new int[] {R.id.imageViewPurchase, R.id.textViewTrialVersion1, R.id.textViewTrialVersion2})
            assertEquals(View.INVISIBLE, b.findViewById(id).getVisibility());
    }

    @Test
    public void purchaseDialog() {
        MainActivity a = start();
        choose(a, 0);
        assertTrue(alert(), alert().startsWith("Error: Error purchasing"));
        assertFalse(a.isFullVersion);
        assertNotNull(choose(a, 1).findViewById(R.id.editTextSerialkey));
    }

    @Test
    public void purchaseRecord() {
        MainActivity a = start();
        // Replays an "already owned" result, code 6, with a null inventory on the first activity;
        // it runs three times, each against a different stored record or device state.
        Runnable owned6 = () -> a.shutterEventHandler.onQueryInventoryFinished(new BillingResult(6, "Item already owned"), null);
        owned6.run();
        assertFalse(a.isFullVersion);
        BillingHelper.setOwnedForTest("smarteye_regular");
        // Starting a second activity while the item is owned writes the camerafi_purchase file;
        // reading it as ISO-8859-1 maps each byte to one char, and the plain word PURCHASED must
        // not appear.
        assertFalse(new String(start().readFromFile("camerafi_purchase"), StandardCharsets.ISO_8859_1).contains("PURCHASED"));
        owned6.run();
        // With that record now on disk, the same replay grants the full version.
        assertTrue(a.isFullVersion);
        a.isFullVersion = false;
        // Giving the Wi-Fi manager a different MAC address makes the stored record stop matching
        // this device, so the third replay leaves the flag false.
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
        owned6.run();
        assertFalse(a.isFullVersion);
    }

    @Test
    public void trialCountdown() throws Exception {
        // Debug mode, the USB tree and the attached camera let MainActivity open a camera, which
        // the countdown and preview checks need.
        CameraFi.DEBUG = true;
        StandInHost.writeUsbTree(tmp.newFolder("usb"));
        StandInHost.attachCamera(RuntimeEnvironment.getApplication());
        MainActivity a = start();
        StandInHost.makeSurfaceAvailable(a.findViewById(R.id.UVCCameraTextureView1));
        StandInHost.await(() -> CameraFi.getCameraRegistry(MainActivity.camera).hasCurrentCamera());
        a.vaultThread.join(5000);
        View preview = a.findViewById(R.id.UVCCameraTextureView1), shot = a.findViewById(R.id.imageViewShot);
        TextView left = a.findViewById(R.id.textViewTrialVersion2);
        assertTrue(shot.isEnabled());
        // Virtual time: at 58 s one second is left and the preview still shows; at 59 s it hides
        // and the shot button is disabled; two seconds later the elapsed count is back to 0 and
        // the label is empty.
        idleFor(58);
        assertEquals("01 secs", left.getText().toString());
        assertEquals(View.VISIBLE, preview.getVisibility());
        idleFor(1);
        assertEquals(View.INVISIBLE, preview.getVisibility());
        assertFalse(shot.isEnabled());
        idleFor(2);
        assertEquals(0, MainActivity.getTrialElapsed());
        assertEquals("", left.getText().toString());
    }

    static void idleFor(int seconds) {
        // Advances the main looper's virtual clock and runs every task that falls due within it;
        // no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void account(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    /**
     * Goes through upgrade row 1 to the serial-key dialog, types the key, presses authenticate and
     * returns the newest alert's message.
     */
    static String confirm(MainActivity a, String key) {
        AlertDialog d = choose(a, 1);
        ((EditText) d.findViewById(R.id.editTextSerialkey)).setText(key);
        d.findViewById(R.id.buttonAuthenticate).performClick();
        return alert();
    }

    @Test
    public void coupon() throws Exception {
        MainActivity a = start();
        String ask = a.getString(R.string.enter_coupon_email);
        // With no account on the device, the key is not checked and the user is asked for a coupon
        // email.
        assertEquals(ask, confirm(a, "ABC-DEF-GHJ"));
        account("user@example.com");
        // Even once an account exists, a two-group key gets the same prompt.
        assertEquals(ask, confirm(a, "ABC-DEF"));
        String answer = confirm(a, "ABC-DEF-GHJ");
        // An empty message means the answer is still pending, so this polls up to 200 times at 50
        // ms, about 10 s of real time.
        for (int i = 0; i < 200 && answer.isEmpty(); i++, Thread.sleep(50)) answer = alert(); // the licence server's answer
        // Either failure text passes, and in both cases the activity must stay non-regular.
        assertTrue(answer, answer.matches("Cannot reach the registration server.*|Coupon registration failed.*"));
        assertFalse(a.isRegular);
    }

    @Test
    public void startupRecheck() {
        // Stores a serial key, an email and isKeyAuth as an earlier authentication would; commit()
        // writes them before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serialkey", "005-ABC-DEF-GHJ-005").putString("email", "user@example.com")
                .putBoolean("isKeyAuth", true).commit();
        // The startup recheck does not grant regular while no device account has the stored email.
        assertFalse(start().isRegular);
        account("user@example.com");
        MainActivity a = start();
        assertTrue(a.isRegular);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageViewPurchase).getVisibility());
    }
}
