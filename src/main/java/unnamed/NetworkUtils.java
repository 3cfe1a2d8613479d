/*
 * Answers two questions about the device's current network, both through activeNetwork, which asks
 * the ConnectivityManager system service for the active network. activeNetwork yields null when
 * the service or an active network is missing. hasNetworkConnection accepts a network that is
 * still connecting, while getConnectionType needs a finished connection. So a Wi-Fi link that is
 * still being set up gives true from the first and "unknown" from the second. Every null case ends
 * in false or "unknown" rather than an exception.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state of the device.
 */
public final class NetworkUtils {

    private NetworkUtils() {
        // utility class constructor
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * @return true if a network is connected or connecting
     */
    public static boolean hasNetworkConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * @return "wlan", "4G", "3G", "2G" or "unknown" (also when there is no network)
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is only connecting is treated like no network here.
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wlan";
        }
        // Any connected type other than Wi-Fi and mobile reports "unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            // Mobile subtypes not listed above fall through to "unknown".
            default:
                return "unknown";
        }
    }
}
