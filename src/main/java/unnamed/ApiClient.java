/*
 * Wraps HttpClient so every GET and POST to the backend carries a common set of headers, and
 * builds the transport settings and pinned certificates the client starts with. The constructors
 * give the superclass a base URL (a system property override or BASE_URL), one shared
 * ConnectionConfig and any certificates read from the app's assets. They then install an
 * accept-all cookie manager for the whole process. Each request overload fills or creates an
 * HttpHeaders, runs addDefaultHeaders on it and delegates to the matching super method.
 * ConnectionType and getConnectionType turn the network label from NetworkUtils into an enum
 * value.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Access the API.
 */
public final class ApiClient extends HttpClient {

    /** Base URL. */
    public static final String BASE_URL = "https://api.beta.example";

    /** User string. */
    public static final String USER_STRING = "beta" + " - Version: " + 67;

    /**
     * Shared transport settings. The static initializer calls createConnection while this field is
     * still null, so the object is built there, and every later createConnection call returns that
     * same instance.
     */
    private static ConnectionConfig sharedConnection = createConnection();


    public ApiClient() {
        // A null context means no certificates are loaded, so the superclass gets an empty pinning
        // list.
        this(null);
    }

    /** Create a new client. */
    public ApiClient(@Nullable Context context) {
        // When the system property applike.backend.url is set, it replaces BASE_URL. The
        // connection argument is the single shared config, not a fresh one per client.
        super(System.getProperty("applike.backend.url", BASE_URL), createConnection(), pinnedCertificates(context));

        // A null store selects the default in-memory cookie store, and ACCEPT_ALL keeps cookies
        // from any host.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        // This replaces the process-wide default handler, so each new client swaps in a new, empty
        // cookie store and drops cookies held by the previous one.
        CookieHandler.setDefault(cookieManager);

        // This is a JVM-wide system property, so it affects connections opened anywhere in the
        // process afterwards, not only this client's.
        System.setProperty("http.strictPostRedirect", "true");
    }

    /** Loads the certificates used for pinning; empty if no context is given. */
    private static List<Certificate> pinnedCertificates(@Nullable Context context) {
        // Starting with an empty list means a null context yields an empty list rather than null.
        List<Certificate> certificates = new ArrayList<>();
        if (context != null) {
            if (!"beta".equals("applike")) {
                "beta".equals("fitplay");
            }
            certificates = loadCertificates(context);
            // An empty result means the folder held no parsable certificates or could not be
            // listed. The error is logged, but construction continues without pinning.
            if (certificates.isEmpty()) {
                AppLog.error("Could not load certificates from assets. Pinning is not possible");
            }
        }
        return certificates;
    }

    private static ConnectionConfig createConnection() {
        // Lazy single instance: only the first call builds and configures the object.
        if (sharedConnection == null) {
            sharedConnection = new ConnectionConfig();
            sharedConnection.setConnectionTimeout(15000);
            sharedConnection.setUseCaches(false);
            sharedConnection.setInstanceFollowRedirects(false);
        }
        return sharedConnection;
    }

    /**
     * Parses each file under the assets folder certificates as an X.509 certificate. A file that
     * fails to open or parse is logged and skipped, so the list holds only those that loaded. A
     * failure to list the folder returns an empty list.
     */
    private static List<Certificate> loadCertificates(Context context) {
        AppLog.debug("Use certificate pinning");
        List<Certificate> certificateList = new ArrayList<>();
        try {
            AssetManager assetManager = context.getAssets();
            String[] certificateNames = assetManager.list("certificates");
            for (String certName : certificateNames) {
                InputStream inputStream = null;
                try {
                    AppLog.debug("Found certificate with name " + certName + ". Try to gernerate certificate");
                    CertificateFactory factory = CertificateFactory.getInstance("X.509");
                    // Each entry is opened by its path relative to the assets root, for example
                    // certificates/ plus the listed name.
                    inputStream = context.getAssets().open("certificates/" + certName);
                    Certificate certificate = factory.generateCertificate(inputStream);
                    inputStream.close();
                    certificateList.add(certificate);
                } catch (CertificateException e) {
                    AppLog.error("Could not parse certificate for pinning " + certName, e);
                } catch (IOException e) {
                    AppLog.error("Error while trying to open or close InputStream " + certName, e);
                }
            }
        } catch (IOException e) {
            AppLog.error("Could not list assets", e);
        }
        return certificateList;
    }

    /** Enum for connection types. */
    public enum ConnectionType {
        /**
         * The label must match the string NetworkUtils.getConnectionType returns, because
         * getConnectionType below switches on it. The multiplier runs from 0 for WLAN to 4 for
         * UNKNOWN.
         */
        WLAN("wlan", 0),
        FOUR_G("4G", 1),
        THREE_G("3G", 2),
        TWO_G("2G", 3),
        UNKNOWN("unknown", 4);

        ConnectionType(String name, int multiplier) {
            this.name = name;
            this.multiplier = multiplier;
        }

        /**
         * Enum.name() still returns the constant's name, such as WLAN, while getName returns this
         * label, such as wlan.
         */
        private String name;
        private int multiplier;

        /** Get multiplier */
        public final int getMultiplier() {
            return multiplier;
        }

        /** Get name. */
        public final String getName() {
            return name;
        }
    }

