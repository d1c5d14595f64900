/*
 * Launches an email to a fixed support recipient, and formats device details into text for such a
 * message. sendEmail hands the message to whichever app handles ACTION_SEND, while buildSystemInfo
 * only returns a string.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.dradalia.camerafi.DebugTrace;

public class EmailSender {

    public EmailSender()
    {
        DebugTrace.enterMethod(DebugTrace.getMethodName());
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }



    public static void sendEmail(Activity ac, String subject, String body)
    {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        DebugTrace.logMessage(DebugTrace.getMethodName(), "subject : %s", subject);
        DebugTrace.logMessage(DebugTrace.getMethodName(), "body : %s", body);
        String[] TO = {"support@mail.example"};

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // This MIME type marks the intent as an email message, so email apps can claim it.
        emailIntent.setType("message/rfc822");

        // Nothing is sent here; the app the user picks composes and sends the message.
        ac.startActivity(emailIntent);
        DebugTrace.exitMethod(DebugTrace.getMethodName());
    }

    public static String buildSystemInfo(final String additionalInfo)
    {
        DebugTrace.enterMethod(DebugTrace.getMethodName());

        String info = "";

        info += String.format("Model : %s(%s)\n", Build.MODEL, Build.PRODUCT);
        info += String.format("Manufacturer : %s\n", Build.MANUFACTURER);
        info += String.format("Android version : %s\n", Build.VERSION.RELEASE);
        info += String.format("Kernel version : %s(%s)\n", System.getProperty("os.version"), Build.VERSION.INCREMENTAL);
        // additionalInfo follows the last newline directly, with no separator, and a null value
        // adds the text null.
        info += additionalInfo;

        DebugTrace.exitMethod(DebugTrace.getMethodName());
        return info;
    }
}
