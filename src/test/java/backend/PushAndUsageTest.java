/*
 * Drives push messages, usage tracking and log upload for a new user against the replacement
 * server. setUp creates the device and logs it in, then every test delivers JSON through
 * FCMReceiver. Where the receiver only schedules a job, runJob starts that job's service with
 * parameters built from the pending JobInfo. Results are read from the server's store, from
 * notifications and toasts, and from the local broadcasts collected in events.
 */
package backend;

import static backend.MainLooper.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.TextView;

import de.miralor.applike.R;
import de.miralor.applike.activities.MainActivity;
import de.miralor.applike.broadcastreceivers.AlarmManager_Toast;
import de.miralor.applike.databaseutils.DatabaseHelper;
import de.miralor.applike.databaseutils.GameEntity;
import de.miralor.applike.fcm.FCMJobService;
import de.miralor.applike.fcm.FCMReceiver;
import de.miralor.aqt.AppQueryJobService;

import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AndroidBackend;
import unnamed.AppLog;
import unnamed.AppPreferences;
import unnamed.AuthCallback;
import unnamed.BackendLoader;
import unnamed.CoinUtils;
import unnamed.FcmMessageType;
import unnamed.UsageDatabaseHelper;
import unnamed.UsageJobScheduler;
import unnamed.WebTrackingUtils;

