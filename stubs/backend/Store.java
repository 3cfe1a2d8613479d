/*
 * Stands in for the state of the app's HTTP backend: devices, users, wallets, payouts, friends, hidden and
 * installed apps, kept in memory, and the rules that book coins (start bonus, game levels, user levels,
 * affiliate shares, payouts).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All server state. Callers hold the store's lock (BackendServer synchronizes every request on it).
 */
final class Store {

    /** A device: one installation of the app. */
    static final class Device {
        String uuid;
        String androidId;
        String password;
        String advertiserId;
        String fcmRegistrationId;
        String countryCode;
        String locale;
        long lastPong;
        User user;
    }

    /** Per user and partner app: play time, level reached, install and click state. */
    static final class AppState {
        long seconds;
        int level;
        long lastUsage;
        long lastBooking;
        long clicked;
        long installed;
    }

    /** One wallet entry; "context" or "payout" goes with the entry type. */
    static final class Entry {
        int id;
        long created;
        int units;
        String type;
        String comment;
        JSONObject context;
        JSONObject payout;
    }

    /** A user account; devices point to it. */
    static final class User {
        String id;
        String nickname = "";
        String gender = "";
        String dayOfBirth = "";
        String email;
        String password;
        boolean verified;
        String registerType = "unbound";
        String affiliateHash;
        String clickToken;
        String campaignType = "organic";
        String referrerText;
        User referrer;
        String country;
        String image;
        int level;
        String paypalEmail;
        long paypalEmailAt;
        Map<String, String> bankAccount;
        final List<Entry> wallet = new ArrayList<>();
        final Map<String, AppState> apps = new HashMap<>();
        final Set<String> hidden = new LinkedHashSet<>();
        final Set<String> installedApps = new LinkedHashSet<>();
    }

    /** A mail the server "sent"; kept so tests and the launcher can read it. */
    static final class Mail {
        final String to;
        final String subject;
        final String link;

        Mail(String to, String subject, String link) {
            this.to = to;
            this.subject = subject;
            this.link = link;
        }
    }

    /** Days within which a user's PayPal payouts must all go to one address. */
    static final long PAYPAL_PERIOD_MS = 30L * 24 * 3600 * 1000;

    final Seed seed;
    final SecureRandom random = new SecureRandom();
    final Map<String, Device> devices = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    /** Social account key ("facebook:" + token) to its user. */
    final Map<String, User> socialAccounts = new HashMap<>();
    /** Issued register challenges (not yet used) to their issue time. */
    final Map<String, Long> challenges = new HashMap<>();
    final Map<String, User> verifyTokens = new HashMap<>();
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    /** Image name to uploaded bytes (profile pictures). */
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Mail> outbox = new ArrayList<>();
    final List<JSONObject> feedback = new ArrayList<>();
    final List<Object> logs = new ArrayList<>();
    private int nextUserId = 1001;
    private int nextEntryId = 1;
    private int nextPayoutId = 1;

    Store(Seed seed) {
        this.seed = seed;
    }

