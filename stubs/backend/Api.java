/*
 * Stands in for the endpoints of the app's HTTP backend: maps each path the app calls (AndroidBackend,
 * BackendAccount, BackendLoader and the screens) to an answer computed from the Store and the Seed.
 */
package backend;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import backend.BackendServer.ApiError;
import backend.BackendServer.Raw;
import backend.BackendServer.Request;
import backend.Store.AppState;
import backend.Store.Device;
import backend.Store.Entry;
import backend.Store.User;

/**
 * The endpoints. Paths under /api/mobile-anon/ need no token; those under /api/mobile/ need a valid Bearer
 * JWT. Tracking, short-link, verification and video paths sit outside /api, as the app reaches them by
 * absolute URL.
 */
final class Api {

    /**
     * One capture group, so the provider name is group 1 of a match. As match() needs the whole
     * string to match, "/auth/googlex" or "/auth/google/x" is not taken and ends in the 404.
     */
    private static final String SOCIAL = "(facebook|google|kakao|line)";
    /**
     * Checks only the digit shape, so a month of 13 still passes; setProfile uses it to accept or
     * reject dayOfBirth.
     */
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");
    /**
     * 600000 ms, ten minutes: challenge() drops every challenge issued longer ago than this before
     * it issues a new one.
     */
    private static final long CHALLENGE_MS = 10 * 60 * 1000;

    /**
     * Used only to sign and verify tokens; all data lives in store, which is the server's own
     * Store, taken once in the constructor.
     */
    private final BackendServer server;
    private final Store store;

