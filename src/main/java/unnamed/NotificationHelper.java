/*
 * Builds and posts the app's Android notifications and removes them again. The text-taking
 * standardNotification overloads fill in defaults and hand off to buildAndShowNotification. That
 * method replaces null or empty arguments with fallbacks and attaches a tap intent that opens an
 * activity with a fragment name and an optional user event. It posts under an id equal to the hash
 * of the shown text, which cancelNotification recomputes. showAppEngageNotification posts under
 * the package name as tag plus a fixed id, which cancelAppEngageNotification reuses. On Android O
 * and later, createNotificationChannels has to run first, because notifications posted to a
 * channel id that does not exist are not shown.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.broadcastreceivers.AlarmManager_EventReceiver;

import java.util.ArrayList;
import java.util.List;

public final class NotificationHelper {

    /**
     * The following are notification channels which are used in O (and later) to determine what is displayed to the user (and how).
     * There are 3 up to now:
     * - One is used for news and updates
     * - One is used for important event / information messages
     * - One is used for generic less important event / information messages
     */
    public static final String CHANNEL_EVENTS_IMPORTANT = "channel_events_important";
    public static final String CHANNEL_EVENTS_COMMON = "channel_events_common";
    public static final String CHANNEL_NEWS_AND_UPDATES = "channel_news_and_updates";

    // keys
    public static final String KEY_NOTIFICATION_USER_EVENT = "user_event";
    /**
     * This key and the next are set only on the engage notification's click broadcast, carrying
     * "click" and the package name; the user event key above goes on both activity intents and
     * receiver broadcasts.
     */
    public static final String KEY_NOTIFICATION_ACTION = "action";
    public static final String KEY_NOTIFICATION_ACTION_DATA = "action_data";

    // common variables
    public static final int REQUEST_CODE_START_BONUS = 1;
    public static final String VALUE_NOTIFICATION_SUPER_LEVEL_UP = "notification_super_level_up";
    public static final int REQUEST_CODE_SUPER_LEVEL_UP = 2;
    /**
     * Small icon used when a caller passes an icon id of 0 or less, and always for the engage
     * notification.
     */
    public static final int STANDARD_ICON = R.drawable.unplacedcoin_avatar_50x50;

    private static final Class<? extends Activity> DEFAULT_ACTIVITY = SplashScreenActivity.class;
    private static final NavItem DEFAULT_FRAGMENT = NavItem.DEFAULT;
    /**
     * Alternating off and on durations in milliseconds, starting with a delay: wait 250, vibrate
     * 250, wait 250, vibrate 250.
     */
    private static final long[] DEFAULT_VIBRATION_PATTERN = {250, 250, 250, 250};

    /**
     * Resolves each optional argument to a fallback, then builds and posts the notification. It
     * returns the posting id, which is the hash of the resolved text, or Integer.MIN_VALUE after
     * logging any exception. Because the id comes from the text, posting "Bonus ready" twice
     * replaces the first notification instead of stacking a second.
     */
    private static int buildAndShowNotification(Context pContext, String pText, String pTitle, int pIconResourceId, Class<? extends Activity> pActivityClassToLaunch, NavItem pNavItemToShow,
            boolean pAutoCancel, String pTicker, boolean pVibrate, long[] pVibrationPattern, String pUserEvent, int pRequestCode) {
        try {
            NotificationCompat.Builder builderNotification = new NotificationCompat.Builder(pContext);

            String textValid;
            if (pText != null && !pText.isEmpty()) {
                textValid = pText;
            } else {
                // Null or empty text becomes this placeholder, which then also feeds the ticker
                // fallback and the id.
                textValid = "<<<Standardtext>>>";
            }

            String titleValid;
            if (pTitle != null && !pTitle.isEmpty()) {
                titleValid = pTitle;
            } else {
                titleValid = pContext.getResources().getString(R.string.app_full_name);
            }

            int iconResourceId;
            // Resource ids are positive, so 0 or a negative value selects STANDARD_ICON.
            if (pIconResourceId > 0) {
                iconResourceId = pIconResourceId;
            } else {
                iconResourceId = STANDARD_ICON;
            }

            Class<? extends Activity> activityClass;
            if (pActivityClassToLaunch != null) {
                activityClass = pActivityClassToLaunch;
            } else {
                //standard activity
                activityClass = DEFAULT_ACTIVITY;
            }

            NavItem fragmentToShow;
            if (pNavItemToShow != null) {
                //custom fragment to show
                fragmentToShow = pNavItemToShow;
            } else {
                //standard fragment
                fragmentToShow = DEFAULT_FRAGMENT;
            }

            String tickerValid;
            if (pTicker != null && !pTicker.isEmpty()) {
                tickerValid = pTicker;
            } else {
                // Uses the already resolved text, so missing ticker and missing text both end up
                // as the placeholder.
                tickerValid = textValid;
            }

            long[] vibrationPatternValid;
            if (pVibrationPattern != null && pVibrationPattern.length != 0) {
                vibrationPatternValid = pVibrationPattern;
            } else {
                vibrationPatternValid = DEFAULT_VIBRATION_PATTERN;
            }

            Intent startActivityIntent = new Intent(pContext, activityClass);
            // The enum travels as its name() string; NavItem.valueOf turns it back into the
            // constant.
            startActivityIntent.putExtra("display_fragment", fragmentToShow.name()); //start specific fragment
            startActivityIntent.putExtra(KEY_NOTIFICATION_USER_EVENT, pUserEvent); //pass the user event
            // If the target activity is already at the top of its task, it receives this intent
            // through onNewIntent instead of a second instance being created.
            startActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // PendingIntents are matched on target and request code, not extras. Most overloads
            // pass request code 0, so FLAG_UPDATE_CURRENT rewrites the extras of one shared
            // PendingIntent per activity class. Any such notification still showing then opens
            // with the latest fragment and user event.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(pContext, pRequestCode, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // on notification deleted intent
            if (pUserEvent != null && !pUserEvent.isEmpty()) {
                Intent intentDeleteNotification = new Intent(pContext, AlarmManager_EventReceiver.class);
                intentDeleteNotification.putExtra(KEY_NOTIFICATION_USER_EVENT, pUserEvent + "_delete");
                // Only notifications with a user event get a delete intent, and it reports "bonus"
                // as "bonus_delete". Extras do not distinguish PendingIntents, so the request code
                // is the notification's id: FLAG_CANCEL_CURRENT then only cancels the delete
                // intent of the notification this one replaces.
                PendingIntent resultPendingIntentDeleteNotification = PendingIntent.getBroadcast(pContext, textValid.hashCode(), intentDeleteNotification, PendingIntent.FLAG_CANCEL_CURRENT);
                builderNotification.setDeleteIntent(resultPendingIntentDeleteNotification);
            }

            // The expanded notification shows the whole text, while the collapsed content text is
            // cut to one line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(textValid);
            builderNotification.setStyle(bigTextStyle);

            builderNotification.setContentIntent(resultPendingIntent).setContentText(textValid)
                    .setContentTitle(titleValid).setAutoCancel(pAutoCancel).setSmallIcon(iconResourceId)
                    .setTicker(tickerValid);

            // On Android O and later the channel's own settings decide vibration, and the news
            // channel is created with vibration off, so this pattern only takes effect on older
            // releases.
            if (pVibrate) {
                builderNotification.setVibrate(vibrationPatternValid);
            }

            // Every notification from this method goes to the news channel, whatever its content
            // or importance.
            builderNotification.setChannelId(CHANNEL_NEWS_AND_UPDATES);

            NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // notify with an id that is already showing replaces that notification in place.
            mNotificationManager.notify(textValid.hashCode(), builderNotification.build());

            return textValid.hashCode();
        } catch (Exception exceptionCaught) {
            AppLog.error("An error occurred while building and displaying a notification: ", exceptionCaught, pContext);
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Notifications are keyed by tag and id together, so the argument must be the package name
     * given to showAppEngageNotification, paired with the same fixed id 5132.
     */
    public static void cancelAppEngageNotification(Context pContext, String applicationName) {
        final NotificationManager notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(applicationName, 5132);
        }
    }

    /**
     * Recomputes the id buildAndShowNotification used, so the exact non-empty text that was shown
     * must be passed; null does nothing.
     */
    public static void cancelNotification(Context pContext, String pText) {
        if (pText != null) {
            NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(pText.hashCode());
        }
    }

    /**
     * @param pContext
     *    Current app context
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void createNotificationChannels(Context pContext) {
        // Registers all three channels in one call. Re-registering an existing id only updates its
        // name and description, so changes to importance, lights or vibration here do not reach
        // devices where the channel already exists.
        List<NotificationChannel> notificationChannels = new ArrayList<>();

        // notification channel news & updates
        String newsAndUpdatesName = pContext.getString(R.string.notification_channel_news_and_updates_name);
        // Default importance makes sound but no heads-up popup; lights and vibration stay off for
        // the channel buildAndShowNotification posts to.
        NotificationChannel newsAndUpdatesNotificationChannel = new NotificationChannel(CHANNEL_NEWS_AND_UPDATES, newsAndUpdatesName, NotificationManager.IMPORTANCE_DEFAULT);
        newsAndUpdatesNotificationChannel.setDescription(pContext.getString(R.string.notification_channel_news_and_updates_description));
        newsAndUpdatesNotificationChannel.enableLights(false);
        newsAndUpdatesNotificationChannel.enableVibration(false);
        notificationChannels.add(newsAndUpdatesNotificationChannel);

        // notification channel events common
        String eventsCommonName = pContext.getString(R.string.notification_channel_events_common_name);
        NotificationChannel eventsCommonNotificationChannel = new NotificationChannel(CHANNEL_EVENTS_COMMON, eventsCommonName, NotificationManager.IMPORTANCE_DEFAULT);
        eventsCommonNotificationChannel.setDescription(pContext.getString(R.string.notification_channel_events_common_description));
        eventsCommonNotificationChannel.enableLights(true);
        eventsCommonNotificationChannel.setLightColor(Color.RED);
        eventsCommonNotificationChannel.enableVibration(true);
        // Off and on durations alternate in milliseconds, starting with a 100 ms delay before 200
        // ms of vibration.
        eventsCommonNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationChannels.add(eventsCommonNotificationChannel);

        // notification channel events important
        String eventsImportantName = pContext.getString(R.string.notification_channel_events_important_name);
        // High importance also shows a heads-up popup; showAppEngageNotification posts to this
        // channel.
        NotificationChannel eventsImportantNotificationChannel = new NotificationChannel(CHANNEL_EVENTS_IMPORTANT, eventsImportantName, NotificationManager.IMPORTANCE_HIGH);
        eventsImportantNotificationChannel.setDescription(pContext.getString(R.string.notification_channel_events_important_description));
        eventsImportantNotificationChannel.enableLights(true);
        eventsImportantNotificationChannel.setLightColor(Color.RED);
        eventsImportantNotificationChannel.enableVibration(true);
        eventsImportantNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        notificationChannels.add(eventsImportantNotificationChannel);

        NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannels(notificationChannels);
    }

    /**
     * Shows an ongoing notification about another installed app, with its label as text and its
     * icon as large icon. If the package is not found or its icon cannot be read, the error is
     * logged and nothing is shown. Taps and dismissals are broadcast to AlarmManager_EventReceiver
     * instead of opening an activity.
     */
    public static void showAppEngageNotification(Context pContext, String pPackageName) {
        String title = pContext.getString(R.string.activity_main_alarm_manager__continue_game);
        String applicationName;
        Bitmap applicationIcon;

        try {
            Drawable icon = pContext.getPackageManager().getApplicationIcon(pPackageName);
            applicationName = pContext.getPackageManager().getApplicationLabel(pContext.getPackageManager().getApplicationInfo(pPackageName, 0)).toString();

            // A BitmapDrawable already holds a bitmap; other drawable kinds, such as vector or
            // adaptive icons, are drawn into a new ARGB bitmap of their intrinsic size.
            if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                if (bitmapDrawable.getBitmap() == null) {
                    applicationIcon = null;
                } else {
                    applicationIcon = bitmapDrawable.getBitmap();
                }
            } else {
                // Drawables without an intrinsic size report -1 or 0, which createBitmap rejects,
                // so a 1x1 bitmap is used instead.
                if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
                    applicationIcon = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                } else {
                    applicationIcon = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                // render the drawable into the bitmap
                Canvas canvas = new Canvas(applicationIcon);
                // A drawable paints only within its bounds, so without this it would draw nothing;
                // the bounds cover the whole bitmap.
                icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                icon.draw(canvas);
            }
        } catch (Exception pE) {
            AppLog.error("Could not get icon for game " + pPackageName, pE, pContext);
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(pContext);
        mBuilder.setContentText(applicationName).setContentTitle(title).setTicker(applicationName);
        // Priority counts only before Android O; from O on, the important channel's high
        // importance takes its place.
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        // Ongoing keeps the user from swiping it away; auto-cancel still removes it when tapped.
        mBuilder.setOngoing(true);
        mBuilder.setSmallIcon(NotificationHelper.STANDARD_ICON);
        mBuilder.setLargeIcon(applicationIcon);
        mBuilder.setChannelId(NotificationHelper.CHANNEL_EVENTS_IMPORTANT);
        mBuilder.setAutoCancel(true);

        // set delete intent
        Intent intentDeleteNotification = new Intent(pContext, AlarmManager_EventReceiver.class);
        intentDeleteNotification.putExtra(NotificationHelper.KEY_NOTIFICATION_USER_EVENT, "app_engage_notification_delete");
        PendingIntent resultPendingIntentDeleteNotification = PendingIntent.getBroadcast(pContext, 1, intentDeleteNotification, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setDeleteIntent(resultPendingIntentDeleteNotification);

        // set click intent
        Intent intentClickOnNotification = new Intent(pContext, AlarmManager_EventReceiver.class);
        intentClickOnNotification.putExtra(NotificationHelper.KEY_NOTIFICATION_USER_EVENT, "app_engage_notification_click");
        intentClickOnNotification.putExtra(NotificationHelper.KEY_NOTIFICATION_ACTION, "click");
        intentClickOnNotification.putExtra(NotificationHelper.KEY_NOTIFICATION_ACTION_DATA, pPackageName);
        // Request code 2, not the delete intent's 1: extras do not distinguish PendingIntents, so
        // the same code would cancel the delete intent.
        PendingIntent resultPendingIntentClickNotification = PendingIntent.getBroadcast(pContext, 2, intentClickOnNotification, PendingIntent.FLAG_CANCEL_CURRENT);
        mBuilder.setContentIntent(resultPendingIntentClickNotification);

        NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A second call for the same package replaces its notification, while another package gets
        // its own because the tag differs.
        mNotificationManager.notify(pPackageName, 5132, mBuilder.build());
    }

    /**
     * Shows the text under the app's full name with the standard icon, activity and fragment. It
     * auto-cancels on tap, uses the text as ticker and does not vibrate. It has no user event and
     * so no delete intent, and uses request code 0.
     */
    public static int standardNotification(Context pContext, String pText) {
        return buildAndShowNotification(pContext, pText, pContext.getResources().getString(R.string.app_full_name), STANDARD_ICON, DEFAULT_ACTIVITY, DEFAULT_FRAGMENT, true, pText, false,
                DEFAULT_VIBRATION_PATTERN, null, 0);
    }

    /**
     * Same, with a caller title; a null or empty title still falls back to the app name.
     */
    public static int standardNotification(Context pContext, String pText, String pTitle) {
        return buildAndShowNotification(pContext, pText, pTitle, STANDARD_ICON, DEFAULT_ACTIVITY, DEFAULT_FRAGMENT, true, pText, false, DEFAULT_VIBRATION_PATTERN, null, 0);
    }

    public static int standardNotification(Context pContext, String pText, String pTitle, int pIconResourceId) {
        return buildAndShowNotification(pContext, pText, pTitle, pIconResourceId, DEFAULT_ACTIVITY, DEFAULT_FRAGMENT, true, pText, false, DEFAULT_VIBRATION_PATTERN, null, 0);
    }

    /**
     * Adds the activity to launch; null falls back to DEFAULT_ACTIVITY.
     */
    public static int standardNotification(Context pContext, String pText, String pTitle, int pIconResourceId, Class<? extends Activity> pActivityClassToLaunch) {
        return buildAndShowNotification(pContext, pText, pTitle, pIconResourceId, pActivityClassToLaunch, DEFAULT_FRAGMENT, true, pText, false, DEFAULT_VIBRATION_PATTERN, null, 0);
    }

    /**
     * Exposes every option except the request code, which stays 0.
     */
    public static int standardNotification(Context pContext, String pText, String pTitle, int pIconResourceId, Class<? extends Activity> pActivityClassToLaunch, NavItem pNavItem,
            boolean pAutoCancel, String pTicker, boolean pVibrate, long[] pVibrationPattern, String pUserEvent) {
        return buildAndShowNotification(pContext, pText, pTitle, pIconResourceId, pActivityClassToLaunch, pNavItem, pAutoCancel, pTicker, pVibrate, pVibrationPattern, pUserEvent, 0);
    }

    /**
     * A request code distinct from other notifications' gives the tap intent its own
     * PendingIntent, so its extras are not overwritten.
     */
    public static int standardNotification(Context pContext, String pText, String pTitle, int pIconResourceId, Class<? extends Activity> pActivityClassToLaunch, NavItem pNavItem,
            boolean pAutoCancel, String pTicker, boolean pVibrate, long[] pVibrationPattern, String pUserEvent, int pRequestCode) {
        return buildAndShowNotification(pContext, pText, pTitle, pIconResourceId, pActivityClassToLaunch, pNavItem, pAutoCancel, pTicker, pVibrate, pVibrationPattern, pUserEvent,
                pRequestCode);
    }

    /**
     * Posts a caller-built notification under the fixed id 123456, so each call replaces the
     * previous one posted this way. The builder must already carry a small icon and, on Android O
     * and later, a channel id.
     */
    public static void standardNotification(Context pContext, NotificationCompat.Builder pBuilder) {
        NotificationManager mNotificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(123456, pBuilder.build());
    }

}
