/*
 * Exercises, under Robolectric, the usage service's booking rules, the notifications and their
 * taps, the motion check and the attribution flow. Usage events, installed packages and sensor
 * readings are fed through the framework shadows. The usage helper and motion handler singletons
 * are cleared before each test, so every test starts with fresh instances. Only the last test
 * talks to a local backend server: it follows an invite link, broadcasts the referrer, and then
 * waits on the main looper until the first start has recorded the attribution.
 */
package unnamed;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import backend.BackendServer;
import backend.FreshInstall;
import backend.MainLooper;
import backend.ServerState;

import butterknife.internal.DebouncingOnClickListener;

import de.miralor.applike.R;
import de.miralor.applike.activities.SplashScreenActivity;
import de.miralor.aqt.AlarmManager_SetupReceiver;
import de.miralor.aqt.AppLikeService;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The usage query's booking rules, the taps on the notifications the receiver handles, and the
 * attribution SDKs; only the install referrer goes to the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAndNotificationTest {
    /**
     * Used both as the tracked package and as the notification tag.
     */
    private static final String GAME = "com.example.game";

    private Context context;
    /**
     * Saved here and restored in `tearDown`, so a handler installed by the code under test does
     * not carry into later tests.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        context = RuntimeEnvironment.getApplication();
        // Nulling the static instances makes each test build new singletons instead of reusing
        // state from an earlier test.
        ReflectionHelpers.setStaticField(UsageDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(MotionSensorHandler.class, "instance", null);
    }

    @After
    public void tearDown() throws Exception {
        MainLooper.settle();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    private void event(String packageName, long time, int type) {
        // Adds one usage event with the given package, time and type to the shadow usage stats
        // service, where `AppCheckTask` reads it.
        shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setTimeStamp(time).setEventType(type).build());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registering the package lets the package manager return its info and its icon.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void sensorEvent(Sensor sensor, float... values) {
        // Sensor timestamps are in nanoseconds, hence `nanoTime`.
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void aPlayedAppIsBookedOnceAndOnlyWhileThePhoneIsMoved() throws Exception {
        AppPreferences.setServiceAllowed(context, true);
        PromotedApp tracked = new PromotedApp();
        tracked.setAppId(GAME);
        // Only apps entered into the usage database as tracked are booked.
        UsageDatabaseHelper.getHelper(context).insertAppToTrack(context, tracked);
        // A foreground event 60 s ago with no later event leaves the game in the foreground up to
        // now.
        event(GAME, System.currentTimeMillis() - 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        AppLikeService service = Robolectric.setupService(AppLikeService.class);
        AppCheckTask check = new AppCheckTask(service);

        check.run();
        List<AppUsageEntry> usage = UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context);
        assertEquals(1, usage.size());
        // The cumulative difference is in milliseconds: 60000 / 1000 = 60.
        assertEquals(60, usage.get(0).getDiffCum() / 1000);
        assertTrue(AppPreferences.getLastWasGame(context, false));
        assertFalse(shadowOf(service).isStoppedBySelf());
        // the safety alarm continues the pace while the screen is on
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm's pending intent must target the setup receiver, which continues the checks.
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(AlarmManager_SetupReceiver.class.getName(), alarm.getComponent().getClassName());

        // unmoved, the time since the last query does not count; moved, it does, from the last query on
        Thread.sleep(5);
        check.run();
        // Still one entry, because the phone has not moved.
        assertEquals(1, UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context).size());
        MotionSensorHandler.getHandler(context).setPlaying(true);
        Thread.sleep(5);
        check.run();
        usage = UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context);
        assertEquals(2, usage.size());
        // The second entry starts after the first one stops, so no span is booked twice.
        assertTrue(usage.get(1).getStart() > usage.get(0).getStop());
        // The first 60 seconds plus the small span booked after the movement.
        assertTrue(UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, GAME).getPlayedSecs() >= 60);

        // while a daydream runs, nothing is in use and the service stops
        context.sendBroadcast(new Intent(Intent.ACTION_DREAMING_STARTED));
        // Delivers the broadcast to its registered receivers before the check runs.
        shadowOf(Looper.getMainLooper()).idle();
        // Motion is reported again, so only the daydream can explain why nothing is booked.
        MotionSensorHandler.getHandler(context).setPlaying(true);
        check.run();
        assertEquals(2, UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void purgingTheUsageOfOneAppKeepsTheOtherApps() {
        long now = System.currentTimeMillis();
        String[] apps = {GAME, "com.example.other"};
        for (int i = 0; i < apps.length; i++) {
            ContentValues values = new ContentValues();
            values.put(AppUsageEntry.C_APP_ID, apps[i]);
            // Game i = 0 spans now − 120000 to now − 60000; the other app, i = 1, spans now −
            // 180000 to now − 120000.
            values.put(AppUsageEntry.C_START, now - 60000 * (i + 2));
            values.put(AppUsageEntry.C_STOP, now - 60000 * (i + 1));
            // Rows go in through the content provider, the same path the service uses.
            context.getContentResolver().insert(UsageUriBuilder.getContentUri(UsageDatabaseHelper.APP_USAGE), values);
        }

        // Clears GAME's usage up to now; the other app's row, which ends before now, must stay.
        UsageDatabaseHelper.getHelper(context).clearAppUsageDatabaseForApp(context, now, GAME);
        List<AppUsageEntry> usage = UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context);
        assertEquals(1, usage.size());
        assertEquals("com.example.other", usage.get(0).getAppString());
    }

    @Test
    public void tappingTheContinueNotificationStartsTheGame() throws Exception {
        install(GAME);
        shadowOf(context.getPackageManager()).setApplicationIcon(GAME, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher filter lets the package manager find the launch activity for GAME.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

        NotificationHelper.showAppEngageNotification(context, GAME);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The engage notification is posted under the package name as its tag.
        Notification notification = shadowOf(manager).getNotification(GAME, 5132);
        // Sends the tap intent as the system would when the user taps the notification.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        // After the tap the notification is gone, so the tap also cancels it.
        assertNull(shadowOf(manager).getNotification(GAME, 5132));
    }

    @Test
    public void eachNotificationsDismissalReachesTheReceiver() throws Exception {
        install(GAME);
        shadowOf(context.getPackageManager()).setApplicationIcon(GAME, new ColorDrawable(Color.BLUE));
        NotificationHelper.showAppEngageNotification(context, GAME);
        // two event notifications come while it shows
        NotificationHelper.standardNotification(context, "A surprise", null, 0, null, null, true, null, false, null, "notification_surprise");
        // The last argument is the event name that the dismissal is logged under.
        NotificationHelper.standardNotification(context, "Level up", null, 0, null, null, true, null, false, null, "notification_super_level_up");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(GAME, 5132).deleteIntent.send();
        // The event notification is looked up under its title's hash code as the id.
        shadowOf(manager).getNotification("A surprise".hashCode()).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Each dismissal is logged as the event name followed by "_delete".
        for (String event : new String[]{"app_engage_notification_delete", "notification_surprise_delete"}) {
            assertTrue(event, ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(event)));
        }
    }

    @Test
    public void aPhoneLyingStillIsNotPlayedUntilItIsPickedUp() throws Exception {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).addSensor(compass);
        MotionSensorHandler handler = MotionSensorHandler.getHandler(context);
        // The handler must register as a listener before it can receive the events sent below.
        handler.registerListener();

        // flat on a table, heading south: the compass wavers across the heading of ±π
        for (float east : new float[]{0.5f, -0.5f, 0.5f}) {
            sensorEvent(accelerometer, 0, 0, 9.81f);
            sensorEvent(compass, east, -20, -40);
        }
        // The wrap-around between +π and −π is not taken as movement.
        assertFalse(handler.isPlaying());
        // A y component of 3 tilts the phone, which counts as movement.
        sensorEvent(accelerometer, 0, 3, 9.81f);
        assertTrue(handler.isPlaying());
    }

    @Test
    public void theAttributedNetworkStartsItsSdksUntilAnUpdateClickResetsIt() throws Exception {
        // The stored campaign picks the network whose SDKs are started.
        AppPreferences.setAppUaCampaign(context, "Tapjoy");
        Activity activity = Robolectric.setupActivity(Activity.class);
        new AttributionManager(context).activateNetworkAppStart(activity);
        // Only the selected network's SDK logs a connect; the other network's tag stays empty.
        assertEquals("connect tapjoy-sdk-key", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("AdWordsConversionReporter").isEmpty());

        // An "update_click" push message resets the attributed network to none.
        new FcmMessageHandler(context, new JSONObject("{\"type\":\"update_click\"}"), null);
        assertEquals(AttributionManager.AdNetwork.NONE, new AttributionManager(context).getUaNetwork());
    }

    @Test
    public void anInviteReferrerBeforeTheFirstStartMakesTheInviterAFriendAndNamesTheNetwork() throws Exception {
        // Port 0 lets the server take any free port; the app reads the resulting URL from the
        // system property.
        BackendServer server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        // Clears the first-start state, so the splash screen runs as it does on a first start.
        FreshInstall.reset(context);
        // Enabling the debounce flag keeps `performClick` from being swallowed if a click was
        // handled earlier in the same run.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // user A's invite link leads to the store with A's referrer, which the Play Store broadcasts
        String inviter = ServerState.newUser(server);
        HttpURLConnection invite = (HttpURLConnection) new URL(server.url() + "/invite/" + inviter + "/com.whatsapp").openConnection();
        // The redirect is read instead of followed, because the referrer sits in its Location
        // header.
        invite.setInstanceFollowRedirects(false);
        // Everything up to and including "&referrer=" is stripped, leaving only the referrer
        // value.
        String referrer = invite.getHeaderField("Location").replaceAll(".*&referrer=", "");
        // Set before the broadcast, so the receivers for this campaign's network get the intent.
        AppPreferences.setAppUaCampaign(context, "Facebook");
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        // the SDK receivers of the network set get the referrer intent
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerLib").get(0).msg.startsWith("onReceive Intent { act=com.android.vending.INSTALL_REFERRER"));

        // the first start: the device is created with the referrer; the user's campaign becomes the network
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Accepting on the splash screen starts device creation, which sends the referrer.
        activity.findViewById(R.id.accept).performClick();
        // Device creation finishes asynchronously, so the test waits until the network has become
        // Affiliate.
        await(() -> new AttributionManager(context).getUaNetwork() == AttributionManager.AdNetwork.Affiliate);
        // A's friend: A has the 100 start coins and 50 for the friend
        assertEquals(inviter + " 150", ServerState.inviter(server, AndroidBackend.getInstance(context).getAndroidUser().getUUID()));
        server.stop();
    }
}