/**
 * Push messages, app-usage tracking and log upload of a new user, against the backend replacement:
 * messages are delivered through FCMReceiver and run as the job scheduler would run their jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndUsageTest {
    private static final String GAME = "com.example.gemcrush";

    private BackendServer server;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Holds the "message" extra of every "my-event" local broadcast, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Saved because starting the app can install its own default handler (StartUpTest shows a
        // CrashHandler). tearDown puts this one back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Port 0 lets the system pick a free port. The app reaches this server through the
        // property set on the next line.
        server = BackendServer.start(0);
        System.setProperty("applike.backend.url", server.url());
        context = RuntimeEnvironment.getApplication();
        FreshInstall.reset(context);
        // FreshInstall leaves the usage database singleton alone, so it is cleared here for each
        // test.
        ReflectionHelpers.setStaticField(UsageDatabaseHelper.class, "instance", null);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                events.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter("my-event"));

        // a new user: the device is created and logged in as the start-up does it
        final AndroidBackend backend = AndroidBackend.getInstance(context);
        final boolean[] done = {false};
        // Login is nested in the create callback: user data is fetched only once the device exists
        // on the server.
        backend.createDevice(context, new AuthCallback() {
            @Override
            public void onSuccess() {
                backend.getUserDataFromBackend(context, new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        done[0] = true;
                    }
                });
            }
        });
        await(() -> done[0]);
    }

    @After
    public void tearDown() throws Exception {
        // Settling before the server stops keeps a late task from calling a stopped server.
        MainLooper.settle();
        server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }


    private Store.User user() {
        // Takes the first user in the store's map.
        return server.store.users.values().iterator().next();
    }

    static void push(String json) {
        // Single quotes are turned into double quotes so the JSON literals read cleanly. A text
        // containing an apostrophe therefore cannot be sent. The intent carries the message as its
        // "json" extra, with start flags 0 and start id 1.
        Robolectric.buildService(FCMReceiver.class, new Intent().putExtra("json", json.replace('\'', '"'))).create().startCommand(0, 1);
    }

    /** Runs a pending job the way the job scheduler does and returns its service. */
    static JobService runJob(Class<? extends JobService> serviceClass, int jobId) throws Exception {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = scheduler.getPendingJob(jobId);
        assertNotNull("job " + jobId + " is scheduled", job);
        // The job is cancelled before it runs, so it is no longer pending. Any later pending job
        // with this id is one the run itself scheduled.
        scheduler.cancel(jobId);
        JobService service = Robolectric.setupService(serviceClass);
        service.onStartJob(parameters(job));
        return service;
    }

    /** JobParameters of a job: its id and extras, all else empty. */
    private static JobParameters parameters(JobInfo job) throws Exception {
        // Picks the declared constructor with the most parameters.
        Constructor<?> constructor = JobParameters.class.getDeclaredConstructors()[0];
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (c.getParameterTypes().length > constructor.getParameterTypes().length) {
                constructor = c;
            }
        }
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean idSet = false;
        // Fills arguments by type. The first int gets the job id and later ints get 0. Every
        // boolean is false, a PersistableBundle gets the job's extras, and any other type stays
        // null.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == int.class) {
                args[i] = idSet ? 0 : job.getId();
                idSet = true;
            } else if (types[i] == boolean.class) {
                args[i] = false;
            } else if (types[i] == PersistableBundle.class) {
                args[i] = job.getExtras();
            }
        }
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }

    /** Loads the game list from the server, as the games screen does. */
    private void loadGames() throws Exception {
        final boolean[] loaded = {false};
        // Finishes only through finished(). If the load ends with no content or an error, the
        // await below times out after 15 s and the test fails.
        BackendLoader.getLoader().getGameDataFromServer(context, new BackendLoader.NoContentCallback() {
            @Override
            public void finished() {
                loaded[0] = true;
            }

            @Override
            public void finishedWithNoContent() {
            }

            @Override
            public void finishedWithError(String error) {
            }
        });
        await(() -> loaded[0]);
    }

    private Notification notificationWithText(String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are looked up by the hash of their text as id. The result is null when
        // nothing with that text was posted.
        return shadowOf(manager).getNotification(text.hashCode());
    }

    @Test
    public void pingAnswersWithThePongOfTheDevice() throws Exception {
        push("{'type':'ping'}");
        // The job id is the message type's hashCode, the same value the app uses within this
        // process.
        runJob(FCMJobService.class, FcmMessageType.PING.hashCode());

        String uuid = AndroidBackend.getInstance(context).getAndroidUser().getUUID();
        // lastPong above 0 shows the server recorded at least one pong from this device's uuid.
        assertTrue(server.store.devices.get(uuid).lastPong > 0);
    }

    @Test
    public void aPushJobRunsUntilItsMessageIsHandled() throws Exception {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (String type : new String[]{"update_wallet", "send_google_wallet"}) {
            push("{'type':'" + type + "'}");
            JobInfo job = scheduler.getPendingJob(FcmMessageType.fromName(type).hashCode());
            JobService service = Robolectric.setupService(FCMJobService.class);
            // onStartJob returning true means the job keeps running after the call. The await then
            // waits until the service reports jobFinished, which bounds how long the message
            // takes.
            assertTrue(type, service.onStartJob(parameters(job)));
            await(() -> shadowOf(service).getIsJobFinished());
        }
    }

    @Test
    public void notifyPostsANotificationThatOpensTheNamedScreen() throws Exception {
        push("{'type':'notify','title':'Your coins','text':'Look at your wallet','activity':'MainActivity','fragment':'WALLET'}");

        Notification notification = notificationWithText("Look at your wallet");
        assertEquals("Your coins", shadowOf(notification).getContentTitle());
        // Sending the content intent starts the named activity. The extras show which screen it
        // opens.
        notification.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("WALLET", opened.getStringExtra("display_fragment"));
        // Exactly one "updateCoins" broadcast was seen by this point.
        assertEquals("[updateCoins]", events.toString());

        push("{'type':'toastify','text':'Hello from AppLike'}");
        // The toast is shown through the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title);
        assertEquals("Hello from AppLike", toast.getText().toString());

        // a screen the app does not have posts nothing
        push("{'type':'notify','text':'Nowhere','fragment':'NO_SUCH_SCREEN'}");
        assertEquals(null, notificationWithText("Nowhere"));
    }

    @Test
    public void levelUpOfAPartnerAppIsNotifiedOrToastedWhileItIsPlayed() throws Exception {
        // The game must be in the local database for a level-up of its app id to name it and find
        // its reward table.
        loadGames();

        push("{'type':'level_up_app','app_id':'" + GAME + "','level':2}");
        // level 1 of the game's table (60 s) was finished: 10 coins
        Notification notification = notificationWithText("You earned 10 coins in Gem Crush.");
        assertEquals("Level up: +10 coins", shadowOf(notification).getContentTitle());
        assertEquals(GAME, AppPreferences.getLastLevelUp(context, null));

        // while the game is in the foreground a toast shows it instead
        AppPreferences.setLastWasGame(context, true);
        push("{'type':'level_up_app','app_id':'" + GAME + "','level':3}");
        // The looper is idled so the toast path has run before the absence of a notification is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, notificationWithText("You earned 25 coins in Gem Crush."));
        assertTrue(AppPreferences.getLastLevelUpToast(context, false));
    }

    @Test
    public void trackedPartnerAppUsageIsBookedSentAndPaidIntoTheWallet() throws Exception {
        loadGames();
        // the user opens the game's install link and installs it; the app sends its app list
        GameEntity game = DatabaseHelper.getHelper(context).getGameDao().queryForEq("appId", GAME).get(0);
        // The install link is opened with an advertiser id filled in, and the server answers 200.
        // It is then installed in the shadow package manager, so the app list sent next contains
        // it.
        HttpURLConnection link = (HttpURLConnection) new URL(WebTrackingUtils.replaceGoogleAdvertiserId(game.getAsyncInstallLink(), "gaid-1")).openConnection();
        assertEquals(200, link.getResponseCode());
        PackageInfo installed = new PackageInfo();
        installed.packageName = GAME;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = GAME;
        shadowOf(context.getPackageManager()).installPackage(installed);
        push("{'type':'send_applist'}");
        final JobService appListJob = runJob(FCMJobService.class, FcmMessageType.SEND_APPLIST.hashCode());
        // The app list is sent asynchronously, so the test waits for the job to report it is
        // finished, not just started.
        await(() -> shadowOf(appListJob).getIsJobFinished());
        // the games reloaded know it as installed through the app, so it is tracked
        loadGames();
        assertNotNull(UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, GAME));

        // played for two minutes; the usage query runs when the user allowed it
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usageStats = shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE));
        // Foreground at now-600000 ms and background at now-480000 ms: 120000 ms, or 120 seconds
        // of play.
        usageStats.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(GAME)
                .setTimeStamp(now - 600000).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        usageStats.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(GAME)
                .setTimeStamp(now - 480000).setEventType(UsageEvents.Event.MOVE_TO_BACKGROUND).build());
        AppPreferences.setServiceAllowed(context, true);
        // the level-up toast alarm set while the game is played starts the usage query
        AlarmManager_Toast.scheduleExactAlarmForToast(context, 60);
        // The alarm's PendingIntent is fired directly and the looper is idled so its receiver
        // runs. That receiver schedules the periodic usage job that runJob starts next.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        runJob(AppQueryJobService.class, UsageJobScheduler.JOB_PERIODICALLY);
        // Waiting ends once no booked usage rows remain locally, after which the server's total is
        // compared.
        await(() -> UsageDatabaseHelper.getHelper(context).getAllUsageForAllApps(context).isEmpty());
        // The 120 seconds traced from the two usage events reached both the server's tally for the
        // game and the local row.
        assertEquals(120, user().apps.get(GAME).seconds);
        assertEquals(120, UsageDatabaseHelper.getHelper(context).getDataForCurrentApp(context, GAME).getPlayedSecs());

        // level 1 reached: the server pushes update_wallet, the wallet shows its coins
        push("{'type':'update_wallet'}");
        runJob(FCMJobService.class, FcmMessageType.UPDATE_WALLET.hashCode());
        await(() -> events.contains("updateCoins"));
        // The 100 the new user starts with plus the 10 of level 1, as the level-up test computes.
        assertEquals(100 + 10, CoinUtils.getCurrentCoins(context));
        assertTrue(events.contains("updateWalletList"));
    }

    @Test
    public void logsAreUploadedOnSendLogfileAndPeriodically() throws Exception {
        // The two flag pairs differ between the calls. This first entry is expected in the log
        // file, which the upload empties.
        AppLog.log("written to the log file", Log.WARN, true, false, context);
        push("{'type':'send_logfile','file_type':'log'}");
        runJob(FCMJobService.class, FcmMessageType.SEND_LOGFILE.hashCode());
        await(() -> server.store.logs.toString().contains("written to the log file"));
        // A length of 0 shows the file was emptied after its contents reached the server.
        await(() -> AppLog.getLogfile().length() == 0);

        AppLog.log("cached for the backend", Log.WARN, false, true, context);
        // Starts the periodic sender directly instead of waiting for its schedule.
        new unnamed.LogSender(context).startSendingLogs();
        await(() -> server.store.logs.toString().contains("cached for the backend"));
    }
}
