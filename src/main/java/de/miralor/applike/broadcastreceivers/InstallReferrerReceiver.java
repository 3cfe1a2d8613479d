/*
 * Handles the referrer broadcast in a fixed order. It stores the whole intent, records the
 * referrer in an AttributionManager, uploads it only once the Android user has been created, and
 * always forwards it through both broadcasts.
 */
package de.miralor.applike.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AndroidBackend;
import unnamed.AppPreferences;
import unnamed.AttributionManager;

/**
 * Receives the install referrer the Play Store hands over: keeps the intent and its "referrer" extra
 * (the broadcast carries no timestamps), sends the referrer to the backend once the device exists,
 * and forwards it to the SDKs of the user acquisition network. Without the extra nothing changes.
 */
public final class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        // The intent is stored as a URI string that Intent.parseUri can turn back into an intent,
        // extras included.
        AppPreferences.setAppReferrerIntentURI(context, intent.toUri(Intent.URI_INTENT_SCHEME));
        AttributionManager attributionManager = new AttributionManager(context);
        attributionManager.setReferrerHash(referrer, 0, 0);
        // Before the user is created nothing is sent to the backend here; the two broadcast calls
        // below run in either case.
        if (AndroidBackend.getInstance(context).getAndroidUser().isCreated()) {
            attributionManager.sendToBackend();
        }
        attributionManager.sendBroadcast();
        attributionManager.activateNetworkBroadcast(context);
    }
}