    Api(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The caller of an authenticated request. */
    private static final class Session {
        /**
         * Filled by auth() for each authenticated request; user is device.user as it stood when
         * the token was checked.
         */
        Device device;
        User user;
    }

    /**
     * Tries the anonymous prefix, then the authenticated prefix, then the absolute paths. Within
     * each, endpoints are compared in order and the first match answers. Anything that matches
     * nothing falls through to the 404 at the end, including an unknown endpoint under a known
     * prefix. Apart from register-challenge, /user and /partner/apps/{id}, the HTTP method is not
     * looked at, so a POST and a GET reach the same handler.
     */
    Object route(Request r) throws Exception {
        String path = r.path;
        String method = r.method;
        Matcher matcher;
        if (path.startsWith("/api/mobile-anon/")) {
            // Cutting off the prefix without its slash keeps the endpoint's leading slash:
            // "/api/mobile-anon/user/create" gives "/user/create".
            String endpoint = path.substring("/api/mobile-anon".length());
            // The only endpoint that insists on a method; a POST here matches nothing else and
            // gets the 404.
            if (method.equals("GET") && endpoint.equals("/user/register-challenge")) {
                return challenge();
            } else if (endpoint.equals("/user/create")) {
                return create(r);
            } else if (endpoint.equals("/auth/device")) {
                return authDevice(r);
            } else if ((matcher = match("/auth/" + SOCIAL, endpoint)) != null) {
                return authSocial(r, matcher.group(1));
            } else if (endpoint.equals("/user/password-reset")) {
                return passwordReset(r);
            } else if (endpoint.equals("/user/feedback")) {
                return feedback(r, null);
            } else if (endpoint.equals("/pong")) {
                // An unknown uuid is a 400 with code 207 from deviceOf; a known device gets the
                // current wall-clock time in milliseconds.
                deviceOf(r.required("uuid")).lastPong = System.currentTimeMillis();
                return new JSONObject();
            } else if (endpoint.equals("/campaign/user/network")) {
                return new JSONObject();
            } else if (endpoint.equals("/log")) {
                return log(r);
            }
        } else if (path.startsWith("/api/mobile/")) {
            // auth() runs before the endpoint is looked at, so a request under this prefix without
            // a valid token is a 401 even when the path does not exist.
            Session s = auth(r);
            String endpoint = path.substring("/api/mobile".length());
            if (endpoint.equals("/user")) {
                // GET returns the profile; every other method is an update.
                return method.equals("GET") ? userJson(s.user, r.base) : updateUser(r, s.user);
            } else if (endpoint.equals("/user/password")) {
                return changePassword(r, s);
            } else if (endpoint.equals("/user/email")) {
                return changeEmail(r, s.user);
            } else if (endpoint.equals("/user/resend-verification")) {
                // A user without an address has nothing to verify: 400 with code 205.
                if (s.user.email == null) {
                    throw new ApiError(400, 205, "No e-mail address to verify");
                }
                store.sendVerification(s.user, r.base);
                return new JSONObject();
            } else if (endpoint.equals("/user/register/email")) {
                return registerEmail(r, s);
            } else if ((matcher = match("/user/register/" + SOCIAL, endpoint)) != null) {
                return registerSocial(r, s, matcher.group(1));
            } else if (endpoint.equals("/user/bankaccount")) {
                // Each call replaces the whole map with the three required fields, so no earlier
                // account data is merged into the new one.
                s.user.bankAccount = new java.util.HashMap<>();
                for (String key : new String[]{"accountNumber", "bankCode", "owner"}) {
                    s.user.bankAccount.put(key, r.required(key));
                }
                return new JSONObject();
            } else if (endpoint.equals("/user/device/fcm")) {
                s.device.fcmRegistrationId = r.required("fcmRegistrationId");
                return new JSONObject();
            } else if (endpoint.equals("/user/referrer")) {
                store.applyReferrer(s.user, r.required("referrer"));
                return new JSONObject();
            } else if (endpoint.equals("/user/feedback")) {
                return feedback(r, s.user);
            } else if (endpoint.equals("/url-shortener")) {
                return shorten(r);
            } else if (endpoint.equals("/user/app")) {
                return installedApps(r, s.user);
            } else if (endpoint.equals("/user/app/usage")) {
                return usage(r, s.user);
            } else if (endpoint.equals("/user/affiliate")) {
                return friends(s.user, r.base);
            } else if (endpoint.equals("/user/wallet")) {
                return wallet(r, s.user);
            } else if (endpoint.equals("/config")) {
                // Re-parsing the seed's JSON text gives a copy, so nothing done to the answer
                // reaches the seed; user_levels below is handed over as the seed's own array.
                return new JSONObject(store.seed.data.getJSONObject("config").toString());
            } else if (endpoint.equals("/config/user-level")) {
                return store.seed.data.getJSONArray("user_levels");
            } else if (endpoint.equals("/log") || endpoint.equals("/log-system")) {
                return log(r);
            } else if (endpoint.equals("/partner/apps")) {
                return apps(s.user, r.base);
            } else if ((matcher = match("/partner/apps/([^/]+)", endpoint)) != null) {
                // GET returns the app; any other method hides it for this user.
                return method.equals("GET") ? app(r, s.user, matcher.group(1)) : hide(s.user, matcher.group(1));
            } else if (endpoint.equals("/partner/app-categories")) {
                JSONArray categories = new JSONArray();
                // The same shape as category() further down, built inline.
                for (JSONObject c : store.seed.list("categories")) {
                    categories.put(new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"))
                            .put("image", image(r.base, c.getString("image"))));
                }
                return categories;
            } else if ((matcher = match("/media/image/([^/]+)", endpoint)) != null) {
                // This Request overload serves the bytes; the String overload of image only builds
                // URLs that point here.
                return image(r, matcher.group(1));
            } else if ((matcher = match("/media/video/fetch/(\\d+)", endpoint)) != null) {
                JSONObject video = store.seed.data.getJSONObject("video");
                JSONObject result = new JSONObject();
                // The requested folder number must equal the seed video's folder; otherwise the
                // answer is an empty object, not a 404.
                if (video.getInt("folder") == Integer.parseInt(matcher.group(1))) {
                    result.put("video", r.base + "/media/video/" + video.getString("name"));
                }
                return result;
            } else if (endpoint.equals("/payout/types")) {
                return payoutTypes(r.base, country(s.device));
            } else if (endpoint.equals("/qpcon/products")) {
                return products(r.base, "qpcon_products");
            } else if (endpoint.equals("/cotoco/products")) {
                return products(r.base, "cotoco_products");
            } else if ((matcher = match("/payout/request/(\\d+)", endpoint)) != null) {
                return payoutRequest(r, s.user, Integer.parseInt(matcher.group(1)));
            }
        } else if ((matcher = match("/media/video/([^/]+)", path)) != null) {
            JSONObject video = store.seed.data.getJSONObject("video");
            // The name may be the promotion video or any catalogue app's video. Both get the same
            // zero-filled buffer, sized by the seed video's byte count. Any other name falls
            // through to the 404.
            if (video.getString("name").equals(matcher.group(1)) || store.seed.find("apps", "video", matcher.group(1)) != null) {
                return new Raw(200, "video/mp4", videoBytes(video.getInt("bytes")), null);
            }
        } else if ((matcher = match("/(track|click)/([0-9a-f]+)/([^/]+)", path)) != null) {
            // The click token must be lowercase hex; the app id segment may be anything without a
            // slash.
            return track(r, matcher.group(1), matcher.group(2), matcher.group(3));
        } else if ((matcher = match("/s/([0-9a-z]+)", path)) != null) {
            // Codes come from shorten(); an unknown code falls through to the 404.
            String url = store.shortUrls.get(matcher.group(1));
            if (url != null) {
                return new Raw(302, null, null, url);
            }
        } else if ((matcher = match("/invite/([0-9a-f]+)/([^/]*)", path)) != null) {
            // The last path segment may be empty and is ignored; only the hash goes into the
            // referrer.
            return new Raw(302, null, null, "market://details?id=de.miralor.applike&referrer=" + Store.inviteReferrer(matcher.group(1)));
        } else if ((matcher = match("/verify/([0-9a-f]+)", path)) != null) {
            // Removing the token makes each verification link work once; a second visit is a 404.
            User user = store.verifyTokens.remove(matcher.group(1));
            if (user != null) {
                user.verified = true;
                return new JSONObject().put("verified", true);
            }
        }
        throw new ApiError(404, 404, "Not found: " + method + " " + path);
    }

    /**
     * Compiles the pattern on every call and requires the whole string to match, not a part of it.
     * The result is null on no match, else the matcher, returned for its groups.
     */
    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /**
     * Builds the URL that the image(Request, String) endpoint answers; the name is appended as is.
     */
    private static String image(String base, String name) {
        return base + "/api/mobile/media/image/" + name;
    }

    /**
     * An unknown uuid is a 400 with code 207 rather than a 404.
     */
    private Device deviceOf(String uuid) {
        Device device = store.devices.get(uuid);
        if (device == null) {
            throw new ApiError(400, 207, "Device not found");
        }
        return device;
    }

    /**
     * Checks the Bearer JWT: signed by this server, not expired, and naming a device that still belongs to
     * the user it names.
     */
    private Session auth(Request r) {
        String header = r.headers.getFirst("Authorization");
        // The scheme must be exactly "Bearer ", in that case; substring(7) then drops those seven
        // characters.
        if (header == null || !header.startsWith("Bearer ")) {
            throw new ApiError(401, 401, "Bearer token required");
        }
        // verify gives null for a token that fails. The null check on the next line comes first,
        // so payload is never read when it is null.
        JSONObject payload = server.verify(header.substring(7).trim());
        Device device = payload == null ? null : store.devices.get(payload.optString("uuid"));
        // Comparing sub with the device's current user means a token issued before authSocial
        // moved the device to another user no longer passes, and the device has to log in again.
        if (device == null || !device.user.id.equals(payload.optString("sub"))) {
            throw new ApiError(401, 401, "Token not valid");
        }
        Session session = new Session();
        session.device = device;
        session.user = device.user;
        return session;
    }

    // ----- device, login, registration -----

    private JSONObject challenge() throws JSONException {
        long now = System.currentTimeMillis();
        // Stale challenges are dropped only here, when a new one is issued: with ten minutes
        // allowed, one issued eleven minutes ago goes now.
        store.challenges.values().removeIf(issued -> issued < now - CHALLENGE_MS);
        String challenge = store.randomHex(16);
        store.challenges.put(challenge, now);
        // The nonce is returned but not stored; create() checks only the challenge.
        return new JSONObject().put("challenge", challenge).put("nonce", store.randomHex(8));
    }

    /**
     * Creates the device and its user. The register token must sign a challenge this server issued (each
     * challenge serves once). An Android id already known for a registered user is a 201 duplicate; for an
     * unregistered one the existing device takes the new password and is handed back.
     */
    private JSONObject create(Request r) throws JSONException {
        // Code 101 is for a body of the wrong shape. Code 100 is for a missing or wrong field,
        // with the field named in details.
        if (!(r.json instanceof JSONObject) || !((JSONObject) r.json).has("user")) {
            throw new ApiError(400, 101, "JSON body with \"user\" expected");
        }
        JSONObject body = (JSONObject) r.json;
        JSONObject json = body.getJSONObject("user").optJSONObject("device");
        if (json == null) {
            throw new ApiError(400, 100, "Missing device", BackendServer.details("field", "device"));
        }
        String challenge = json.optString("registerTokenChallenge");
        // remove() runs before the token is compared, so a challenge is spent even when the token
        // is wrong. A missing challenge reads as "" and finds nothing.
        if (store.challenges.remove(challenge) == null
                || !BackendServer.registerToken(challenge).equals(json.optString("registerToken"))) {
            throw new ApiError(400, 100, "Register token not valid", BackendServer.details("field", "registerToken"));
        }
        String password = json.optString("password");
        if (password.isEmpty()) {
            throw new ApiError(400, 100, "Missing password", BackendServer.details("field", "password"));
        }
        // isNull is checked first because optString turns a JSON null into the text "null". An
        // absent or null id becomes "", which never matches a device below.
        String androidId = json.isNull("androidId") ? "" : json.optString("androidId");
        Device device = null;
        // The loop runs over all devices and keeps the last one with this id.
        for (Device known : store.devices.values()) {
            if (!androidId.isEmpty() && androidId.equals(known.androidId)) {
                device = known;
            }
        }
        // "unbound" marks a user not yet registered by e-mail or social account. Any other type is
        // the 201 duplicate, carrying the device's uuid, the type and, if set, the e-mail hash.
        if (device != null && !device.user.registerType.equals("unbound")) {
            JSONObject details = new JSONObject().put("uuid", device.uuid).put("type", device.user.registerType);
            if (device.user.email != null) {
                details.put("email_hash", Store.emailHash(device.user.email));
            }
            throw new ApiError(400, 201, "Android id already known", details);
        }
        if (device == null) {
            device = new Device();
            String uuid = json.isNull("uuid") ? "" : json.optString("uuid");
            // A client uuid is kept only if it is non-empty and unused, so a create never replaces
            // another device's entry; otherwise a random UUID is used.
            device.uuid = uuid.isEmpty() || store.devices.containsKey(uuid) ? java.util.UUID.randomUUID().toString() : uuid;
            device.androidId = androidId;
            device.user = store.newUser();
            store.devices.put(device.uuid, device);
            // The campaign referrer is applied only to a newly made user; a reused unbound device
            // keeps what it had.
            JSONObject campaign = body.optJSONObject("campaign");
            if (campaign != null && !campaign.isNull("referrer")) {
                store.applyReferrer(device.user, campaign.optString("referrer"));
            }
        }
        // Runs for new and reused devices alike, so re-creating an unbound device keeps its uuid
        // and user but replaces its password.
        device.password = password;
        updateDevice(device, json);
        return new JSONObject().put("device", new JSONObject().put("uuid", device.uuid)).put("user_id", device.user.id);
    }

    /**
     * Only keys present in fields change the device; absent ones leave the stored value.
     * authDevice passes the request parameters, so a login can update these four fields as well.
     */
    private static void updateDevice(Device device, JSONObject fields) {
        if (fields.has("advertiserId")) {
            device.advertiserId = fields.optString("advertiserId");
        }
        if (fields.has("fcmRegistrationId")) {
            device.fcmRegistrationId = fields.optString("fcmRegistrationId");
        }
        if (fields.has("countryCode")) {
            device.countryCode = fields.optString("countryCode");
        }
        if (fields.has("locale")) {
            device.locale = fields.optString("locale");
        }
    }

    /** Logs a device in: the password is the device's own or, for e-mail users, the account password. */
    private JSONObject authDevice(Request r) throws JSONException {
        // String.valueOf turns a missing uuid into the text "null", which is then looked up like
        // any other id.
        Device device = store.devices.get(String.valueOf(r.param("uuid")));
        String password = r.param("password");
        // Either the device's own password or the user's account password is accepted; a missing
        // password is refused before either is compared.
        if (device == null || password == null
                || !(password.equals(device.password) || password.equals(device.user.password))) {
            throw new ApiError(401, 401, "Credentials not valid");
        }
        updateDevice(device, new JSONObject(r.params));
        // iat and exp are in seconds, as JWT claims are, not the milliseconds used elsewhere; exp
        // lies TOKEN_SECONDS after issue.
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject().put("sub", device.user.id).put("uuid", device.uuid)
                .put("iat", now).put("exp", now + BackendServer.TOKEN_SECONDS);
        return new JSONObject().put("token", server.sign(payload));
    }

    /** Logs a device in with a social account: the device joins that account's user and gets a new password. */
    private JSONObject authSocial(Request r, String type) throws JSONException {
        // Accounts are keyed as type:token, so "google:abc" and "line:abc" are different accounts;
        // an unknown one is a 400 with code 205.
        User user = store.socialAccounts.get(type + ":" + r.required("token"));
        if (user == null) {
            throw new ApiError(400, 205, "No user with this " + type + " account");
        }
        Device device = deviceOf(r.required("uuid"));
        // Moving the device to that user leaves the old user and its data behind, and tokens
        // naming the old user stop passing auth(). The random password returned replaces the
        // device's old one.
        device.user = user;
        device.password = store.randomHex(13);
        return new JSONObject().put("password", device.password);
    }

    /**
     * Builds the 212 error without throwing it; callers throw the result, which carries the type
     * and, if known, the e-mail hash of the user passed in.
     */
    private ApiError alreadyRegistered(User user) throws JSONException {
        JSONObject details = new JSONObject().put("type", user.registerType);
        if (user.email != null) {
            details.put("email_hash", Store.emailHash(user.email));
        }
        return new ApiError(400, 212, "User is already registered", details);
    }

    private JSONObject registerEmail(Request r, Session s) throws JSONException {
        // Only an unbound user may register; any other type gets the 212.
        if (!s.user.registerType.equals("unbound")) {
            throw alreadyRegistered(s.user);
        }
        String email = r.required("email").trim();
        String password = r.required("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, 100, "E-mail address not valid", BackendServer.details("field", "email"));
        }
        // The taken check runs before any field changes, so a 203 leaves the user as it was.
        if (store.userByEmail(email) != null) {
            throw new ApiError(400, 203, "E-mail address is taken");
        }
        s.user.email = email;
        s.user.password = password;
        // The device password follows the account password, here and in changePassword.
        s.device.password = password;
        s.user.registerType = "email";
        s.user.verified = false;
        // Not strict: a malformed dayOfBirth is ignored here instead of failing the registration.
        setProfile(r, s.user, false);
        store.sendVerification(s.user, r.base);
        return new JSONObject();
    }

    /**
     * Binds a social account (keyed by its sign-in token) to the user; the device gets a new password. A
     * Facebook token carries the account's e-mail, which the user keeps. A social account already bound
     * to another user is a 212 naming that account's type.
     */
    private JSONObject registerSocial(Request r, Session s, String type) throws JSONException {
        if (!s.user.registerType.equals("unbound")) {
            throw alreadyRegistered(s.user);
        }
        // The same key format as authSocial's lookup, so once bound, the account can log other
        // devices into this user.
        String key = type + ":" + r.required("token");
        User owner = store.socialAccounts.get(key);
        if (owner != null) {
            throw alreadyRegistered(owner);
        }
        store.socialAccounts.put(key, s.user);
        Matcher email = match("fb-token-\\d+-(.+)", r.required("token"));
        if (email != null) {
            s.user.email = email.group(1);
        }
        s.user.registerType = type;
        // The user's own password is left alone; only this device gets a fresh random one,
        // returned to the caller.
        s.device.password = store.randomHex(13);
        return new JSONObject().put("password", s.device.password);
    }

    private JSONObject passwordReset(Request r) throws JSONException {
        User user = store.userByEmail(r.required("email"));
        if (user == null) {
            throw new ApiError(400, 205, "No user with this e-mail address");
        }
        // Only a mail is queued in the outbox; no password changes here.
        store.outbox.add(new Store.Mail(user.email, "password-reset", r.base + "/reset/" + store.randomHex(12)));
        return new JSONObject();
    }

    private JSONObject changePassword(Request r, Session s) {
        String old = r.required("passwordOld");
        // The old password may be the user's or the device's; both then become the new one.
        if (!(old.equals(s.user.password) || old.equals(s.device.password))) {
            throw new ApiError(400, 204, "Old password does not match");
        }
        s.user.password = r.required("passwordNew");
        s.device.password = s.user.password;
        return new JSONObject();
    }

    private JSONObject changeEmail(Request r, User user) {
        String email = r.required("email").trim();
        User owner = store.userByEmail(email);
        // The user's own current address is no conflict. Verification is reset and a mail sent
        // even when the address is unchanged.
        if (owner != null && owner != user) {
            throw new ApiError(400, 203, "E-mail address is taken");
        }
        user.email = email;
        user.verified = false;
        store.sendVerification(user, r.base);
        return new JSONObject();
    }

    private JSONObject feedback(Request r, User user) throws JSONException {
        // Parameters and the JSON body are both kept. The empty check runs before user_id is
        // added, so user_id alone never counts as content.
        JSONObject entry = new JSONObject(r.params);
        if (r.json != null) {
            entry.put("json", r.json);
        }
        if (entry.length() == 0) {
            throw new ApiError(400, 100, "Empty feedback");
        }
        // org.json's put with a null value removes the key, so anonymous feedback carries no
        // user_id at all.
        entry.put("user_id", user == null ? null : user.id);
        store.feedback.add(entry);
        return new JSONObject();
    }

    private JSONObject log(Request r) {
        // Only a JSON array body is taken; each element is stored as sent, whatever its type.
        if (!(r.json instanceof JSONArray)) {
            throw new ApiError(400, 101, "JSON array of log entries expected");
        }
        JSONArray entries = (JSONArray) r.json;
        for (int i = 0; i < entries.length(); i++) {
            store.logs.add(entries.opt(i));
        }
        return new JSONObject();
    }

    // ----- user -----

    private static String country(Device device) {
        // An explicit country code wins; otherwise characters 3 to 5 of the locale are used, so
        // "en_US" gives "US". A locale shorter than five characters, or none, gives "#_".
        if (device.countryCode != null && !device.countryCode.isEmpty()) {
            return device.countryCode.toUpperCase(Locale.ROOT);
        }
        String locale = device.locale == null ? "" : device.locale;
        return locale.length() >= 5 ? locale.substring(3, 5).toUpperCase(Locale.ROOT) : "#_";
    }

    private JSONObject userJson(User user, String base) throws JSONException {
        // A user may own several devices; the loop keeps the last in the store's iteration order,
        // and that device's country is reported. With no device the country is "#_".
        Device device = null;
        for (Device d : store.devices.values()) {
            if (d.user == user) {
                device = d;
            }
        }
        JSONObject json = new JSONObject()
                .put("user_id", user.id)
                .put("verified", user.verified)
                .put("register_type", user.registerType)
                .put("affiliate_hash", user.affiliateHash)
                .put("affiliate_link", base + "/invite/" + user.affiliateHash + "/")
                .put("campaign", new JSONObject().put("type", user.campaignType).put("referrer", user.referrerText))
                .put("country", new JSONObject().put("iso", device == null ? "#_" : country(device)))
                .put("level", user.level)
                .put("units", Store.balance(user))
                .put("nickname", user.nickname);
        // empty values are left out: the app parses day_of_birth whenever the key is present
        if (!user.gender.isEmpty()) {
            json.put("gender", user.gender);
        }
        if (!user.dayOfBirth.isEmpty()) {
            json.put("day_of_birth", user.dayOfBirth);
        }
        // E-mail and image are left out when unset; the image becomes a URL under the
        // authenticated image endpoint.
        if (user.email != null) {
            json.put("email", user.email);
        }
        if (user.image != null) {
            json.put("image", image(base, user.image));
        }
        return json;
    }

    /** Takes gender, dayOfBirth (yyyy-MM-dd) and nickname; strict: a malformed date is a 400, else it is skipped. */
    private void setProfile(Request r, User user, boolean strict) {
        // The date is handled first, so in strict mode a bad date throws before gender and
        // nickname change. An empty dayOfBirth fails the pattern too and is refused when strict.
        String dayOfBirth = r.param("dayOfBirth");
        if (dayOfBirth != null && DATE.matcher(dayOfBirth).matches()) {
            user.dayOfBirth = dayOfBirth;
        } else if (strict && dayOfBirth != null) {
            throw new ApiError(400, 100, "dayOfBirth must be yyyy-MM-dd", BackendServer.details("field", "dayOfBirth"));
        }
        // A parameter that is present, even if empty, overwrites the field; an absent one leaves
        // it.
        if (r.param("gender") != null) {
            user.gender = r.param("gender");
        }
        if (r.param("nickname") != null) {
            user.nickname = r.param("nickname");
        }
    }

    /** Updates gender, day of birth and nickname, or stores an uploaded profile picture under a new name. */
    private JSONObject updateUser(Request r, User user) throws JSONException {
        // Strict, so a malformed date refuses the whole update before the picture is read.
        setProfile(r, user, true);
        byte[] picture = r.files.get("image");
        if (picture != null) {
            // The PNG signature has the letters P, N and G in bytes 1 to 3; anything else is
            // stored under a .jpg name. The random part gives each upload a new name, and the
            // earlier upload stays in store.uploads.
            boolean png = picture.length > 3 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
            user.image = "user-" + user.id + "-" + store.randomHex(4) + (png ? ".png" : ".jpg");
            store.uploads.put(user.image, picture);
        }
        // Unlike userJson, this sends gender and day_of_birth even when they are empty.
        JSONObject json = new JSONObject().put("gender", user.gender).put("day_of_birth", user.dayOfBirth)
                .put("nickname", user.nickname);
        if (user.image != null) {
            json.put("image", image(r.base, user.image));
        }
        return json;
    }

    private JSONArray friends(User user, String base) throws JSONException {
        JSONArray array = new JSONArray();
        for (User friend : store.friends(user)) {
            // units is what the friend earned (Store.earned), not their balance; a friend without
            // a picture gets "" instead of a missing key.
            array.put(new JSONObject().put("id", friend.id).put("nickname", friend.nickname)
                    .put("units", Store.earned(friend)).put("image", friend.image == null ? "" : image(base, friend.image)));
        }
        return array;
    }

    private JSONObject shorten(Request r) throws JSONException {
        String url = r.required("url");
        String code = null;
        // A URL shortened before gets its existing code back.
        for (java.util.Map.Entry<String, String> e : store.shortUrls.entrySet()) {
            if (e.getValue().equals(url)) {
                code = e.getKey();
            }
        }
        if (code == null) {
            // New codes are size + 1000 in lowercase base 36, as the /s/ route expects: an empty
            // map gives 1000, "rs". Codes stay distinct as long as entries are only added, since
            // size grows with each put.
            code = Integer.toString(store.shortUrls.size() + 1000, 36);
            store.shortUrls.put(code, url);
        }
        return new JSONObject().put("url", r.base + "/s/" + code);
    }

    /**
     * Reads app ids from the body: a JSON array (of ids or of objects with app_id / packageName / package),
     * an object holding such an array, or form parameters (a JSON array, a comma list, or app_id).
     */
    private static JSONArray items(Request r) throws JSONException {
        Object json = r.json;
        if (json == null) {
            // With no JSON body, a parameter whose value starts with "[" is parsed as the array;
            // if several do, the last one wins.
            for (String value : r.params.values()) {
                if (value.trim().startsWith("[")) {
                    json = new JSONArray(value);
                }
            }
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // The first array-valued key in the object's iteration order is taken; an object
            // without one is treated as a single item.
            for (Iterator<String> it = object.keys(); it.hasNext(); ) {
                Object value = object.get(it.next());
                if (value instanceof JSONArray) {
                    return (JSONArray) value;
                }
            }
            return new JSONArray().put(object);
        }
        if (json instanceof JSONArray) {
            return (JSONArray) json;
        }
        JSONArray array = new JSONArray();
        // app_id makes all the parameters one item, read by appId. Otherwise apps is split at
        // commas, so "a, b" gives ["a","b"]. If neither parameter is there, the array is empty.
        if (r.param("app_id") != null) {
            array.put(new JSONObject(r.params));
        } else if (r.param("apps") != null) {
            for (String id : r.param("apps").split(",")) {
                array.put(id.trim());
            }
        }
        return array;
    }

    private static String appId(Object item) {
        // Object items try app_id, appId, packageName and package in that order; the first present
        // wins, and none gives null. Any other item, such as a plain string id, is turned into
        // text.
        if (item instanceof JSONObject) {
            JSONObject o = (JSONObject) item;
            for (String key : new String[]{"app_id", "appId", "packageName", "package"}) {
                if (o.has(key)) {
                    return o.optString(key);
                }
            }
            return null;
        }
        return String.valueOf(item);
    }

    /**
     * The installed app list. A partner app reached through its tracked install link becomes installed
     * through us (installed_at); apps installed otherwise are only remembered.
     */
    private JSONObject installedApps(Request r, User user) throws JSONException {
        JSONArray items = items(r);
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.length(); i++) {
            String id = appId(items.get(i));
            // Items without an id are skipped rather than refused.
            if (id == null || id.isEmpty()) {
                continue;
            }
            user.installedApps.add(id);
            // user.apps.get does not create a state. So only an app clicked through a tracked link
            // and not yet marked installed gets installed_at, and it keeps the first time.
            AppState state = user.apps.get(id);
            if (state != null && state.clicked != 0 && state.installed == 0) {
                state.installed = now;
            }
        }
        return new JSONObject().put("installed", user.installedApps.size());
    }

