/*
 * Gives tests direct access to the replacement server's Store, both for acting as an operator
 * would and for reading a user's state back. Each method finds the user through the device's uuid
 * and holds the store's monitor for its whole body. A booking or read therefore does not
 * interleave with any other code that locks the same store.
 */
package backend;

import org.json.JSONObject;

/**
 * Test access to the state of the backend replacement: what an operator does on the server (a
 * manual deposit, a payout booked elsewhere) and what it holds for a device's user.
 */
public final class ServerState {

    private ServerState() {
    }

    private static Store.User user(BackendServer server, String uuid) {
        return server.store.devices.get(uuid).user;
    }

    public static void deposit(BackendServer server, String uuid, int units) throws Exception {
        synchronized (server.store) {
            // The two trailing nulls are passed for the booking's last two arguments.
            server.store.book(user(server, uuid), "deposit-manual", units, null, null);
        }
    }

    /** Books an entry of a type that the app has no row for, as a newer server may. */
    public static void book(BackendServer server, String uuid, String type, int units) throws Exception {
        synchronized (server.store) {
            server.store.book(user(server, uuid), type, units, null, null);
        }
    }

    /** Books a payout of the seed's option on the user's wallet. */
    public static void payout(BackendServer server, String uuid, int optionId) throws Exception {
        synchronized (server.store) {
            // The option is found by id in the seed data, then its payout type through the
            // option's type_id. Both are passed to the store's payout.
            JSONObject option = server.store.seed.find("payout_options", "id", optionId);
            JSONObject type = server.store.seed.find("payout_types", "id", option.getInt("type_id"));
            server.store.payout(user(server, uuid), type, option, null);
        }
    }

    public static int balance(BackendServer server, String uuid) {
        synchronized (server.store) {
            // The balance is computed from the user's entries while the lock is held, so it
            // matches the entries at that moment.
            return Store.balance(user(server, uuid));
        }
    }

    /** A user who joined on another phone; returns the user's affiliate hash. */
    public static String newUser(BackendServer server) throws Exception {
        synchronized (server.store) {
            return server.store.newUser().affiliateHash;
        }
    }

    /** The user who invited the device's user: affiliate hash and balance, e.g. "3fa2c01b9e 150". */
    public static String inviter(BackendServer server, String uuid) {
        synchronized (server.store) {
            // The device user's referrer. The result joins its hash and balance with one space.
            Store.User inviter = user(server, uuid).referrer;
            return inviter.affiliateHash + " " + Store.balance(inviter);
        }
    }

    public static int entries(BackendServer server, String uuid) {
        synchronized (server.store) {
            // One wallet entry per booking. StartUpTest compares this count with the rows of the
            // wallet list.
            return user(server, uuid).wallet.size();
        }
    }
}
