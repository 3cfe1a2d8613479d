/*
 * Keeps the app's install-referrer and user-acquisition state, loading it from AppPreferences at
 * construction and writing every change back there. The stored ad network decides which tracking
 * SDKs are started, both at app start and from a broadcast. It also decides which receivers the
 * saved referrer intent is replayed to. The referrer hash is decoded by isMCoins, which also fills
 * referrerJson. setReferrerHash and sendToBackend read that JSON only after isMCoins has run and
 * returned true, and only sendToBackend passes the hash on to the backend.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.tapjoy.Tapjoy;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import de.miralor.applike.R;

public final class AttributionManager {

    /**
     * Used for every preference read and write and for logging; sendBroadcast also passes it to
     * the receivers it invokes.
     */
    private final Context context;

    /**
     * Holds the raw persisted value until isMCoins replaces it with the URL-decoded form.
     */
    private String referrerHash = "";
    private long referrerClickTimestamp = 0L;
    private long referrerInstallBeginTimestamp = 0L;
    /**
     * Starts as NONE and is replaced by the constructor and by setUaCampaign.
     */
    private AdNetwork network = AdNetwork.NONE;
    /**
     * Stays null when no intent URI is stored or when it fails to parse, which makes sendBroadcast
     * return at once.
     */
    private Intent referrerIntent = null;
    /**
     * Set only by isMCoins, from the decoded referrer hash.
     */
    private JSONObject referrerJson = null;

    /**
     * Loads the install referrer and user acquisition state from the shared preferences.
     *
     * @param context used to read/write the shared preferences related to the
     *                install referrer
     */
    public AttributionManager(Context context) {
        this.context = context;
        this.referrerHash = AppPreferences.getReferrerHashToBeSend(context);
        this.referrerClickTimestamp = AppPreferences.getReferrerClickTimestamp(context);
        this.referrerInstallBeginTimestamp = AppPreferences.getReferrerInstallBeginTimestamp(context);

        // user acquisition stuff
        this.network = AdNetwork.fromString(AppPreferences.getAppUaCampaign(context));
        AppLog.cinfo("Loaded network from shared preferences: " + this.network.displayName, context);
        String intentUri = AppPreferences.getAppReferrerIntentURI(context);
        // An empty string means no referrer intent was saved, so the field keeps its null.
        if (!intentUri.equals("")) {
            try {
                this.referrerIntent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                AppLog.error("Cannot parse URI to intent", e, context);
                this.referrerIntent = null;
            }
        }
    }

    /**
     * Starts each SDK listed for the current network, using the activity's application context;
     * Mcoins, S2S and None have no case and start nothing, and develop mode starts no SDK at all.
     */
    public final void activateNetworkAppStart(Activity activity) {
        if (FeatureFlags.DEVELOP_MODE) {
            return;
        }
        // The loop follows the constant's declared order, e.g. Facebook starts Appsflyer before
        // the Facebook SDK while Instagram does the reverse.
        LinkedList<Sdk> correspondingSDKs = network.getCorrespondingSDKs();
        AppLog.cinfo("ActivateNetworkAppStart: Network is " + this.network.displayName, context);
        for (Sdk sdk : correspondingSDKs) {
            AppLog.cinfo("Activating SDK: " + sdk, context);
            switch (sdk) {
                case Facebook: {
                    // sdkInitialize runs before the application id is set from resources.
                    FacebookSdk.sdkInitialize(activity.getApplicationContext());
                    FacebookSdk.setApplicationId(activity.getString(R.string.facebook_application_id));
                }
                break;
                case Appsflyer: {
                    AppsFlyerLib.setAppsFlyerKey(activity.getResources().getString(R.string.appsflyer_app_key));
                    AppsFlyerLib.sendTracking(activity.getApplicationContext());
                }
                break;
                case Tapjpoy: {
                    Tapjoy.connect(activity.getApplicationContext(), activity.getString(R.string.tapjoy_package_sdk_key));
                }
                break;
                case Adwords: {
                    // Reports a conversion with value "0.00", with the id and label read through
                    // the stored context rather than the activity.
                    AdWordsConversionReporter.reportWithConversionId(
                            activity.getApplicationContext(),
                            context.getResources().getString(R.string.adwords_conversion_id),
                            context.getResources().getString(R.string.adwords_conversion_label),
                            "0.00", false);

                    // When IS_APPLIKE is set, a second conversion with value "2.20" is reported
                    // after the first.
                    if (FeatureFlags.IS_APPLIKE) {
                        AppLog.cinfo("External report is active", context);
                        AdWordsConversionReporter.reportWithConversionId(activity.getApplicationContext(),
                                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "2.20", false);
                    }
                }
                break;
            }
        }
    }

    /**
     * Works like activateNetworkAppStart but for a receiver context, and has no Facebook case, so
     * a Facebook or Instagram network starts only Appsflyer here. The given context is also used
     * for logging.
     */
    public final void activateNetworkBroadcast(Context receiver) {
        if (FeatureFlags.DEVELOP_MODE) {
            return;
        }
        LinkedList<Sdk> correspondingSDKs = network.getCorrespondingSDKs();
        AppLog.cinfo("ActivateNetworkBroadcast: Network is " + this.network.displayName, receiver);
        for (Sdk sdk : correspondingSDKs) {
            AppLog.cinfo("Activating SDK (Broadcast): " + sdk, receiver);
            switch (sdk) {
                case Appsflyer: {
                    AppsFlyerLib.setAppsFlyerKey(receiver.getResources().getString(R.string.appsflyer_app_key));
                    AppsFlyerLib.sendTracking(receiver);
                }
                break;
                case Tapjpoy: {
                    Tapjoy.connect(receiver, receiver.getString(R.string.tapjoy_package_sdk_key));
                }
                break;
                case Adwords: {
                    AdWordsConversionReporter.reportWithConversionId(receiver,
                            receiver.getResources().getString(R.string.adwords_conversion_id),
                            receiver.getResources().getString(R.string.adwords_conversion_label),
                            "0.00", false);
                    if (FeatureFlags.IS_APPLIKE) {
                        AppLog.cinfo("External report ist active", receiver);
                        AdWordsConversionReporter.reportWithConversionId(receiver.getApplicationContext(),
                                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL", "2.20", false);
                    }
                }
                break;
            }
        }
    }

    public final AdNetwork getUaNetwork() {
        return this.network;
    }

    /**
     * True for any stored network other than NONE, e.g. Organic gives true, while an unknown
     * stored name, loaded as NONE, gives false.
     */
    public final boolean hasClick() {
        AppLog.cinfo("HasClick with network " + this.network.displayName, context);
        return (!(this.network == AdNetwork.NONE)) && (this.network != null);
    }

    /**
     * Checks wether there is a 'mcoins_campaign' as a key in the JSON-representation of the referrer hash
     **/
    public final boolean isMCoins() {
        // Stays false unless the decoded JSON has the key; every caught failure also yields false.
        boolean result = false;
        try {
            // The field gets the URL-decoded form of the persisted raw value, so repeated calls
            // decode it only once: "%2B" becomes "+" every time.
            referrerHash = URLDecoder.decode(AppPreferences.getReferrerHashToBeSend(context), "UTF-8");
            // Replaced even when the key turns out to be missing; if decoding throws, the previous
            // JSON object is kept.
            referrerJson = InviteSharing.formatBase64ToJSONObject(referrerHash);
            if (!referrerJson.has("mcoins_campaign")) {
                AppLog.info("Referrer doesn't have the key: mcoins_campaign. So abort and return. Referrer: " + referrerHash);
            } else {
                result = true;
            }
        } catch (UnsupportedEncodingException e) {
            AppLog.error("Charset UTF-8 not supported for URL-decoding: " + referrerHash);
        } catch (JSONException e) {
            AppLog.error("could not parse json: " + referrerHash);
        } catch (IllegalArgumentException e) {
            AppLog.error("could not decode base64: " + referrerHash);
        }

        return result;
    }

    /**
     * Replays the saved referrer intent to Appsflyer and AdWords when the network lists them. Each
     * receiver class is created by name and its onReceive is called directly.
     */
    public final void sendBroadcast() {
        if (referrerIntent == null) {
            return;
        }
        LinkedList<Sdk> correspondingSDKs = network.getCorrespondingSDKs();
        AppLog.cinfo("SendBroadcast: Network is " + this.network.displayName, context);
        for (Sdk sdk : correspondingSDKs) {
            AppLog.cinfo("Broadcasting to SDK: " + sdk, context);
            if (sdk == Sdk.Appsflyer) {
                try {
                    //noinspection unchecked
                    Class<? extends BroadcastReceiver> receiverClass =
                            (Class<? extends BroadcastReceiver>)
                                    Class.forName("com.appsflyer.AppsFlyerLib");
                    // Any failure from class lookup to onReceive is caught and logged, so the loop
                    // goes on to the next SDK.
                    receiverClass.newInstance().onReceive(context, referrerIntent);
                } catch (Throwable e) {
                    AppLog.error("Cannot Broadcast to: com.appsflyer.AppsFlyerLib", e);
                }
            }
            if (sdk == Sdk.Adwords) {
                try {
                    //noinspection unchecked
                    Class<? extends BroadcastReceiver> receiverClass =
                            (Class<? extends BroadcastReceiver>)
                                    Class.forName("com.google.ads.conversiontracking.InstallReceiver");
                    receiverClass.newInstance().onReceive(context, referrerIntent);
                } catch (Throwable e) {
                    AppLog.error("Cannot Broadcast to: com.google.ads.conversiontracking.InstallReceiver", e);
                }
            }
        }
    }

    /**
     * isMCoins runs last in the condition, so a null or empty hash skips decoding; when it runs,
     * it refreshes referrerHash and referrerJson from preferences before the inner check reads
     * them.
     */
    public final void sendToBackend() {
        if (referrerHash != null && !referrerHash.isEmpty() && isMCoins()) {
            if (referrerJson != null) {
                // store the decoded referrer and send it raw to the server
                AppPreferences.setCampaignTrackingContent(context, referrerHash);
                AppLog.cinfo("Install referrer received. ReferrerHash = " + referrerHash + " --> " + referrerJson.toString(), context);
                AndroidBackend.getInstance(context).sendReferrer(context, referrerHash);
            }
        }

    }

    /**
     * Persists the three values before updating the fields, which matters because isMCoins reads
     * the hash back from preferences, not from the argument. For an mcoins referrer, the
     * URL-decoded hash is saved as campaign tracking content, but nothing is sent to the backend.
     */
    public final void setReferrerHash(String referrerHash, long referrerClickTimestamp, long referrerInstallBeginTimestamp) {

        AppPreferences.setReferrerHashToBeSend(context, referrerHash);
        AppPreferences.setReferrerClickTimestamp(context, referrerClickTimestamp);
        AppPreferences.setReferrerInstallBeginTimestamp(context, referrerInstallBeginTimestamp);
        this.referrerHash = referrerHash;
        this.referrerClickTimestamp = referrerClickTimestamp;
        this.referrerInstallBeginTimestamp = referrerInstallBeginTimestamp;


        if (this.referrerHash != null && !this.referrerHash.isEmpty() && isMCoins()) {
            if (referrerJson != null) {
                AppPreferences.setCampaignTrackingContent(context, this.referrerHash);
                AppLog.cinfo("Install referrer received. ReferrerHash = " + this.referrerHash + " --> " + referrerJson.toString(), context);
            }
        }
    }

    /**
     * SDKs an AdNetwork can map to; only Tapjpoy, Appsflyer, Facebook and Adwords have cases in
     * the activate methods, and sendBroadcast acts only on Appsflyer and Adwords.
     */
    public enum Sdk {
        Tapjpoy,
        Appsflyer,
        Facebook,
        Adwords,
        Mcoins,
        S2S,
        None
    }

    /**
     * A null campaign is ignored, leaving both the field and the stored value unchanged.
     */
    public final void setUaCampaign(AdNetwork campaign) {
        if (campaign != null) {
            AppLog.cinfo("Set ua campaign to " + campaign.displayName, context);
            AppPreferences.setAppUaCampaign(context, AdNetwork.convertToString(campaign));
            this.network = campaign;
        }
    }

    /**
     * Acquisition channels, each with a display name used for persistence and logging and the SDKs
     * it activates; NONE, ALL and APP_DEFAULT have lowercase names.
     */
    public enum AdNetwork {
        Adwords("Adwords", Sdk.Adwords),
        Affiliate("Affiliate", Sdk.Mcoins),
        Appbrain("Appbrain", Sdk.Mcoins),
        AppLift("AppLift", Sdk.Mcoins),
        Applovin("Applovin", Sdk.Mcoins),
        Appnext("Appnext", Sdk.Mcoins),
        AppTV("AppTV", Sdk.Mcoins),
        Chartboost("Chartboost", Sdk.S2S),
        Crobo("Crobo", Sdk.Mcoins),
        Direct_Deal("Direct_Deal", Sdk.Mcoins),
        Facebook("Facebook", Sdk.Appsflyer, Sdk.Facebook),
        Fraud("Fraud", Sdk.Mcoins),
        Fyber("Fyber", Sdk.Mcoins),
        Glispa("Glispa", Sdk.Mcoins),
        Headway("Headway", Sdk.Mcoins),
        InMobi("InMobi", Sdk.Mcoins),
        Instagram("Instagram", Sdk.Facebook, Sdk.Appsflyer),
        Lovoo("Lovoo", Sdk.Mcoins),
        Matomy("Matomy", Sdk.Mcoins),
        Mcoins("Mcoins", Sdk.Mcoins),
        Motive_Interactive("Motive_Interactive", Sdk.Mcoins),
        Organic("Organic", Sdk.Mcoins),
        Sharepop("Sharepop", Sdk.Mcoins),
        Tapjoy("Tapjoy", Sdk.Tapjpoy, Sdk.Mcoins),
        Taptica("Taptica", Sdk.Mcoins),
        Unity("Unity", Sdk.Mcoins),
        Vungle("Vungle", Sdk.Appsflyer),
        YouAppi("YouAppi", Sdk.Mcoins),
        YouTube("YouTube", Sdk.Mcoins),
        NONE("none", Sdk.None),
        ALL("all", Sdk.Facebook, Sdk.Adwords, Sdk.Appsflyer, Sdk.Tapjpoy),
        APP_DEFAULT("app_default", Sdk.Facebook, Sdk.Appsflyer, Sdk.Adwords);

        String displayName;
        private LinkedList<Sdk> sdks;

        /**
         * Copies the varargs into a fresh list in the order given.
         */
        AdNetwork(String displayName, Sdk... sdks) {
            this.displayName = displayName;
            this.sdks = new LinkedList<>();
            Collections.addAll(this.sdks, sdks);
        }

        public static String convertToString(AdNetwork nw) {
            return nw.displayName;
        }

        /**
         * Matches display names ignoring case, in declaration order, e.g. "FACEBOOK" gives
         * Facebook and "none" gives NONE; null or an unmatched name also gives NONE.
         */
        public static AdNetwork fromString(String str) {
            if (str != null) {
                for (AdNetwork n : AdNetwork.values()) {
                    if (str.equalsIgnoreCase(n.displayName)) {
                        return n;
                    }
                }
            }
            return AdNetwork.NONE;
        }

        /**
         * Returns the constant's own list rather than a copy, so every caller for that constant
         * shares it.
         */
        public final LinkedList<Sdk> getCorrespondingSDKs() {
            return sdks;
        }
    }
}
