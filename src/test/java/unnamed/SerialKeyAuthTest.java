/*
 * Robolectric tests of SerialKeyAuth's key formatting and of SerialKeyChecker.handleResponse,
 * which is fed licence-server JSON directly on a MainActivity that start builds and stop destroys
 * for each test. Each test reads the outcome back through isRegular, the latest alert and the
 * record that SerialKeyAuth.loadAuthInfo fills.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalia.camerafi.smarteye.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SerialKeyAuthTest {
    /**
     * The same refusal body that VendorServer sends, so a direct call and a served answer take the
     * same path.
     */
    static final String REFUSAL = "{\"resultMsg\":\"fail\",\"resultCode\":\"401\",\"expiryDate\":\"\"}";
    ActivityController<MainActivity> controller;
    MainActivity a;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    @Test
    public void serialKeyForm() {
        // The third argument becomes the middle: "005", "005", "ABCDEFGHJ" gives
        // 005-ABCDEFGHJ-005.
        assertEquals("005-ABCDEFGHJ-005", SerialKeyAuth.joinSerialKey("005", "005", "ABCDEFGHJ"));
        // Formatting upper-cases the key, drops the dashes and regroups the nine middle characters
        // in threes; eight or ten middle characters give "".
        assertEquals("005-ABC-DEF-GHJ-005", SerialKeyAuth.formatSerialKey("005-abcdef-GHJ005"));
        assertEquals("", SerialKeyAuth.formatSerialKey("005-ABC-DEF-GH-005"));
        assertEquals("", SerialKeyAuth.formatSerialKey("005-ABC-DEF-GHJK-005"));
    }

    // Each checker also sends its own request to the licence server; its answer comes later.
    SerialKeyChecker check(AlertDialog dialog) {
        // A non-null dialog also sets the last argument to true.
        return new SerialKeyChecker(a, "005-ABC-DEF-GHJ-005", "user@example.com", dialog, dialog != null);
    }

    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Record record() {
        Record r = new Record();
        SerialKeyAuth.loadAuthInfo(a, r);
        return r;
    }

    @Test
    public void answerWithDialog() throws Exception {
        AlertDialog d = new AlertDialog.Builder(a).setTitle("coupon").show();
        SerialKeyChecker c = check(d);
        // A refusal with the dialog open shows the code, leaves the dialog up for another try and
        // saves nothing, so the stored name stays "".
        c.handleResponse(REFUSAL);
        assertEquals("Coupon registration failed (code: 401).", alert());
        assertTrue(d.isShowing());
        assertFalse(a.isRegular);
        assertEquals("", record().name);
        // A success saves key, email and expiry, enables the record and closes the dialog.
        c.handleResponse("{\"resultMsg\":\"success\",\"resultCode\":\"0\",\"expiryDate\":\"2030-01-01\"}");
        assertTrue(a.isRegular);
        assertFalse(d.isShowing());
        assertTrue(alert(), alert().startsWith("Your coupon is registered."));
        Record r = record();
        assertTrue(r.enabled);
        assertEquals("005-ABC-DEF-GHJ-005 user@example.com 2030-01-01", r.key + " " + r.name + " " + r.value);
        // The checker's own request answers later; the loop idles the main looper every 50 ms for
        // at most 200 rounds (about 10 s) until that answer replaces the success alert. Either
        // failure text is accepted, depending on whether a server answered.
        for (int i = 0; i < 200 && alert().startsWith("Your coupon"); i++, Thread.sleep(50))
            shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert(), alert().matches("Cannot reach the registration server.*|Coupon registration failed.*"));
    }

    @Test
    public void refusalWithoutDialog() {
        // Without a dialog, as for a key stored before start, a refusal ends regular use and
        // disables the record but keeps the email as its name.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("isKeyAuth", true).commit();
        a.isRegular = true;
        check(null).handleResponse(REFUSAL);
        assertFalse(a.isRegular);
        assertFalse(record().enabled);
        assertEquals("user@example.com", record().name);
    }
}