    /** Dates in the body as the app reads them back: ISO 8601, UTC, e.g. 2024-05-01T12:00:00+0000. */
    static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The e-mail hash sent in error details: SHA-256 hex of the trimmed, lower-cased address. */
    static String emailHash(String email) {
        return email == null ? null : sha256Hex(email.trim().toLowerCase(Locale.ROOT));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    User newUser() throws JSONException {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.affiliateHash = randomHex(5);
        user.clickToken = randomHex(8);
        users.put(user.id, user);
        book(user, "reward-create", seed.data.getInt("start_bonus"), null, null);
        return user;
    }

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    User userByClickToken(String token) {
        for (User user : users.values()) {
            if (user.clickToken.equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** Wallet balance: the sum of all entries. */
    static int balance(User user) {
        int sum = 0;
        for (Entry entry : user.wallet) {
            sum += entry.units;
        }
        return sum;
    }

    /** Coins earned so far: the sum of the positive entries; the user level follows it. */
    static int earned(User user) {
        int sum = 0;
        for (Entry entry : user.wallet) {
            sum += Math.max(entry.units, 0);
        }
        return sum;
    }

    AppState appState(User user, String appId) {
        AppState state = user.apps.get(appId);
        if (state == null) {
            state = new AppState();
            user.apps.put(appId, state);
        }
        return state;
    }

    /**
     * Books a wallet entry and then any user level it reaches.
     */
    Entry book(User user, String type, int units, JSONObject context, String comment) throws JSONException {
        Entry entry = new Entry();
        entry.id = nextEntryId++;
        entry.created = System.currentTimeMillis();
        entry.units = units;
        entry.type = type;
        entry.context = context;
        entry.comment = comment;
        user.wallet.add(entry);
        if (units > 0) {
            checkUserLevel(user);
        }
        return entry;
    }

    /** Raises the user level to the highest one whose threshold the earned coins reach, booking its reward. */
    private void checkUserLevel(User user) throws JSONException {
        for (JSONObject row : seed.list("user_levels")) {
            int level = row.getInt("level");
            if (level > user.level && earned(user) >= row.getInt("units_threshold")) {
                user.level = level;
                if (row.getInt("units_reward") > 0) {
                    book(user, "reward-user-level", row.getInt("units_reward"), new JSONObject().put("level", level), null);
                }
            }
        }
    }

    /**
     * Adds play time of a partner app. Only apps the user reached through their tracked install link earn
     * coins: each level of the app's table whose cumulative seconds are reached books its units times the
     * app's factor, and the referrer (and the referrer's referrer) get their configured share.
     */
    void addUsage(User user, String appId, long seconds, long at) throws JSONException {
        JSONObject app = seed.find("apps", "app_id", appId);
        if (app == null || seconds <= 0) {
            return;
        }
        AppState state = appState(user, appId);
        state.seconds += seconds;
        state.lastUsage = at;
        if (state.clicked == 0) {
            return;
        }
        JSONArray levels = app.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONArray row = levels.getJSONArray(i);
            int level = row.getInt(1);
            if (level > state.level && state.seconds >= row.getLong(0)) {
                int units = row.getInt(2) * app.optInt("usage_booking_factor", 1);
                state.level = level;
                state.lastBooking = at;
                book(user, "usage-booking", units, new JSONObject().put("level", level).put("app_id", appId), null);
                shareWithReferrers(user, units);
            }
        }
    }

    private void shareWithReferrers(User user, int units) throws JSONException {
        JSONObject config = seed.data.getJSONObject("config");
        if (user.referrer != null) {
            int share = units * Integer.parseInt(config.getString("affiliate.percentage.user")) / 100;
            if (share > 0) {
                book(user.referrer, "reward-affiliate", share, affiliateContext(user), null);
            }
            if (user.referrer.referrer != null) {
                int second = units * Integer.parseInt(config.getString("affiliate.percentage.friend")) / 100;
                if (second > 0) {
                    book(user.referrer.referrer, "reward-affiliate", second, affiliateContext(user), null);
                }
            }
        }
    }

    JSONObject affiliateContext(User friend) throws JSONException {
        return new JSONObject().put("user_nickname", friend.nickname).put("user_id", friend.id)
                .put("user_image", friend.image == null ? "" : friend.image);
    }

    /**
     * Reads a referrer in the app's form (URL-encoded base64url JSON holding "mcoins_campaign"): the network
     * name in "mcoins_campaign" becomes the campaign type; "affiliate" ties the user to the user with that
     * affiliate hash, who gets the recruitment coins.
     */
    void applyReferrer(User user, String referrer) throws JSONException {
        if (referrer == null || referrer.isEmpty()) {
            return;
        }
        user.referrerText = referrer;
        JSONObject json = new JSONObject(new String(Base64.getUrlDecoder().decode(
                java.net.URLDecoder.decode(referrer, StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        user.campaignType = json.optString("mcoins_campaign", user.campaignType);
        String hash = json.optString("affiliate");
        for (User other : users.values()) {
            if (user.referrer == null && other != user && other.affiliateHash.equals(hash)) {
                user.referrer = other;
                int coins = Integer.parseInt(seed.data.getJSONObject("config").getString("affiliate.coins.recruitment"));
                book(other, "reward-affiliate", coins, affiliateContext(user), null);
            }
        }
    }

    /** The referrer of an invite link, in the app's form: network Affiliate and the inviter's affiliate hash. */
    static String inviteReferrer(String affiliateHash) throws JSONException {
        String json = new JSONObject().put("mcoins_campaign", "Affiliate").put("affiliate", affiliateHash).toString();
        return java.net.URLEncoder.encode(Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.UTF_8);
    }

    /** Friends: the users this user recruited. */
    List<User> friends(User user) {
        List<User> result = new ArrayList<>();
        for (User other : users.values()) {
            if (other.referrer == user) {
                result.add(other);
            }
        }
        return result;
    }

    /** Records a verification mail for the user's current e-mail address. */
    void sendVerification(User user, String base) {
        String token = randomHex(12);
        verifyTokens.put(token, user);
        outbox.add(new Mail(user.email, "verify", base + "/verify/" + token));
    }

    Entry payout(User user, JSONObject type, JSONObject option, String email) throws JSONException {
        Entry entry = book(user, "payout", -option.getInt("units"), null, option.getString("name"));
        entry.payout = new JSONObject()
                .put("id", nextPayoutId++)
                .put("status", "pending")
                .put("type", new JSONObject().put("id", type.getInt("id")).put("name", type.getString("name")))
                .put("option", new JSONObject().put("id", option.getInt("id")));
        if (email != null) {
            entry.payout.put("email", email);
        }
        return entry;
    }

    /** Another user who was paid out to this PayPal address, or null. */
    User paypalOwner(String email, User except) {
        for (User other : users.values()) {
            if (other != except && other.paypalEmail != null && other.paypalEmail.equalsIgnoreCase(email)) {
                return other;
            }
        }
        return null;
    }
}
