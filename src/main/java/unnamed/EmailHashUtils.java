/*
 * Hashes e-mail addresses and compares them with a hash supplied by the backend. It can also
 * search the device's Google accounts for the one whose name has that hash. hash feeds
 * areHashedEqual, and both account lookups apply areHashedEqual to each account name. The first
 * match wins.
 */
package unnamed;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The backend tells which e-mail address an account belongs to only as a hash: SHA-256 of the
 * trimmed lower-case address, in lower-case hex. These helpers compare addresses with such hashes.
 */
public final class EmailHashUtils {
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private EmailHashUtils() {
    }

    /**
     * @return the hash of the e-mail address, or null without an address
     */
    static String hash(String email) {
        if (email == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.trim().toLowerCase(Locale.US).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits, so the 32-byte digest gives 64 characters. A
                // negative byte prints its low eight bits, so -1 becomes ff.
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            AppLog.error("SHA-256 is not available", e);
            return null;
        }
    }

    /**
     * @return true when the e-mail address has the given hash; false when either is null
     */
    public static boolean areHashedEqual(String emailHash, String email) {
        String hash = hash(email);
        // equalsIgnoreCase also accepts a hash written in upper-case hex.
        return emailHash != null && hash != null && emailHash.equalsIgnoreCase(hash);
    }

    /**
     * @return the Google account on the device whose address has the given hash, or null
     */
    public static Account getGoogleAccountBasedOnHash(String emailHash, Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
            if (areHashedEqual(emailHash, account.name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * @return the address of the Google account on the device that has the given hash, or null
     */
    public static String checkIfHashedEmailMatchesGoogleMail(String emailHash, Context context) {
        Account account = getGoogleAccountBasedOnHash(emailHash, context);
        return account != null ? account.name : null;
    }
}