    /**
     * App usage: entries with app_id and either seconds (or duration) or start and stop (milliseconds).
     */
    private JSONObject usage(Request r, User user) throws JSONException {
        JSONArray items = items(r);
        // booked is how many wallet entries Store.addUsage added during this call.
        int before = user.wallet.size();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String id = appId(item);
            // An item must be an object with an id. A bare string id is refused with a 400, and
            // the items before it are already booked.
            if (item == null || id == null) {
                throw new ApiError(400, 100, "Usage entry without app id");
            }
            // seconds wins over duration, which wins over stop minus start: start 1000 and stop
            // 61000 give 60 seconds. stop defaults to now and start to stop, so an entry with
            // neither gives 0.
            long stop = item.optLong("stop", System.currentTimeMillis());
            long seconds = item.has("seconds") ? item.optLong("seconds")
                    : item.has("duration") ? item.optLong("duration") : (stop - item.optLong("start", stop)) / 1000;
            store.addUsage(user, id, seconds, stop);
        }
        return new JSONObject().put("booked", user.wallet.size() - before);
    }

    private JSONObject wallet(Request r, User user) throws JSONException {
        // fromId is exclusive: fromId=5 returns entries with id 6 and above, and no fromId returns
        // them all.
        int fromId = r.param("fromId") == null ? 0 : Integer.parseInt(r.param("fromId"));
        JSONArray entries = new JSONArray();
        for (Entry e : user.wallet) {
            if (e.id <= fromId) {
                continue;
            }
            JSONObject json = new JSONObject().put("id", e.id).put("created", Store.date(e.created))
                    .put("units", e.units).put("type", e.type);
            if (e.comment != null) {
                json.put("comment", e.comment);
            }
            if (e.context != null) {
                // The context is copied by re-parsing its text, so turning user_image into a URL
                // leaves the stored entry unchanged; an empty user_image stays empty.
                JSONObject context = new JSONObject(e.context.toString());
                if (context.has("user_image") && !context.getString("user_image").isEmpty()) {
                    context.put("user_image", image(r.base, context.getString("user_image")));
                }
                json.put("context", context);
            }
            if (e.payout != null) {
                json.put("payout", e.payout);
            }
            entries.put(json);
        }
        return new JSONObject().put("entries", entries);
    }

    // ----- games -----

    private JSONObject appJson(User user, JSONObject app, String base) throws JSONException {
        String id = app.getString("app_id");
        // A user without state for the app gets a blank AppState that is not stored, so listing
        // apps creates no state.
        AppState state = user.apps.containsKey(id) ? user.apps.get(id) : new AppState();
        JSONArray table = new JSONArray();
        JSONArray levels = app.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            // Each seed row is read as seconds, level and units, in that order.
            JSONArray row = levels.getJSONArray(i);
            table.put(new JSONObject().put("seconds", row.getLong(0)).put("level", row.getInt(1)).put("units", row.getInt(2)));
        }
        // {gaid} stays as literal text in the link. The track and click links share it, and both
        // start with the user's click token, which track() resolves back to the user.
        String link = "/" + user.clickToken + "/" + id + "?gaid={gaid}";
        JSONObject json = new JSONObject()
                .put("app_id", id)
                .put("created", app.getString("created"))
                .put("listed_at", app.getString("listed_at"))
                .put("name", app.getString("name"))
                .put("description_short", app.getString("description_short"))
                .put("description_long", app.getString("description_long"))
                .put("category_id", app.getInt("category_id"))
                .put("rating", app.getDouble("rating"))
                .put("downloads", app.getInt("downloads"))
                .put("active", true)
                .put("highlight", app.getBoolean("highlight"))
                .put("new", app.getBoolean("new"))
                .put("automatic_click", false)
                .put("based_on_text", app.getString("based_on_text"))
                .put("campaign_id", app.getString("campaign_id"))
                .put("status", status(state, levels))
                .put("images", new JSONObject()
                        .put("small", new JSONArray().put(image(base, Seed.smallImage(app))))
                        .put("big", new JSONArray().put(image(base, Seed.bigImage(app)))))
                .put("installed_at", state.installed == 0 ? "" : Store.date(state.installed))
                .put("usage_last_at", state.lastUsage == 0 ? "" : Store.date(state.lastUsage))
                .put("usage_booking_last_at", state.lastBooking == 0 ? "" : Store.date(state.lastBooking))
                .put("usage_booking_factor", app.getInt("usage_booking_factor"))
                .put("usage_booking_data", table)
                .put("async_install_link", base + "/track" + link);
        // Only apps the seed marks direct_install get the browser link that redirects to the
        // store.
        if (app.getBoolean("direct_install")) {
            json.put("direct_install_link", base + "/click" + link);
        }
        if (app.has("video")) {
            json.put("video", base + "/media/video/" + app.getString("video"));
        }
        return json;
    }

    /**
     * The level being played (the first one not yet booked, at most the last one of the table) and the
     * seconds played within it, as the app reads "status".
     */
    private static JSONObject status(AppState state, JSONArray levels) throws JSONException {
        int index = 0;
        // Rows are walked in order, so they are taken to ascend. Take rows at 60, 180 and 600
        // seconds for levels 1, 2 and 3, with state.level 1 and 100 seconds: the loop stops at the
        // level 2 row and before is 60. Status is then level 2 with min(100, 180) - 60 = 40
        // seconds. The index never passes the last row, so with every level booked the seconds are
        // capped at that row's total less the one before.
        while (index < levels.length() - 1 && levels.getJSONArray(index).getInt(1) <= state.level) {
            index++;
        }
        long before = index == 0 ? 0 : levels.getJSONArray(index - 1).getLong(0);
        long seconds = Math.min(state.seconds, levels.getJSONArray(index).getLong(0)) - before;
        return new JSONObject().put("level", levels.getJSONArray(index).getInt(1)).put("seconds", seconds);
    }

    /** The user's listed apps: the catalogue less the hidden ones, with a version computed from their content. */
    private JSONObject appList(User user, String base) throws JSONException {
        JSONArray apps = new JSONArray();
        for (JSONObject app : store.seed.list("apps")) {
            if (!user.hidden.contains(app.getString("app_id"))) {
                apps.put(appJson(user, app, base));
            }
        }
        // The version is the first 16 hex characters of a SHA-256 over the list's JSON text, so
        // any change in status, dates or hidden apps gives a new version.
        return new JSONObject().put("version", Store.sha256Hex(apps.toString()).substring(0, 16)).put("apps", apps);
    }

    private Object apps(User user, String base) throws JSONException {
        JSONObject list = appList(user, base);
        // An empty list, as when every app is hidden, is answered with NO_CONTENT instead of an
        // object.
        return list.getJSONArray("apps").length() == 0 ? BackendServer.NO_CONTENT : list;
    }

    /** One listed app; 204 when the version the app sends (MC-PA-Version) is still the current one. */
    private Object app(Request r, User user, String appId) throws JSONException {
        JSONObject app = store.seed.find("apps", "app_id", appId);
        // Unknown or hidden apps are refused before the version is compared.
        if (app == null || user.hidden.contains(appId)) {
            throw new ApiError(400, 214, "App not listed for this user");
        }
        // The version compared is that of the whole list, not of this app alone, so a change to
        // any other listed app also sends this app again. Without the header the comparison fails
        // and the app is sent.
        if (appList(user, r.base).getString("version").equals(r.headers.getFirst("MC-PA-Version"))) {
            return BackendServer.NO_CONTENT;
        }
        return appJson(user, app, r.base);
    }

    private JSONObject hide(User user, String appId) throws JSONException {
        // Only the catalogue is checked, so hiding an app that is already hidden succeeds again.
        if (store.seed.find("apps", "app_id", appId) == null) {
            throw new ApiError(400, 214, "App not listed for this user");
        }
        user.hidden.add(appId);
        return new JSONObject();
    }

    /** A catalogue image as a solid PNG of the requested size, or an uploaded picture as stored. */
    private Raw image(Request r, String name) {
        byte[] upload = store.uploads.get(name);
        // Uploads are checked first; their content type follows the .png or .jpg name that
        // updateUser gave them.
        if (upload != null) {
            return new Raw(200, name.endsWith(".png") ? "image/png" : "image/jpeg", upload, null);
        }
        // A name that is neither uploaded nor among the seed's colours is a 404.
        Integer colour = store.seed.colour(name);
        if (colour == null) {
            throw new ApiError(404, 404, "No image " + name);
        }
        int width = size(r.param("width"));
        int height = size(r.param("height"));
        return new Raw(200, "image/png", Seed.png(width, height, colour), null);
    }

    private static int size(String value) {
        try {
            // Clamps to 1..1024 and falls back to 64 when the parameter is missing or not a
            // number, since parseInt throws NumberFormatException for null too: "5000" gives 1024
            // and "0" gives 1.
            return Math.max(1, Math.min(Integer.parseInt(value), 1024));
        } catch (NumberFormatException e) {
            return 64;
        }
    }

    /** Some bytes for the promotion video and the apps' videos: an MP4 "ftyp" box padded with zeros. */
    private static byte[] videoBytes(int length) {
        // Never shorter than the 24-byte header, so a seed size below 24 still gets it whole; the
        // rest of the buffer is zero.
        byte[] bytes = new byte[Math.max(length, 24)];
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(head, 0, bytes, 0, head.length);
        return bytes;
    }

    /**
     * A tracked install link was opened (track: the app's background call; click: the browser redirect to
     * the store). The click token names the user; the click is what lets the app earn coins.
     */
    private Object track(Request r, String kind, String token, String appId) throws JSONException {
        User user = store.userByClickToken(token);
        // An unknown token, or an app not in the catalogue, is a 404.
        if (user == null || store.seed.find("apps", "app_id", appId) == null) {
            throw new ApiError(404, 404, "Unknown tracking link");
        }
        // Unlike appJson, this uses store.appState, so the first tracked click creates the app's
        // state. The click time is set once, and later clicks keep it.
        AppState state = store.appState(user, appId);
        if (state.clicked == 0) {
            state.clicked = System.currentTimeMillis();
        }
        if (kind.equals("click")) {
            // %3D is an encoded "=", so the store receives the referrer click=<token>.
            return new Raw(302, null, null, "market://details?id=" + appId + "&referrer=click%3D" + token);
        }
        return new JSONObject().put("app_id", appId).put("clicked", Store.date(state.clicked));
    }

    // ----- payouts -----

    /** The payout types and options; a type the seed ties to a country is served to that country's users alone. */
    private JSONObject payoutTypes(String base, String country) throws JSONException {
        JSONArray types = new JSONArray();
        Set<Integer> served = new HashSet<>();
        for (JSONObject t : store.seed.list("payout_types")) {
            // optString defaults to the caller's country, so a type with no country is served to
            // everyone; one with a country must equal it exactly, and country() gives upper case.
            // A user reported as "#_" sees only the country-free types.
            if (!t.optString("country", country).equals(country)) {
                continue;
            }
            served.add(t.getInt("id"));
            types.put(new JSONObject().put("id", t.getInt("id")).put("name", t.getString("name"))
                    .put("description", t.getString("description")).put("mode", t.getString("mode"))
                    .put("image", image(base, t.getString("image"))).put("promotion_active", t.getBoolean("promotion_active")));
        }
        JSONArray options = new JSONArray();
        for (JSONObject o : store.seed.list("payout_options")) {
            // Options are kept only for the types served above.
            if (!served.contains(o.getInt("type_id"))) {
                continue;
            }
            options.put(new JSONObject().put("id", o.getInt("id")).put("type_id", o.getInt("type_id"))
                    .put("name", o.getString("name")).put("units", o.getInt("units")).put("value", o.getDouble("value"))
                    .put("currency", o.getString("currency")).put("image", image(base, o.getString("image"))));
        }
        return new JSONObject().put("types", types).put("options", options);
    }

    private static JSONObject category(JSONObject c, String base) throws JSONException {
        return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name")).put("image", image(base, c.getString("image")));
    }

    /** Gift-card products; units, value and currency come from the payout option each one pays out. */
    private JSONArray products(String base, String key) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject p : store.seed.list(key)) {
            // Units, value and currency are taken from the option, not the product, so the two
            // cannot disagree.
            JSONObject option = store.seed.find("payout_options", "id", p.getInt("payout_option_id"));
            JSONObject json = new JSONObject().put("id", p.getInt("id")).put("payout_option_id", option.getInt("id"))
                    .put("name", p.getString("name")).put("units", option.getInt("units"))
                    .put("value", option.getDouble("value")).put("currency", option.getString("currency"))
                    .put("image", image(base, p.getString("image")));
            // Products with legal_text get a company and one category; the others get a
            // description and a list of categories.
            if (p.has("legal_text")) {
                json.put("legal_text", p.getString("legal_text"))
                        .put("company", new JSONObject().put("name", p.getString("company")))
                        .put("category", category(p.getJSONObject("category"), base));
            } else {
                JSONArray categories = new JSONArray();
                JSONArray list = p.getJSONArray("categories");
                for (int i = 0; i < list.length(); i++) {
                    categories.put(category(list.getJSONObject(i), base));
                }
                json.put("description", p.getString("description")).put("categories", categories);
            }
            array.put(json);
        }
        return array;
    }

    /**
     * Books a payout. The option must belong to the type and the wallet must cover it; PayPal needs an
     * address no other user was paid to, and the same address as the user's PayPal payouts of the last
     * 30 days.
     */
    private JSONObject payoutRequest(Request r, User user, int typeId) throws JSONException {
        JSONObject type = store.seed.find("payout_types", "id", typeId);
        // The checks run in this order: unknown type 401, no option 402, an option of another type
        // 404, too small a wallet 400. These are the body codes; the HTTP status is 400 for all.
        if (type == null) {
            throw new ApiError(400, 401, "Payout type not found");
        }
        String optionId = r.param("option");
        if (optionId == null || optionId.isEmpty()) {
            throw new ApiError(400, 402, "No payout option given");
        }
        JSONObject option = store.seed.find("payout_options", "id", optionId);
        if (option == null || option.getInt("type_id") != typeId) {
            throw new ApiError(400, 404, "Payout option does not belong to this type");
        }
        // A balance equal to the option's units is enough: 500 units pay a 500-unit option.
        if (Store.balance(user) < option.getInt("units")) {
            throw new ApiError(400, 400, "Wallet not big enough");
        }
        String email = null;
        if (type.getString("mode").equals("paypal")) {
            email = r.required("email").trim();
            // paypalOwner reports another user who already holds this address; then the answer is
            // a 405.
            if (store.paypalOwner(email, user) != null) {
                throw new ApiError(400, 405, "PayPal address used by another user");
            }
            long now = System.currentTimeMillis();
            // Another address, compared without case, is refused while less than PAYPAL_PERIOD_MS
            // has passed since the last one was set. The same address always passes this check and
            // restarts the period.
            if (user.paypalEmail != null && !user.paypalEmail.equalsIgnoreCase(email)
                    && now - user.paypalEmailAt < Store.PAYPAL_PERIOD_MS) {
                throw new ApiError(400, 406, "Another PayPal address is in use in this payout period");
            }
            user.paypalEmail = email;
            user.paypalEmailAt = now;
        }
        // store.payout books the entry; its payout object supplies the id and the status returned.
        Entry entry = store.payout(user, type, option, email);
        return new JSONObject().put("id", entry.payout.getInt("id")).put("status", entry.payout.getString("status"));
    }
}
