/*
 * Login method and email hash of an existing account, delivered for backend status 212.
 */
package unnamed;

import de.miralor.applike.androidbackendcommunication.AndroidUser;

public final class RegisteredAccount {
    public AndroidUser.LoginMethod loginMethod;
    public String emailHash;
}
