/*
 * Collects the device account names that look like e-mail addresses, and checks whether a given
 * address is among them.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** The device's account names that are e-mail addresses. */
public class EmailAccounts {

    public static String[] getEmailArray(Context context) {
        // LinkedHashSet drops duplicate names while keeping the order AccountManager returns.
        Set<String> emails = new LinkedHashSet<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                emails.add(account.name);
            }
        }
        return emails.toArray(new String[0]);
    }

    public static boolean isRegisteredEmail(Context context, String email) {
        // Reads the accounts again on every call, and the match is exact and case-sensitive.
        return Arrays.asList(getEmailArray(context)).contains(email);
    }
}
