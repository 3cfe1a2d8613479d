/*
 * Tells whether a login method uses a token rather than e-mail credentials.
 */
package unnamed;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

/**
 * Helpers around the login methods.
 */
public final class LoginMethodHelper {

    private LoginMethodHelper() {
    }

    /**
     * @return true for the social login methods, which log in with a token of their network; false
     * for e-mail and for no method
     */
    public static boolean isLoginMethodWithToken(AndroidUser.LoginMethod loginMethod) {
        // Null and EMAIL give false, and every other method gives true, so a newly added method
        // counts as token-based.
        return loginMethod != null && loginMethod != AndroidUser.LoginMethod.EMAIL;
    }
}
