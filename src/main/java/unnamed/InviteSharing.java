/*
 * Shares the user's invite link through a chosen app. Two static lists steer target selection:
 * isAllowed rejects packages on blackList, and getOrderIndex ranks packages by their position in
 * appsOrder. createInviteRequest appends the target package to the user's affiliate link and asks
 * the backend for a short URL. Both callbacks then build the same send intent aimed at that
 * package, with text holding the start bonus amount from the wallet table and either the short or
 * the long URL. facebookAppInviteRequest opens the SDK's invite dialog, and
 * formatBase64ToJSONObject turns URL-safe base64 into JSON.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Base64;
import android.widget.Toast;

import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.WalletEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import de.miralor.applike.R;

public final class InviteSharing {
    public static final int MAX_APPS = 9;
    /**
     * Wrapped in an ArrayList, so unlike the Arrays.asList lists below it can be changed at
     * runtime, and isAllowed always sees its current contents.
     */
    public static final List<String> blackList = new ArrayList<>(Arrays.asList("com.android.calendar", "com.lge.qmemoplus",
            "com.google.android.apps.translate", "com.google.android.apps.docs", "jackpal.androidterm", "com.google.android.keep",
            "com.android.bluetooth", "com.mediatek.bluetooth", "com.estrongs.android.pop", "com.tumblr", "com.pinterest",
            "com.sec.android.app.memo", "com.sec.chaton", "flipboard.app", "com.sec.android.app.FileShareClient",
            "com.huawei.android.wfdft", "com.todoist", "com.dropbox.android", "com.whatsapp", "com.kakao.talk", "jp.naver.line.android"));
    public static final List<String> fullHtmlList = Arrays.asList("com.google.android.gm");
    public static final List<String> partlyHtmlList = Arrays.asList("com.google.android.apps.plus");

    public static final String KEY_MCOINS_CAMPAIGN = "mcoins_campaign";
    public static final String WHATS_APP = "com.whatsapp";
    public static final String KAKAO = "com.kakao.talk";
    public static final String LINE = "jp.naver.line.android";
    public static final String FACEBOOK = "com.facebook.katana";

    /**
     * Eight entries ranked by position, so index 0 comes first; the trailing comma is legal Java.
     */
    public static final String[] appsOrder = {"com.android.mms", "com.facebook.orca", "com.google.android.apps.plus",
            "com.google.android.talk", "com.google.android.apps.messaging", "com.google.android.gm",
            "ch.threema.app", "com.tencent.mm",};

    public static boolean isAllowed(String pkgName) {
        return !blackList.contains(pkgName);
    }

    /**
     * Linear search: the third entry gives 2, and any package not listed gives Integer.MAX_VALUE,
     * so compared as ranks it falls behind every listed package.
     */
    public static int getOrderIndex(String pkgName) {
        for (int i = 0; i < appsOrder.length; i++) {
            if(appsOrder[i].equals(pkgName)){
                return i;
            }
        }

        return Integer.MAX_VALUE;
    }


    public static void createInviteRequest(final Context context, final String packageName) {

        AndroidUser androidUser = AndroidBackend.getInstance(context).getAndroidUser();
        // Without an affiliate link nothing happens: no request is sent and no intent is started.
        if (androidUser.getAffiliateLink() != null) {

            // The package name is appended directly, so each target app gets its own link.
            final String longUrl = androidUser.getAffiliateLink() + packageName;
            AppLog.verbose("Long URL: " + longUrl);

            final JSONObject logRequestJSONObject = new JSONObject();
            try {
                logRequestJSONObject.put("longUrl", longUrl);
            } catch (JSONException e) {
                AppLog.error("Could not build logRequestJSONObject: ", e, context);
            }

            // The request is asynchronous; each callback runs later and builds the same intent,
            // differing only in which URL goes into the text.
            AndroidBackend.getInstance(context).getShortUrl(context, longUrl, new AuthCallback() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    AppLog.cinfo("Successfully shortened url for friends invite", context);
                    Intent sharingIntent;

                    String url = null;
                    try {
                        // getString throws when the key is missing, leaving url null so the check
                        // below falls back to the long URL.
                        url = response.getString("url");
                    } catch (JSONException e) {
                        AppLog.error("JsonException in onSuccess when trying to get short url", e, context);
                    }

                    if (url == null || url.isEmpty()) { //falls back to long url if retrieval of short url failed
                        url = longUrl;
                    }

                    try {

                        sharingIntent = new Intent(Intent.ACTION_SEND);
                        // Restricts the intent to this package; if that app is absent,
                        // startActivity throws ActivityNotFoundException, handled below with a
                        // toast.
                        sharingIntent.setPackage(packageName);
                        sharingIntent.setType("text/plain");
                        // The first wallet row of type 7 supplies the bonus amount; queryForFirst
                        // returns null when no row exists, and the resulting NullPointerException
                        // lands in the generic catch, so nothing is shared.
                        WalletEntity startBonus = DatabaseHelper.getHelper(context).getWalletDao().queryBuilder()
                                .where().eq("type", 7).queryForFirst();
                        // The string resource receives two format arguments: the bonus amount and
                        // the URL.
                        String shareBody = context.getString(R.string.invite_sharing_text
                                , startBonus.getItemAmount(), url);

                        sharingIntent.putExtra(Intent.EXTRA_TITLE, Html.fromHtml(context.getString(R.string.app_name)));
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        context.startActivity(sharingIntent);

                    } catch (SQLException sqlException) {
                        AppLog.error("Could not get start bonus from database", sqlException, context);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        AppLog.error("Error launching the share intent for " + packageName, activityNotFoundException, context);
                        Toast.makeText(context, "App not found on device", Toast.LENGTH_SHORT).show();
                    } catch (Exception otherEx) {
                        AppLog.error("Unexpected error while launching the share intent for " + packageName, otherEx, context);
                    }
                }

                @Override
                public void onError(int statusCode, int responseCode, Exception error) {
                    // Shortening failed, so the share still goes out, with the unshortened link.
                    AppLog.error("An error occurred during shortening the url, state-code: " + error.getMessage(), error, context);
                    Intent sharingIntent;

                    try {

                        sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setPackage(packageName);
                        sharingIntent.setType("text/plain");
                        WalletEntity startBonus = DatabaseHelper.getHelper(context).getWalletDao().queryBuilder()
                                .where().eq("type", 7).queryForFirst();
                        String shareBody = context.getString(R.string.invite_sharing_text
                                , startBonus.getItemAmount(), longUrl);

                        sharingIntent.putExtra(Intent.EXTRA_TITLE, Html.fromHtml(context.getString(R.string.app_name)));
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                        context.startActivity(sharingIntent);

                    } catch (SQLException sqlException) {
                        AppLog.error("Could not get start bonus from database", sqlException, context);
                    } catch (ActivityNotFoundException activityNotFoundException) {
                        AppLog.error("Error launching the share intent for " + packageName, activityNotFoundException, context);
                        Toast.makeText(context, "App not found on device", Toast.LENGTH_SHORT).show();
                    } catch (Exception otherEx) {
                        AppLog.error("Unexpected error while launching the share intent for " + packageName, otherEx, context);
                    }
                }
            });

        }
    }

    /**
     * Uses a fixed suffix instead of a package name on the affiliate link; the dialog is tied to
     * the fragment, which hosts its display.
     */
    public static void facebookAppInviteRequest(Fragment fragment) {
        String url = AndroidBackend.getInstance(fragment.getContext()).getAndroidUser().getAffiliateLink()
                + "com.facebook.app_invite";
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(url)
                .setPreviewImageUrl("http://api.sharing.example/bundles/web/images/facebook_ad.png")
                .build();

        AppInviteDialog inviteDialog = new AppInviteDialog(fragment);
        inviteDialog.show(content);
    }

    public static JSONObject formatBase64ToJSONObject(@NonNull String base64) throws JSONException {
        // Decodes the URL-safe alphabet, which uses - and _ in place of + and /; malformed input
        // throws IllegalArgumentException rather than JSONException.
        byte[] data = Base64.decode(base64.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        return new JSONObject(new String(data));
    }
}