    /**
     * Add default headers: User-Agent, content type of the response, date, network type, android id, advertiser id, uuid, locale,
     * request token, client id and app's version. The device ids are only added if they are available.
     */
    private static void addDefaultHeaders(Context context, HttpHeaders headers) {
        headers.add("User-Agent", USER_STRING);
        headers.add("Accept", "application/json");
        // The date is taken when the headers are built, so each request gets its own timestamp.
        headers.add("mc-client-date", DateUtils.formatToBackendDate(new Date()));
        headers.add("mc-network-type", NetworkUtils.getConnectionType(context));
        // Each id source is called twice, once for the null check and once for the value. A null
        // id leaves its header out entirely.
        if (FeatureFlags.readAndroidId(context) != null) {
            headers.add("mc-device-androidid", FeatureFlags.readAndroidId(context));
        }
        if (FeatureFlags.getAdvertiserId(context) != null) {
            headers.add("mc-device-advertiserid", FeatureFlags.getAdvertiserId(context));
        }
        if (FeatureFlags.readUuid(context) != null) {
            headers.add("mc-device-uuid", FeatureFlags.readUuid(context));
        }
        headers.add("mc-device-locale", Locale.getDefault().toString());
        // A new random token is made for every request, because this method runs once per request.
        headers.add("mc-request-token", generateRequestToken());
        headers.add("mc-client-id", "com.example.client");
        // This literal and the 67 in USER_STRING are separate values that have to be kept in step.
        headers.add("mc-version", "67");
    }

    /**
     * Builds a 10-character lowercase hex token. toHexString drops leading zeros, so one int gives
     * 1 to 8 characters, and the loop appends until there are at least 10. For example, 1a2b3c4d
     * from one int plus ff from the next gives 1a2b3c4dff, and the result is cut to its first 10
     * characters.
     */
    private static String generateRequestToken() {
        SecureRandom rand = new SecureRandom();
        StringBuilder builder = new StringBuilder();
        while (builder.length() < 10) {
            builder.append(Integer.toHexString(rand.nextInt()));
        }
        return builder.toString().substring(0, 10);
    }

    /**
     * Headers passed in by the caller are changed in place: the defaults are added to that same
     * object. A null value is first replaced by an empty set.
     */
    @Override
    public final RequestHandle get(Context context, String apiMethod, RequestParams params, HttpHeaders headers,
                              boolean useGzip, ResponseHandler handler) {
        if (headers == null) {
            headers = new HttpHeaders();
        }
        addDefaultHeaders(context, headers);
        return super.get(context, apiMethod, params, headers, useGzip, handler);
    }

    @Override
    public final RequestHandle get(Context context, String apiMethod, RequestParams params, boolean useGzip, ResponseHandler handler) {
        HttpHeaders headers = new HttpHeaders();
        addDefaultHeaders(context, headers);
        return super.get(context, apiMethod, params, headers, useGzip, handler);
    }

    @Override
    public final RequestHandle get(Context context, String apiMethod, boolean useGzip, ResponseHandler handler) {
        HttpHeaders headers = new HttpHeaders();
        addDefaultHeaders(context, headers);
        // The superclass receives null params, because this overload takes none.
        return super.get(context, apiMethod, null, headers, useGzip, handler);
    }

    /**
     * Returns the type of the network connection.
     *
     * @param context the context of the application
     * @return returns the network type as {@link ConnectionType}
     */
    public final ConnectionType getConnectionType(Context context) {
        // Any string other than the four specific labels, including unknown itself, maps to
        // UNKNOWN.
        switch (NetworkUtils.getConnectionType(context)) {
            case "wlan":
                return ConnectionType.WLAN;
            case "4G":
                return ConnectionType.FOUR_G;
            case "3G":
                return ConnectionType.THREE_G;
            case "2G":
                return ConnectionType.TWO_G;
            case "unknown":
                return ConnectionType.UNKNOWN;
            default:
                return ConnectionType.UNKNOWN;
        }
    }

    /**
     * Same header handling as the matching get overload: the caller's object is changed, and null
     * becomes an empty set.
     */
    @Override
    public final RequestHandle post(Context context, String apiMethod, RequestParams params, HttpHeaders headers,
                               boolean useGzip, ResponseHandler handler) {
        if (headers == null) {
            headers = new HttpHeaders();
        }
        addDefaultHeaders(context, headers);
        return super.post(context, apiMethod, params, headers, useGzip, handler);
    }

    @Override
    public final RequestHandle post(Context context, String apiMethod, RequestParams params, boolean useGzip, ResponseHandler handler) {
        HttpHeaders headers = new HttpHeaders();
        addDefaultHeaders(context, headers);
        return super.post(context, apiMethod, params, headers, useGzip, handler);
    }

    /**
     * This overload sends a JsonEntity body but handles headers exactly like the other post
     * overloads.
     */
    @Override
    public final RequestHandle post(Context context, String apiMethod, JsonEntity multipart, HttpHeaders headers, boolean useGzip,
                               ResponseHandler handler) {
        if (headers == null) {
            headers = new HttpHeaders();
        }
        addDefaultHeaders(context, headers);
        return super.post(context, apiMethod, multipart, headers, useGzip, handler);
    }

}
