/*
 * Dispatches one incoming FCM data message, entirely inside the constructor, by mapping its "type"
 * string to an FcmMessageType and running the matching branch of a single switch. Branches show
 * system notifications or toasts, write preferences, update game rows, call the backend through
 * BackendLoader, AppManager or ApiClient, and send local broadcasts through broadcastEvent so open
 * screens refresh. Each branch ends by calling the optional FinishListener, either directly or
 * from the asynchronous callback it started. A JSONException from a required field leaves the
 * constructor before the listener is called. cancelLevelNotifications supports the app level-up
 * branch by removing older level notifications.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import dalvik.system.DexClassLoader;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.applike.androidbackendcommunication.AndroidUser;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.databaseutils.UnitsTableEntity;
import de.miralor.applike.utils.notification.Toaster;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used once per message: constructing an instance performs all handling, and no other public
 * method starts any work.
 */
public final class FcmMessageHandler {

    /**
     * Kept as a field so the anonymous callbacks and posted Runnables can reach it after the
     * constructor has returned.
     */
    Context context;
    /**
     * May be null. Each branch checks it before calling, and asynchronous branches call it from
     * their callbacks.
     */
    FinishListener finishListener;

    /**
     * Initialize a message handler to handle the push notifications for an incoming message.
     *
     * @param listener The listener that will be notified when the handling is finished.
     */
    public FcmMessageHandler(Context context, JSONObject data, @Nullable FinishListener listener) throws JSONException {
        this.context = context;
        this.finishListener = listener;

        // getString throws JSONException when "type" is missing, so the caller receives the
        // exception and the listener is not notified. Unmatched names become UNKNOWN and go to the
        // default branch.
        FcmMessageType fcmType = FcmMessageType.fromName(data.getString("type"));
        AppLog.verbose("Received FCM message of type " + fcmType.name());

        switch (fcmType) {
            case NOTIFY:
                // optString returns an empty string rather than null for missing keys, so the
                // emptiness check below is what selects the app-name title.
                String notificationText = data.optString("text");
                String notificationTitle = data.optString("title");
                if (notificationTitle.isEmpty()) {
                    notificationTitle = this.context.getResources().getString(R.string.app_name);
                }
                String iconName = data.optString("icon");
                String activityName = data.optString("activity");

                // Stays null unless "activity" names a class in de.miralor.applike.activities that
                // is an Activity subclass.
                Class<?> activity = null;
                if (activityName != null && !activityName.isEmpty()) {
                    // The class loader reads the app's own package code path and is limited to the
                    // activities package, so "activity":"MainActivity" resolves only within it.
                    // Any failure, including a missing class, is logged and leaves activity null.
                    try {
                        File tmpDir = this.context.getDir("tmp", 0);
                        DexClassLoader classLoader = new DexClassLoader(this.context.getPackageCodePath(), tmpDir.getAbsolutePath(), null, this.context.getClassLoader());
                        Class<?> loadedClass = classLoader.loadClass("de.miralor.applike.activities." + activityName);
                        // This keeps the unchecked cast at the notification call from receiving a
                        // class that is not an Activity.
                        if (Activity.class.isAssignableFrom(loadedClass)) {
                            activity = loadedClass;
                        }
                    } catch (Exception e) {
                        AppLog.error("An unknown error occurred while parsing the class from the FCM-data: ", e, this.context);
                    }
                }
                int icon;
                // Icon resolution tries three forms in turn: "0x10" is decoded as hex to 16, "42"
                // is parsed as decimal, and anything that fails to parse, such as a bad hex
                // string, is looked up as a drawable name. The default status icon is used when
                // that lookup returns 0 or no icon was sent.
                if (iconName != null && !iconName.isEmpty()) {
                    try {
                        if (iconName.startsWith("0x")) {
                            icon = Integer.decode(iconName);
                        } else {
                            icon = Integer.parseInt(iconName);
                        }
                    } catch (NumberFormatException e) {
                        icon = this.context.getResources().getIdentifier(iconName, "drawable", this.context.getPackageName());
                        if (icon == 0) {
                            icon = R.drawable.ic_stat_name;
                        }
                    }
                } else {
                    icon = R.drawable.ic_stat_name;
                }
                try {
                    // valueOf throws IllegalArgumentException for a name that is not a NavItem
                    // constant. The first catch handles it, so neither the notification nor the
                    // coin broadcast happens.
                    NavItem fragment = NavItem.valueOf(data.optString("fragment", NavItem.DEFAULT.name()));
                    // The notification is dismissed on tap unless the message sends "auto_cancel":
                    // false.
                    boolean autoCancel = data.optBoolean("auto_cancel", true);
                    String ticker = data.optString("ticker");
                    boolean vibrate = data.optBoolean("vibrate");
                    String userEvent = data.optString("user_event");

                    AppLog.cinfo("Display notify to user with title: " + notificationTitle + " and text: " + notificationText, this.context);
                    NotificationHelper.standardNotification(this.context, notificationText, notificationTitle, icon, (Class<? extends Activity>) activity, fragment, autoCancel, ticker, vibrate, null, userEvent);

                    // Sent only after the notification call returns without throwing.
                    broadcastEvent("updateCoins");
                } catch (IllegalArgumentException e) {
                    AppLog.error("Couldn't find the fragment in FCM Service", e, this.context);
                } catch (Exception e) {
                    AppLog.error("Error in FCM Service in createNotificationFromFCM()", e, this.context);
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case UPDATE_CLICK:
                // Set the user acquisition campaign to none
                AttributionManager attrManager = new AttributionManager(this.context);
                // The listener is notified right after this preference-style update, with no
                // backend call involved.
                attrManager.setUaCampaign(AttributionManager.AdNetwork.NONE);
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case USER_RATING:
                // The rating flag is set before the notification so the app can read it when the
                // user opens it.
                AppPreferences.setShowRating(this.context, true);
                // An icon of -1 and a null user event are passed to the helper, and the
                // notification opens MainActivity on the default screen.
                NotificationHelper.standardNotification(this.context, this.context.getString(R.string.user_notification), this.context.getString(R.string.user_notification_content), -1, MainActivity.class, NavItem.DEFAULT, true, this.context.getString(R.string.user_notification_content), true, null, null);
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case APP_UPDATE:
                NotificationCompat.Builder mBuilderUpdate = new NotificationCompat.Builder(this.context);
                String message = this.context.getString(R.string.inspect_new_appversion);
                String title = this.context.getString(R.string.inspect_new_appversion_title);
                int style = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
                // The view intent targets the store's details page for this app's own package
                // name.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.context.getPackageName()));
                // Request code 5 with FLAG_UPDATE_CURRENT makes a repeated update message reuse
                // and refresh the same pending intent instead of adding a new one.
                PendingIntent resultIntent = PendingIntent.getActivity(this.context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilderUpdate.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                mBuilderUpdate.setContentIntent(resultIntent).setContentText(message).setContentTitle(title)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setTicker(message);
                Notification publicNotification = mBuilderUpdate.build();
                // OR-ing into defaults keeps anything the builder already set and adds the system
                // sound, vibration and lights.
                publicNotification.defaults |= style;
                NotificationManager mNotifyMgr = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the hash of the fixed message text, so every app-update
                // message replaces the previous one.
                mNotifyMgr.notify(message.hashCode(), publicNotification);
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case PING:
                AndroidUser user = null;
                try {
                    // Only the uuid column is selected, and only the first user row is used. A
                    // database error is logged and leaves user null, which skips the pong.
                    user = DatabaseHelper.getHelper(this.context).getAndroidUserDao().queryBuilder()
                            .selectColumns("uuid")
                            .queryForFirst();
                } catch (SQLException e) {
                    AppLog.error("Could not get AndroidUser from database directly for pong: ", e, this.context);
                }
                if (user != null && user.getUUID() != null) {
                    String uuid = user.getUUID();
                    ApiClient apiClient = new ApiClient();
                    RequestParams params = new RequestParams();
                    params.put("uuid", uuid);
                    // The pong is sent without waiting for its response, so the listener below is
                    // notified before the request completes.
                    apiClient.post(this.context, "/api/mobile-anon/pong", params, null, false, new ResponseHandler());
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case SEND_LOGFILE:
                String fileType = data.optString("file_type");
                if (!fileType.isEmpty()) {
                    // Only "cache" selects the cache file. "log", any other value and an empty
                    // value all send the main log file.
                    switch (fileType) {
                        case "log":
                            AppLog.sendLogFileToBackend(AppLog.getLogfile(), this.context);
                            break;
                        case "cache":
                            AppLog.sendLogFileToBackend(AppLog.getLogCacheFile(), this.context);
                            break;
                        default:
                            AppLog.sendLogFileToBackend(AppLog.getLogfile(), this.context);
                            break;
                    }
                } else {
                    AppLog.sendLogFileToBackend(AppLog.getLogfile(), this.context);
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case TOASTIFY:
                // Unlike NOTIFY, the text is required here, and a missing "text" throws out of the
                // constructor before any toast or listener call.
                String toastText = data.getString("text");
                // The text is shown both as a system notification and as a custom toast.
                NotificationHelper.standardNotification(this.context, toastText);
                AppLog.debug("Toast text: " + toastText);
                final Toaster toaster = new Toaster.ProgressBuilder()
                        .withLayout(R.layout.simple_toast)
                        .withLength(Toast.LENGTH_LONG)
                        .withTitle(toastText)
                        .makeSandwich();
                // Posting to the main looper makes the toast show on the UI thread whatever thread
                // runs this constructor. The listener below is notified before the posted toast
                // actually appears.
                Handler handler = new Handler(this.context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toaster.toast(FcmMessageHandler.this.context.getApplicationContext()).show();
                    }
                });
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case UPDATE_WALLET:
                // The listener is notified only from this callback. The refresh broadcasts are
                // sent on success only, and an error just finishes.
                BackendLoader.getLoader().getWalletDataFromServer(context, false, new BackendLoader.Callback() {
                    @Override
                    public void finished() {
                        broadcastEvent("updateWalletList");
                        broadcastEvent("updateCoins");
                        // Notify finish listener
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }

                    @Override
                    public void finishedWithError(String error) {
                        // Notify finish listener
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }
                });
                break;

            case SEND_APP_USAGE:
                // The usage report is started and the listener is notified immediately, without
                // waiting for the send.
                AppManager.APPMANAGER.sendPartnerAppUsage(this.context);
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case SEND_ALL_DATA:
                try {
                    // The listener argument is null here, so completion is not awaited. If
                    // starting the app-list send throws, the partner app usage report is sent
                    // instead.
                    AppManager.APPMANAGER.sendInstalledAppList(true, this.context, null);
                } catch (Exception e) {
                    AppLog.error("Could not introduce app list sending: ", e, this.context);
                    AppManager.APPMANAGER.sendPartnerAppUsage(this.context);
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case SEND_APPLIST:
                try {
                    // The listener is notified from this callback, or below if the call throws.
                    AppManager.APPMANAGER.sendInstalledAppList(false, this.context, new AppListCallback() {
                        @Override
                        public void onCallback() {
                            // Notify finish listener
                            if (finishListener != null) {
                                finishListener.onFinished();
                            }
                        }
                    });
                } catch (Exception e) {
                    AppLog.error("An error occurred while sending installed apps because of FCM: ", e, this.context);
                    if (this.finishListener != null) {
                        this.finishListener.onFinished();
                    }
                }
                break;

            case UPDATE_GAME_DATA:
                // All three outcomes, including no content, just notify the listener, and this
                // branch sends no broadcast.
                BackendLoader.getLoader().getGameDataFromServer(this.context, new BackendLoader.NoContentCallback() {
                    @Override
                    public void finished() {
                        // Notify finish listener
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }

                    @Override
                    public void finishedWithNoContent() {
                        // Notify finish listener
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }

                    @Override
                    public void finishedWithError(String error) {
                        // Notify finish listener
                        if (finishListener != null) {
                            finishListener.onFinished();
                        }
                    }
                });
                break;

            case LEVEL_UP_APP:
                // Both fields are required, and a missing one throws JSONException out of the
                // constructor before the listener is notified.
                final String gameId = data.getString("app_id");
                final int level = data.getInt("level");
                GameEntity game = null;
                try {
                    // The game is found by its appId column. If there is no row or a database
                    // error, the whole level-up handling is skipped and only the listener is
                    // notified.
                    game = DatabaseHelper.getHelper(this.context).getGameDao().queryBuilder().where().eq("appId", gameId).queryForFirst();
                } catch (SQLException e) {
                    AppLog.error("Could not load game for level up message from database: ", e, this.context);
                }
                if (game != null) {
                    AppLog.cinfo("FCM: User reached level " + level + " in " + game.getName(), this.context);
                    // This compares the level stored in the database before it is overwritten with
                    // the message's level below, so the flag describes the game's previous state.
                    if (game.getCurrentLevel() == game.getMaxLevel()) {
                        AppPreferences.setMaxLevelReached(this.context, true);
                    } else {
                        AppPreferences.setMaxLevelReached(this.context, false);
                    }
                    game.setLastUsageDate(new Date());
                    game.setCurrentLevel(level);
                    // The updated game is handed to the loader with no callback, so the result of
                    // this sync is not observed here.
                    BackendLoader.getLoader().getGameDataFromServer(this.context, game, null);

                    AppLog.verbose("notifyLevelUp");
                    UnitsTableEntity last;
                    // The units entry is chosen from the new level. At max level it uses that
                    // level's entry; otherwise it uses the entry one below. For example, a message
                    // with level 5 on a game not yet at max reads the entry for level 4.
                    if (AppPreferences.getMaxLevelReached(this.context, false)) {
                        last = game.getUnitsTableEntryForLevel(game.getCurrentLevel());
                    } else {
                        last = game.getUnitsTableEntryForLevel(game.getCurrentLevel() - 1);
                    }
                    // getUnits is called without a null check on the chosen entry.
                    int levelUnits = last.getUnits();

                    AppLog.verbose("last: " + last);
                    AppLog.verbose("units: " + levelUnits);

                    // The stored "last was game" preference decides between a toast, when the game
                    // is treated as in the foreground, and a system notification.
                    final boolean isCurrentGame = AppPreferences.getLastWasGame(this.context, false);
                    boolean shownToast = false;

                    if (isCurrentGame) {
                        // the game is currently in foreground, so show Toast
                        AppLog.verbose("isCurrentGame");
                        AppLog.verbose("toastLevelUp");

                        // The title is formatted with the units of the chosen table entry.
                        String titleLevelUp = context.getString(R.string.notification_amount_day, levelUnits);
                        String image = game.getSmallImage();
                        final Toaster smallToast = new Toaster.Builder()
                                .withTitle(titleLevelUp)
                                .withImageEntity(image)
                                .withLength(Toast.LENGTH_LONG)
                                .makeSandwich();
                        Handler mainH = new Handler(context.getMainLooper());
                        mainH.post(new Runnable() {
                            @Override
                            public void run() {
                                // This uses the handler's context directly, unlike the TOASTIFY
                                // branch, which uses the application context.
                                smallToast.toast(context).show();
                            }
                        });
                        shownToast = true;
                    } else {
                        // the game is not in foreground, so show normal notification
                        AppLog.verbose("not CurrentGame");

                        // Older level-up notifications for this game are removed before the new
                        // one is posted, and they match because both sides build the same text and
                        // hash it into the id.
                        cancelLevelNotifications(game, last);

                        NotificationCompat.Builder mBuilderLevelUp = new NotificationCompat.Builder(this.context);
                        long unitsLong = last.getUnits();
                        String titleLevelUp = context.getString(R.string.user_notification_level_up_title, unitsLong);
                        String messageLevelUp = context.getString(R.string.user_notification_level_up_content, unitsLong, game.getName());

                        // A tap target to the wallet screen is added only when this check passes;
                        // otherwise tapping the notification opens nothing.
                        if (AffiliateStats.isUserNotificationForward(this.context, true)) {
                            Intent intentLevelUp = new Intent(context, MainActivity.class);
                            intentLevelUp.putExtra("display_fragment", NavItem.WALLET.name());
                            // Request code 6 with FLAG_UPDATE_CURRENT keeps one shared pending
                            // intent for level-up taps and refreshes its extras.
                            final PendingIntent resultPendingIntentLevelUp = PendingIntent.getActivity(context,
                                    6,
                                    intentLevelUp,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilderLevelUp.setContentIntent(resultPendingIntentLevelUp);
                        }

                        mBuilderLevelUp.setStyle(new NotificationCompat.BigTextStyle().bigText(messageLevelUp));
                        mBuilderLevelUp.setContentText(messageLevelUp).setContentTitle(titleLevelUp)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.ic_stat_name)
                                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                                        R.drawable.coin_blue_48))
                                .setTicker(messageLevelUp);
                        // Android reads this array as alternating wait and vibrate durations in
                        // milliseconds: no delay, 500 on, 125 off, 125 on, 125 off, 625 on.
                        long[] stylePatternLevelUp = {
                                0, 500, 125, 125, 125, 625};
                        mBuilderLevelUp.setVibrate(stylePatternLevelUp);
                        Notification publicNotificationLevelUp = mBuilderLevelUp.build();
                        // Only sound and lights come from the defaults, because the vibration uses
                        // the custom pattern set above.
                        publicNotificationLevelUp.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                        NotificationManager mNotifyMgrLevelUp = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The id is the hash of the text built from units and game name, which is
                        // the same value cancelLevelNotifications recomputes when a later level-up
                        // arrives.
                        mNotifyMgrLevelUp.notify(messageLevelUp.hashCode(), publicNotificationLevelUp);
                    }

                    if (game == null) {
                        AppPreferences.removeLastLevelUp(this.context);
                        AppPreferences.removeLastLevelUpLevel(this.context);
                        AppPreferences.removeLastLevelUpToast(this.context);

                    } else {
                        // Records which game leveled up, the level now stored on the entity, and
                        // whether a toast was used rather than a notification, for use later in
                        // the app.
                        AppPreferences.setLastLevelUp(this.context, game.getAppId());
                        AppPreferences.setLastLevelUpLevel(this.context, game.getCurrentLevel());
                        AppPreferences.setLastLevelUpToast(this.context, shownToast);
                    }


                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case LEVEL_PROGRESS_APP:
                AppLog.verbose("handleLevelProgressFCM");
                // All three fields are required, and a missing one throws out of the constructor
                // before the listener is notified.
                final String gameIdLevelProgress = data.getString("app_id");
                final int seconds = data.getInt("seconds");
                final int levelProgress = data.getInt("level");
                GameEntity gameLP = null;
                try {
                    gameLP = DatabaseHelper.getHelper(this.context).getGameDao().queryBuilder().where().eq("appId", gameIdLevelProgress).queryForFirst();
                } catch (SQLException e) {
                    AppLog.error("Could not load game for level up message from database: ", e, this.context);
                }
                if (gameLP != null) {
                    // The entity is updated in memory and passed to the loader. The game-list
                    // broadcast is sent only when that sync succeeds.
                    gameLP.setCurrentLevel(levelProgress);
                    gameLP.setPlayedSeconds(seconds);
                    gameLP.setLastUsageDate(new Date());

                    BackendLoader.getLoader().getGameDataFromServer(this.context, gameLP, new BackendLoader.Callback() {
                        @Override
                        public void finished() {
                            broadcastEvent("updateGameList");
                        }

                        @Override
                        public void finishedWithError(String e) {
                            // Don't do anything on error so far
                        }
                    });
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    // The listener is notified right away, without waiting for the sync callback
                    // above.
                    this.finishListener.onFinished();
                }
                break;

            case LEVEL_UP_USER:
                try {
                    // A missing field throws here, but the Throwable catch below absorbs it, so in
                    // this branch the listener is still notified.
                    int superLevel = data.getInt("level");
                    int levelThreshold = data.getInt("units");

                    AppLog.cinfo("FCM: User reached super level " + superLevel + ", Threshold:" + levelThreshold, this.context);
                    // Only the combination of a level of at most 1 and a threshold of 0 is
                    // skipped. For example, level 1 with units 0 shows nothing, while level 1 with
                    // units 50 shows the notification.
                    if (superLevel <= 1 && levelThreshold == 0) {
                        // First level
                        AppLog.verbose("Not showing notification, because it's the first level and the threshold is 0");
                    } else {
                        // A null NavItem is passed here, and the dedicated request code keeps this
                        // notification's pending intent apart from the others.
                        NotificationHelper.standardNotification(this.context,
                                this.context.getString(R.string.user_notification_super_level_up_title),
                                this.context.getString(R.string.user_notification_super_level_up_content, superLevel),
                                R.drawable.ic_stat_name,
                                MainActivity.class,
                                null,
                                true,
                                this.context.getString(R.string.user_notification_super_level_up_content, superLevel),
                                false,
                                null,
                                "notification_super_level_up",
                                NotificationHelper.REQUEST_CODE_SUPER_LEVEL_UP);
                        broadcastEvent("updateUserLevel");
                    }
                } catch (Throwable e) {
                    AppLog.error("An Error occurred in handleLevelUpUser");
                }
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case SURPRISE:
                // A missing "units" throws out of the constructor. The amount is stored before the
                // notification so the app can read it when opened.
                int units = data.getInt("units");
                AppPreferences.setNextSurprise(this.context, units);
                NotificationHelper.standardNotification(this.context,
                        this.context.getString(R.string.user_notification_surprise_title),
                        this.context.getString(R.string.user_notification_surprise_content),
                        R.drawable.ic_stat_name,
                        MainActivity.class, NavItem.DEFAULT,
                        true,
                        this.context.getString(R.string.user_notification_surprise_title),
                        false,
                        null,
                        "notification_surprise"
                );
                broadcastEvent("updateCoins");
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case START_BONUS_RECEIVED:
                int startBonusUnits = data.getInt("units");
                // The units appear in both the title and the ticker, and a tap opens the splash
                // screen with its own request code.
                NotificationHelper.standardNotification(this.context,
                        this.context.getString(R.string.user_notification_start_bonus_title, startBonusUnits),
                        this.context.getString(R.string.user_notification_start_bonus_content),
                        R.drawable.ic_stat_name,
                        SplashScreenActivity.class,
                        null,
                        true,
                        this.context.getString(R.string.user_notification_start_bonus_title, startBonusUnits),
                        false,
                        null,
                        "notification_start_bonus",
                        NotificationHelper.REQUEST_CODE_START_BONUS
                );
                // The flag and the "welcomeBonus" broadcast let the app show the start-bonus
                // dialog, whether it is opened later or already running.
                AppPreferences.setShowStartBonusDialog(this.context, true);
                broadcastEvent("welcomeBonus");
                broadcastEvent("updateCoins");
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case AFFILIATE_AD:
                // The flag is stored and the event is logged both locally and to Firebase before
                // the notification is shown.
                AppPreferences.setShowAffiliateAd(this.context, true);
                AppLog.logUserEvent("fcm_service_show_affiliate_ad_notification", this.context);
                AppLog.userEventToFirebase("show_affiliate_ad_notification", this.context);
                NotificationHelper.standardNotification(this.context,
                        this.context.getString(R.string.user_notification_affiliate_ad_title),
                        this.context.getString(R.string.user_notification_affiliate_ad_content),
                        R.drawable.ic_stat_name,
                        MainActivity.class, NavItem.USER,
                        true,
                        this.context.getString(R.string.user_notification_affiliate_ad_content),
                        false,
                        null,
                        "notification_affiliate_ad"
                );
                // Notify finish listener
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;

            case LOAD_DATA:
                // The anonymous callbacks below use this local copy of the listener.
                final FinishListener loadListener = finishListener;
                // "what" is required and throws when missing. "arg1" is optional and defaults to
                // an empty string.
                String dataType = data.getString("what");
                String extra = data.optString("arg1");
                switch (dataType) {
                    case "wallet":
                        // parseBoolean gives true only for "true" in any letter case, so an empty
                        // or other arg1 means a non-forced wallet load.
                        boolean forced = Boolean.parseBoolean(extra);
                        // This overload takes no callback, so the listener is notified at once
                        // rather than when the wallet load ends.
                        BackendLoader.getLoader().getWalletDataFromServer(this.context, forced);
                        // Notify finish listener
                        if (loadListener != null) {
                            loadListener.onFinished();
                        }
                        break;
                    case "games":
                        // An empty arg1 refreshes all game data. Otherwise arg1 is taken as the
                        // appId of one game to refresh.
                        if (extra.isEmpty()) {
                            BackendLoader.getLoader().getGameDataFromServer(this.context, new BackendLoader.NoContentCallback() {
                                @Override
                                public void finished() {
                                    broadcastEvent("updateRecommendedGamesList");
                                    // Notify finish listener
                                    if (loadListener != null) {
                                        loadListener.onFinished();
                                    }
                                }

                                @Override
                                public void finishedWithError(String error) {
                                    // Notify finish listener
                                    if (loadListener != null) {
                                        loadListener.onFinished();
                                    }
                                }

                                @Override
                                public void finishedWithNoContent() {
                                    broadcastEvent("updateRecommendedGamesList");
                                    // Notify finish listener
                                    if (loadListener != null) {
                                        loadListener.onFinished();
                                    }
                                }
                            });
                        } else {
                            GameEntity loadedGame = null;
                            try {
                                // If no row matches the appId, loadedGame stays null and is still
                                // passed to the loader.
                                loadedGame = DatabaseHelper.getHelper(this.context).getGameDao().queryBuilder().where().eq("appId", extra).queryForFirst();
                                BackendLoader.getLoader().getGameDataFromServer(this.context, loadedGame, new BackendLoader.Callback() {
                                    @Override
                                    public void finished() {
                                        // Notify finish listener
                                        if (loadListener != null) {
                                            loadListener.onFinished();
                                        }
                                    }

                                    @Override
                                    public void finishedWithError(String error) {
                                        // Notify finish listener
                                        if (loadListener != null) {
                                            loadListener.onFinished();
                                        }
                                    }
                                });
                            } catch (SQLException e) {
                                AppLog.error("Could not load game for " + extra + " from database: ", e, this.context);
                                if (loadListener != null) {
                                    loadListener.onFinished();
                                }
                            }
                        }
                        break;

                    case "payout_types":
                        // These loads run with null callbacks, so the listener is notified at once.
                        BackendLoader.getLoader().getPayoutTypes(this.context, null);
                        BackendLoader.getLoader().getPayoutQpconProducts(this.context, null);
                        BackendLoader.getLoader().getPayoutCotocoProducts(this.context, null);
                        if (loadListener != null) {
                            loadListener.onFinished();
                        }
                        break;

                    case "config":
                        // On success the stored user's disabled status is cleared and marked for a
                        // database update. On error only the listener is notified.
                        BackendLoader.getLoader().loadBackendConfigurations(this.context, new BackendLoader.Callback() {
                            @Override
                            public void finished() {
                                AndroidUser user = AndroidBackend.getInstance(context).getAndroidUser();
                                // Reset status to 'not disabled'
                                if (user.isDisabled()) {
                                    user.setDisabled(false);
                                    user.setSqlUpdateNeeded(true);
                                }
                                // Notify finish listener
                                if (loadListener != null) {
                                    loadListener.onFinished();
                                }
                            }

                            @Override
                            public void finishedWithError(String error) {
                                // Notify finish listener
                                if (loadListener != null) {
                                    loadListener.onFinished();
                                }
                            }
                        });
                        break;

                    case "user_data":
                        // Both outcomes just notify the listener, and user data is not broadcast
                        // here.
                        AndroidBackend.getInstance(context).getUserDataFromBackend(this.context, new AuthCallback() {
                            @Override
                            public void onError(String message) {
                                // Notify finish listener
                                if (loadListener != null) {
                                    loadListener.onFinished();
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // Notify finish listener
                                if (loadListener != null) {
                                    loadListener.onFinished();
                                }
                            }
                        });
                        break;

                    case "categories":
                        // Started without a callback, so the listener is notified immediately.
                        BackendLoader.getLoader().getCategories(this.context);
                        // Notify finish listener
                        if (loadListener != null) {
                            loadListener.onFinished();
                        }
                        break;

                    default:
                        // An unmatched "what" value only notifies the listener.
                        if (loadListener != null) {
                            loadListener.onFinished();
                        }
                        break;
                }
                break;

            default:
                // UNKNOWN and SEND_GOOGLE_WALLET end here, and only the listener is notified.
                AppLog.warn("Wrong FCM message type: " + fcmType);
                if (this.finishListener != null) {
                    this.finishListener.onFinished();
                }
                break;
        }
    }

    /**
     * Cancel notifications for level ups that the current level is higher than.
     */
    private void cancelLevelNotifications(GameEntity game, UnitsTableEntity currentLevel) {
        // Rebuilds the text each lower level's notification would have had and cancels it by its
        // hash id, mirroring how the level-up branch assigns ids.
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        int startLevel = currentLevel.getLevel();
        // Walks down from the given entry's level to level 1. A level of 0 or below cancels
        // nothing; for example, level 3 cancels the ids built from the entries for levels 3, 2 and
        // 1.
        for (int i = startLevel; i > 0; i--) {
            int units = game.getUnitsTableEntryForLevel(i).getUnits();
            String messageLevelUp = this.context.getString(R.string.user_notification_level_up_content, units, game.getName());
            notificationManager.cancel(messageLevelUp.hashCode());
        }
    }

    /**
     * Function to broadcast events locally by their event name.
     */
    final void broadcastEvent(String eventName) {
        // Every event shares the action "my-event" and is told apart by its "message" extra, so
        // receivers register for that action and switch on the extra.
        Intent intent = new Intent("my-event");
        intent.putExtra("message", eventName);
        // LocalBroadcastManager delivers only to receivers in this app's process.
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Interface that can be implemented to be notified when the service is done with processing the FCM message.
     */
    public interface FinishListener {
        /**
         * Called once the branch handling the message has finished or its asynchronous work has
         * reported back.
         */
        public void onFinished();
    }

}
